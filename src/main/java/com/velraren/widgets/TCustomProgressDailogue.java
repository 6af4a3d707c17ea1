package com.velraren.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A busy indicator: a dialog with no title and a transparent background holding a centred
 * spinning ProgressBar. Tasks show it while a request runs.
 */
public class TCustomProgressDailogue extends Dialog {

    public TCustomProgressDailogue(Context context) {
        super(context);
        // Must come before setContentView. Android throws if a window feature is requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout layout = new FrameLayout(context);
        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);

        // The transparent background removes the default dialog frame, so only the spinner shows.
        // The window can be null, hence the check.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
