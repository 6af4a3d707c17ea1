/*
 * Supplies a ViewPager with three fixed slides, one drawable per page. Each page is inflated from
 * the tutorial item layout when the pager asks for it and removed when the pager destroys it.
 */
package com.velraren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velraren.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Drawable resource ids in page order; their count is the page count.
     */
    ArrayList<Integer> slides = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public ImagePagerAdapter(Context context) {
        this.context = context;

        slides.add(R.drawable.ic_slide_1);
        slides.add(R.drawable.ic_slide_2);
        slides.add(R.drawable.ic_slide_3);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewHolder {
        RelativeLayout pageRoot;
        ImageView imageView;
    }

    public int getCount() {
        return slides.size();
    }

    /**
     * The key object returned by instantiateItem is the page root itself, so an identity
     * comparison matches a page to its view.
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder = new ViewHolder();
        container.setTag(holder);
        holder.pageRoot = (RelativeLayout) inflater.inflate(R.layout.tutorial_item, null);
        holder.imageView = holder.pageRoot.findViewById(R.id.imageView);
        holder.imageView.setImageResource(slides.get(position));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ((ViewPager) container).addView(holder.pageRoot, 0);
        return holder.pageRoot;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
