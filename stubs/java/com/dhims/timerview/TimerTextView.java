// Stand-in for com.dhims.timerview.TimerTextView: no such library is served by the registry. The
// app only shows or hides it, so it is a plain text view.
package com.dhims.timerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view used for the order timer.
 */
public class TimerTextView extends AppCompatTextView {

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
