/*
 * Base screen for the app's activities. onCreate keeps the activity as context, loads the stored
 * user into me, and builds the image loader and both analytics loggers. Subclasses must call
 * super.onCreate before using these fields, since they are set only there. They must also call
 * setContentView before setToolbar, which looks its views up by id. The other methods are helpers
 * for the toolbar, the runtime permission request, hiding the keyboard and logging product views.
 */
package com.velraren;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.velraren.loader.ImageLoader;
import com.velraren.utils.DateUtil;
import com.velraren.utils.Utils;
import com.velraren.utils.ZTypeface;
import com.velraren.vo.Product;
import com.velraren.vo.UserVo;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.Date;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    public Context context;
    public FirebaseAnalytics mFirebaseAnalytics;
    ImageLoader mLoader;
    /**
     * Read once in onCreate through Utils.getUser and never reassigned here, so it holds the user
     * as stored when the activity was created.
     */
    public UserVo me;
    AppEventsLogger
    logger;
    public String lan;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        me= Utils.getUser(BaseActivity.this);
        mLoader = new ImageLoader(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
        logger = AppEventsLogger.newLogger(this);

    }

    /**
     * The layout must contain toolbar, toolbarTitle and imBack views, because each result is used
     * without a null check. The title is upper-cased, so passing "Your cart" shows "YOUR CART".
     */
    public void setToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle= findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(title.toUpperCase());
        toolbarTitle.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
        toolbarTitle.setTypeface(ZTypeface.robotoMedium(context));
        setSupportActionBar(toolbar);
        // The stock home and up buttons are turned off so that only the custom imBack view
        // navigates back, through onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        View back = findViewById(R.id.imBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Zero content insets let the custom title layout start at the toolbar's left edge.
        toolbar.setContentInsetsAbsolute(0,0);

    }


    public void showSystemUI() {
    }

    public void hideSystemUI() {
    }



    public void checkPermissions(){
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        };
        // TedPermission requests the six listed permissions in one check. On denial it shows the
        // message with a button that opens the app settings.
        TedPermission.with(context).setPermissionListener(permissionlistener).setDeniedMessage("If you reject permission,App may not work properly\n\nPlease turn on permissions at [Setting] > [Permission]").setGotoSettingButtonText("setting").setPermissions(Manifest.permission.INTERNET,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION).check();

    }

    /**
     * Uses the window token of the given field, so the field must already be attached to a window.
     */
    public void dismissKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Logs a PRODUCT_VIEW event with the product's id, its name and the current local time,
     * formatted as yyyy-MM-dd HH:mm:ss.
     */
    public void logProduct(Product product){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
        bundle.putString(FirebaseAnalytics.Param.START_DATE, DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        mFirebaseAnalytics.logEvent("PRODUCT_VIEW", bundle);
    }


}
