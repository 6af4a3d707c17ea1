/*
 * Image view that clips its drawing to a rounded rectangle over the whole view, with an 18-pixel
 * corner radius, before the normal image drawing runs.
 */
package com.velraren.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundRectCornerImageView extends androidx.appcompat.widget.AppCompatImageView {
    private float radius = 18.0f;
    private Path path;
    private RectF rect;

    public RoundRectCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        path = new Path();
    }

    /**
     * The clip is rebuilt from the current size on every draw, so it follows resizes; clipping
     * before super.onDraw keeps the image inside the corners.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
