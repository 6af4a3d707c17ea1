/*
 * Supplies a ViewPager with one BannerImage page per ad, loading each ad's image_url with Picasso.
 * Tapping a "web" ad opens its content as a URI for viewing. Tapping a "product" ad builds a
 * NotificationVO from the ad's grocery, category and product, and hands it to
 * Dashboard.showNotificationView. After either branch, and for any other type, the ad title is
 * passed to Dashboard.logBannerclick. Because of these casts, the context must be a Dashboard.
 */
package com.velraren.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velraren.Dashboard;
import com.velraren.loader.ImageLoader;
import com.velraren.vo.AdsVO;
import com.velraren.vo.NotificationVO;
import com.velraren.widgets.BannerImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdvPagerAdapter  extends PagerAdapter {
    ArrayList<AdsVO> ads = new ArrayList<AdsVO>();
    ImageLoader mLoader;
    private Context context;

    public AdvPagerAdapter(Context context, ArrayList<AdsVO> ads) {
        this.ads = ads;
        this.context = context;
        mLoader  = new ImageLoader(context);
    }

    public int getCount() {
        // One page per ad, so an empty list gives an empty pager.
        return  ads.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the BannerImage itself as the page key, so an identity check is
        // enough to match a view to its key.
        return view == ((BannerImage) object);
    }

    public class ViewHolder {
        BannerImage imageView;

    }

    /**
     * Builds the page view, attaches its tap handler, and adds it to the pager at child index 0.
     * The pager tracks pages by the returned object, not by child order.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        ViewHolder holder = new ViewHolder();
        // Each new page replaces this tag, and nothing in this adapter reads it back.
        container.setTag(holder);

        holder.imageView = new BannerImage(context);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imageView.setTag( ads.get(position) );
        Picasso.get().
                load (ads.get(position).getImage_url()).into(holder.imageView);
        holder.imageView.setPadding(0, 0, 0, 0);
        // This replaces the CENTER_CROP set above, so the image is stretched to the view's bounds
        // whatever its aspect ratio.
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getType must not be null, and the match ignores case.
                if (ads.get(position).getType().equalsIgnoreCase("web")) {
                   // startActivity throws ActivityNotFoundException if nothing on the device
                   // handles this URI.
                   Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(ads.get(position).getContent()));
                    context.startActivity(intent);

                } else if (ads.get(position).getType().equalsIgnoreCase("product")) {

                    AdsVO banner = ads.get(position);
                    NotificationVO notificationVO = new NotificationVO();
                    notificationVO.setGrocery(banner.getGrocery());
                    // A null category or product becomes an empty string, so the NotificationVO
                    // never carries null for either field.
                    if (banner.getCategory() != null)
                        notificationVO.setCategory(banner.getCategory());
                    else
                        notificationVO.setCategory("");

                    if (banner.getProduct() != null) {
                        notificationVO.setProduct(banner.getProduct());
                    } else {
                        notificationVO.setProduct("");
                    }

                    ((Dashboard) context).showNotificationView(notificationVO);

                }
                ((Dashboard) context).logBannerclick (ads.get(position).getTitle());
            }
        });
        ((ViewPager) container).addView(holder.imageView, 0);
        return holder.imageView;
    }

    /**
     * Removes the same BannerImage that instantiateItem added and returned.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((BannerImage) object);
    }

}
