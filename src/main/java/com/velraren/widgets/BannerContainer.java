package com.velraren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class BannerContainer extends RelativeLayout {

    public BannerContainer(Context context) {
        super(context);
    }

    public BannerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width;
        int height;

        // height is fixed at two thirds of the available width
        width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 1080 px width spec gives (int)(1080 * 0.666) = 719 px high. The height spec
        // is ignored completely.
        height = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.666);

        // Logs at error level on every measure pass.
        Log.e("width  " + width, "height  " + height);

        // Measures again with the fixed size, so children are measured against this height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }
}
