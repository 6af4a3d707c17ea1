/*
 * Image view whose measured height is always derived from the width it is offered, giving a fixed
 * banner aspect whatever height its parent allows.
 */
package com.velraren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

public class BannerImage extends AppCompatImageView {

    public BannerImage(Context context) {
        super(context);
    }

    public BannerImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BannerImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measure runs first, but its result is replaced by setMeasuredDimension
        // below, so the incoming height spec has no effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width;
        int height;

        // height is fixed at two thirds of the available width
        width = MeasureSpec.getSize(widthMeasureSpec);
        // With 1080 px offered, 1080 * 0.666 = 719.28, truncated to 719.
        height = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.666);

        Log.e("width  " + width, "height  " + height);

        setMeasuredDimension(width, height);

    }
}
