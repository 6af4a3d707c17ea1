/*
 * Shows the splash layout in a title-less window drawn without layout limits, with the English
 * locale applied through MyContextWrapper.
 */
package com.velraren;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velraren.utils.MyContextWrapper;

public class UpdateVerse extends AppCompatActivity {

    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.splash_screen);



    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with "en" so that resources resolve in English.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "en"));
    }


}
