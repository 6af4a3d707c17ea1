/*
 * Shows the home screen of stores and adverts, and decides how to load them: a user with an id
 * uses their selected address, and anyone else uses the device location. The user is held in the
 * inherited `me`. GetGroceryTask is started with either an address id, a longitude/latitude pair
 * or no argument, and getGrocery turns its JSON result into sList, the advert pager and the store
 * grid. A location is reached through checkPermissions, settingsrequest, onActivityResult and
 * getLocation, which share mGoogleApiClient and the static Utils.location. The navigation drawer
 * links to profile, favourites, orders, addresses, rating, sharing, contact, suggestions and
 * logout; the first four need a stored user.
 */
package com.velraren;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velraren.adapter.AdvPagerAdapter;
import com.velraren.adapter.GroceryAdapter;
import com.velraren.async.GetGroceryTask;
import com.velraren.utils.Constants;
import com.velraren.utils.DateUtil;
import com.velraren.utils.SingleShotLocationProvider;
import com.velraren.utils.Utils;
import com.velraren.utils.ZTypeface;
import com.velraren.vo.AddressVO;
import com.velraren.vo.AdsVO;
import com.velraren.vo.DashboardPojo;
import com.velraren.vo.DeliveryFeePojo;
import com.velraren.vo.ErrorData;
import com.velraren.vo.NotificationVO;
import com.velraren.vo.PickupSlot;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.StoreVo;
import com.velraren.vo.TResponse;
import com.velraren.vo.UserVo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager;

/**
 * Relies on inherited members `me`, `context`, `mFirebaseAnalytics`, hideSystemUI and
 * showSystemUI. `me` may be null or have a null id, and most branches below test for both cases.
 */
public class Dashboard extends BaseActivity {
    /**
     * Built only inside the permission-granted callback of checkPermissions, and settingsrequest
     * passes it to the settings check, so that method must not run before a grant has happened.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the location-settings resolution dialog, checked in onActivityResult;
     * address selection uses request code 2 instead.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;


    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * updateDialog is rebuilt on every showUpdateAlert call, while addressDialog is built once and
     * then reused, so repeated address prompts don't create new dialogs.
     */
    private Dialog updateDialog, addressDialog;
    /**
     * Stores from the latest successful parse in getGrocery; it stays null until then, so the
     * grid, notification routing and delivery-fee code only work after data has loaded.
     */
    private ArrayList<StoreVo> sList;
    /**
     * Copied from the server response before showUpdateAlert runs; the value 1 makes the update
     * prompt impossible to cancel.
     */
    private int mandatoryUpdate = 0;
    private int listViewCount = 3;
    /**
     * Notification from the launch intent, kept until the store list exists, then used once and
     * cleared.
     */
    private NotificationVO notificationVO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set before super.onCreate and setContentView, so it is in place
        // before any content is attached and the layout can draw behind the system bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        // The "vo" extra carries a serialized NotificationVO; it can't be acted on yet because
        // routing needs the store list.
        if (getIntent().hasExtra("vo")) {
            notificationVO = (NotificationVO) getIntent().getSerializableExtra("vo");
        }

        // Must run in onCreate because onPostCreate and onConfigurationChanged call mDrawerToggle
        // directly, and the toggle is created here.
        initNavigationMenu();
        fetchData();

        // Success listeners are empty, so the result of each topic change is ignored; every launch
        // joins the broadcast topic and leaves the other named topic.
        FirebaseMessaging.getInstance().subscribeToTopic("message-android-broadcast")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {

                    }
                });
        FirebaseMessaging.getInstance().unsubscribeFromTopic(
                "message-broadcast").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

            }
        });

        // Joins or leaves the test topic depending on whether the configured server URL contains
        // this fixed host string, so a build pointing elsewhere drops any earlier test
        // subscription.
        if (Constants.SERVER_URL.contains("http://203.0.113.25/")) {
            FirebaseMessaging.getInstance().subscribeToTopic("test-android-broadcast")
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {

                        }
                    });
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(
                    "test-android-broadcast").addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {

                }
            });
        }
    }


    /**
     * A user with an id loads by address; anyone else goes through location permission, which
     * later loads by coordinates. Without a usable selected address id, the task still runs with
     * no argument and the blocking address dialog is shown.
     */
    public void fetchData() {
        if (me != null && me.getId() != null) {
            if (me != null && me.getAddress() != null && !me.getAddress().isEmpty()) {
                if (me.getMyAddress() == null) {
                    for (AddressVO vo : me.getAddress()) {
                        // Each address with is_default 1 overwrites the selection and saves the
                        // user again, so with two defaults the later one in the list ends up
                        // selected.
                        if (vo.getIs_default() == 1) {
                            me.setMyAddress(vo);
                            Utils.setUser(context, me);

                        }
                    }
                }
            }
            if (me == null || (me.getMyAddress() == null || me.getMyAddress().getId() == null)) {
                new GetGroceryTask(context).execute();
                showAddressAlert();
            } else {
                // The address id is the only argument here; getLocation passes longitude then
                // latitude instead, and the call above passes nothing.
                new GetGroceryTask(context).execute(me.getMyAddress().getId());
            }
        } else {
            checkPermissions();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked again each time the screen resumes, for example after returning from
        // AddressSelectActivity without choosing. A null `me` falls into the else branch, so a
        // null user never gets the address prompt from here.
        if (me != null && (me.getMyAddress() == null || me.getMyAddress().getId() == null)) {
            showAddressAlert();
        } else {
            if (addressDialog != null && addressDialog.isShowing()) {
                addressDialog.dismiss();
            }
        }

    }


    /**
     * version is the server's Android version number. Cancelling saves it under the "version"
     * preference, so getGrocery skips the optional prompt until a higher number arrives.
     */
    public void showUpdateAlert(int version) {
        updateDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = factory.inflate(R.layout.dialog_appupdate, null);
        Button btConfirm = customView.findViewById(R.id.btConfirm);
        Button btCancel = customView.findViewById(R.id.btCancel);
        TextView tvMessage = customView.findViewById(R.id.tvMessage);
        // For a mandatory update, the cancel button is hidden and back can't dismiss the dialog,
        // so the only action left is opening the store page.
        if (mandatoryUpdate == 1) {
            updateDialog.setCancelable(false);
            btCancel.setVisibility(View.GONE);
        } else {
            updateDialog.setCancelable(true);
            btCancel.setVisibility(View.VISIBLE);

        }
        btConfirm.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velraren")));
                                         }
                                     }
        );

        btCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            updateDialog.dismiss();
                                            // Saved as text; getGrocery reads it back with
                                            // Integer.parseInt for the comparison.
                                            Utils.setSharedPreference(context, "version", String.valueOf(version));
                                        }
                                    }
        );

        updateDialog.setContentView(customView);
        updateDialog.show();
    }


    /**
     * Built lazily on the first call; later calls dismiss it if it is showing and then show it
     * again. It can't be cancelled, so the user leaves only through Continue (the address picker)
     * or the login button, which logs out.
     */
    public void showAddressAlert() {
        if (addressDialog == null) {
            addressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = factory.inflate(R.layout.dialog_address, null);
            Button btConfirm = customView.findViewById(R.id.btConfirm);
            Button btLogin = customView.findViewById(R.id.btLogin);
            TextView tvMessage = customView.findViewById(R.id.tvMessage);
            tvMessage.setText("Please add an address to view\nstores that deliver to you");

            btConfirm.setText("Continue");
            addressDialog.setCancelable(false);

            // logout clears the stored user and restarts at LoginActivity.
            btLogin.setOnClickListener(v -> logout());
            btConfirm.setOnClickListener(v -> {
                Intent intent = new Intent(context, AddressSelectActivity.class);
                // Request code 2 is handled in onActivityResult, which saves the chosen address
                // and reloads the stores.
                startActivityForResult(intent, 2);
                // Dismissed straight away; if the user comes back without an address, onResume
                // shows it again.
                addressDialog.dismiss();

            });

            addressDialog.setContentView(customView);
        } else if (addressDialog.isShowing()) {
            addressDialog.dismiss();
        }

        addressDialog.show();
    }


    /**
     * Reads sList.size() without a null check, so it must run only after getGrocery has assigned
     * sList, as it does there.
     */
    private void initLayout() {
        GridView lView = findViewById(R.id.listView);
        GroceryAdapter adapter = new GroceryAdapter(this.sList, context);
        // Fewer than four stores use one column; for example 3 stores give 1 column, and 4 or more
        // give 2.
        if (this.sList.size() < 4) {
            lView.setNumColumns(1);
        } else {
            lView.setNumColumns(2);
        }
        lView.setAdapter(adapter);

        lView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes sList directly, which matches because the adapter was built
            // from that same list.
            StoreVo vo = sList.get(position);
            // display_category 1 opens category browsing, and any other value opens the product
            // listing; the store goes in the "store" extra either way.
            if (vo.getDisplay_category() == 1) {
                Intent intent = new Intent(context, CategoryListing.class);
                intent.putExtra("store", vo);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, ProductListing.class);
                intent.putExtra("store", vo);
                startActivity(intent);
            }
        });

        lView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible item 6 and 4 items visible gives last 10; if the total is
                // also 10, the final item is on screen and the scroll arrow fades out.
                int last = firstVisibleItem + visibleItemCount;
                if (totalItemCount > 0) {
                    if (totalItemCount == last) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                findViewById(R.id.imScroll).setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The visibility checks make each fade run only on a change of state:
                        // fade-out only while the arrow is visible, fade-in only while it is gone.
                        // Repeated onScroll calls therefore don't restart the animation.
                        if (findViewById(R.id.imScroll).getVisibility() == View.VISIBLE) {
                            findViewById(R.id.imScroll).startAnimation(animation);
                        }
                    } else if (totalItemCount != last) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Made visible when the animation starts so the fade-in can be
                                // seen; the fade-out, by contrast, hides the arrow only when it
                                // ends.
                                findViewById(R.id.imScroll).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        if (findViewById(R.id.imScroll).getVisibility() == View.GONE) {
                            findViewById(R.id.imScroll).startAnimation(animation);

                        }
                    }
                }
            }
        });


        // The arrow starts visible only with more than three stores, the same cases that get two
        // columns.
        if (sList != null && !sList.isEmpty() && sList.size() > 3) {
            findViewById(R.id.imScroll).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.imScroll).setVisibility(View.GONE);
        }
        findViewById(R.id.imScroll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = lView.getCount();
                int fPos = lView.getFirstVisiblePosition();
                int lPos = lView.getLastVisiblePosition();
                // Each tap scrolls down by 600 pixels over 1000 ms; the positions read above are
                // only logged.
                lView.smoothScrollBy(600, 1000);

                Log.e("count", count + " " + fPos + " " + lPos);
            }
        });

        // Once data is loaded, the request button is hidden but keeps its space (INVISIBLE), and
        // the grid is shown.
        findViewById(R.id.btRequest).setVisibility(View.INVISIBLE);
        findViewById(R.id.listView).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(ZTypeface.robotoLight(context));
        ((TextView) findViewById(R.id.tvAddTitle)).setTypeface(ZTypeface.robotoLight(context));
        ((TextView) findViewById(R.id.tvAddress)).setTypeface(ZTypeface.robotoLight(context));
        // The header shows the selected address text, or a prompt when there is none.
        if (me != null && me.getMyAddress() != null) {
            ((TextView) findViewById(R.id.tvAddress)).setText(me.getMyAddress().getAddress());
        } else {
            ((TextView) findViewById(R.id.tvAddress)).setText("Choose your address");
        }

        findViewById(R.id.tvAddress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks the user stored in Utils rather than `me`; a user who isn't logged in
                // gets the login snackbar, anchored on the profile row.
                if (Utils.getUser(context) == null) {
                    showLoginError(findViewById(R.id.llprofile));
                } else {
                    Intent intent = new Intent(context, AddressSelectActivity.class);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    /**
     * A null response shows a network message and a flagged error shows a retry message. Null
     * content does nothing. Otherwise the JSON is parsed either as dashboard data or, if it
     * contains the word error, as ErrorData.
     */
    public void getGrocery(TResponse<String> tResponse) {

        if (tResponse == null) {
            showError(" please check network connection",
                    findViewById(R.id.listView));
        } else if (tResponse.isHasError()) {
            showError("please try later",
                    findViewById(R.id.listView));
        } else {
            if (tResponse.getResponseContent() != null) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // The test runs on the whole lowercased body, so any occurrence of the text
                    // error selects the error branch.
                    if (!tResponse.getResponseContent().toLowerCase().contains("error")) {
                        ResponsePojo<DashboardPojo> response = objectMapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<DashboardPojo>>() {
                        });

                        // The cast depends on Jackson building JSON arrays as ArrayList by
                        // default; a null data object throws here and is handled by the catch
                        // below.
                        sList = (ArrayList<StoreVo>) response.getData().getGrocery();

                        AdvPagerAdapter mAdvPagerAdapter = new AdvPagerAdapter(context, (ArrayList<AdsVO>) response.getData().getAdvertisement());
                        AutoScrollViewPager mViewPager = findViewById(R.id.view_pager);
                        mViewPager.setAdapter(mAdvPagerAdapter);
                        DotsIndicator dotsIndicator = findViewById(R.id.dotsIndicator);
                        dotsIndicator.setViewPager(mViewPager);

                        // Rotation defaults to 5000 ms, and the first advert's duration replaces
                        // it only when it is at least 1000; for example 800 keeps 5000, while 7000
                        // gives 7000.
                        int interval = 5000;

                        if (response.getData().getAdvertisement() != null && !response.getData().getAdvertisement().isEmpty() &&
                                response.getData().getAdvertisement().get(0).getDuration() >= 1000) {
                            interval = response.getData().getAdvertisement().get(0).getDuration();
                        }
                        mViewPager.setInterval(interval);
                        mViewPager.startAutoScroll();

                        // Runs after sList is assigned, because initLayout reads it directly.
                        initLayout();

                        // Notification routing needs sList, so it waits until here; clearing the
                        // field stops a later reload from opening it again.
                        if (notificationVO != null) {
                            showNotificationView(notificationVO);
                            notificationVO = null;
                        }

                        // Only server versions above 14 trigger a prompt. A mandatory flag always
                        // prompts; otherwise it prompts when nothing is stored or the stored value
                        // is lower, for example stored "15" with server 16 prompts and stored "16"
                        // doesn't. Below the threshold, any open update dialog is closed.
                        if (response.getData().getVersion_android() > 14) {
                            mandatoryUpdate = response.getData().getMandatory();
                            String version = Utils.getSharedPreference(context, "version");
                            if (mandatoryUpdate == 1) {
                                showUpdateAlert(response.getData().getVersion_android());
                            } else if (version == null || Integer.parseInt(version) < response.getData().getVersion_android()) {
                                showUpdateAlert(response.getData().getVersion_android());
                            }
                        } else {
                            if (updateDialog != null && updateDialog.isShowing()) {
                                updateDialog.dismiss();
                            }
                        }

                    } else {
                        // The error body is parsed only to confirm it is valid; the message shown
                        // is the same generic one whatever it contains.
                        ResponsePojo<ErrorData> response = objectMapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                        });
                        if (response != null) {
                            showError("please try later",
                                    findViewById(R.id.listView));

                        }

                    }
                } catch (Exception e) {
                    // Also catches a null data object, a parse failure and a non-numeric stored
                    // version, which makes Integer.parseInt throw; all of these show the same
                    // generic retry message.
                    showError("please try later",
                            findViewById(R.id.listView));
                    Log.e("parse order", e.toString());
                }
            }


        }


    }


    /**
     * Sets the toolbar as the action bar with an empty title and attaches a drawer toggle. Every
     * drawer item calls showMenu first, which toggles the drawer, before doing its own action.
     */
    public void initNavigationMenu() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.app_name,
                R.string.app_name) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds the options menu after the drawer settles closed or open, so menu items
                // can reflect the drawer state.
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle and the toolbar navigation icon both route to showMenu, so the icon opens or
        // closes the drawer depending on its current state.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });


        // Profile, favourites, orders and addresses all check the stored user first; without one,
        // the login snackbar appears instead of the screen.
        findViewById(R.id.llprofile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
                if (Utils.getUser(context) == null) {
                    showLoginError(findViewById(R.id.llprofile));
                } else {
                    startActivity(new Intent(context, UserProfileActivity.class));
                }
            }
        });

        findViewById(R.id.llFav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
                if (Utils.getUser(context) == null) {
                    showLoginError(findViewById(R.id.llprofile));
                } else {
                    startActivity(new Intent(context, FavoriteListing.class));
                }
            }
        });

        findViewById(R.id.llOrders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
                if (Utils.getUser(context) == null) {
                    showLoginError(findViewById(R.id.llprofile));
                } else {
                    startActivity(new Intent(context, MyOrders.class));
                }
            }
        });
        findViewById(R.id.llAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
                if (Utils.getUser(context) == null) {
                    showLoginError(findViewById(R.id.llprofile));
                } else {
                    startActivity(new Intent(context, MyAddressActivity.class));
                }
            }
        });

        findViewById(R.id.imBadge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
                // Opens a fixed external web page in whatever app handles ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.theqa.qa/certificates/details/380f3110-cdf8-4be4-93a0-8125613f5016")));

            }
        });

        findViewById(R.id.llRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
                // Tries the market app first; if no app handles the market scheme,
                // ActivityNotFoundException falls back to the web store page for the same package
                // name.
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });

        findViewById(R.id.llShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
                showMenu();
            }
        });

        findViewById(R.id.llContact).setOnClickListener(v -> {
            showMenu();
            startActivity(new Intent(context, ContactUsActivity.class));
        });
        findViewById(R.id.llSuggest).setOnClickListener(v -> {
            showMenu();
            startActivity(new Intent(context, SuggestUsActivity.class));
        });
        findViewById(R.id.llLogout).setOnClickListener(v -> {
            showMenu();
            logout();
        });

        // A user who is null or has no id sees "Login" on this item, but the click still calls
        // logout, which clears the stored user and opens LoginActivity.
        TextView tvLogout = findViewById(R.id.tvLogout);
        if (me == null || me.getId() == null) {
            tvLogout.setText("Login");
        }

    }

    /**
     * finishAffinity closes this activity and those below it in the task, so pressing back from
     * LoginActivity doesn't return to them.
     */
    public void logout() {
        Utils.setUser(context, null);
        startActivity(new Intent(context, LoginActivity.class));
        finishAffinity();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the configuration change on so the toggle can redraw its icon.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Toggles the start-side drawer: opens it when closed and closes it when open.
     */
    public void showMenu() {
        if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.openDrawer(Gravity.START);
        } else {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }


    /**
     * Sends plain text with ACTION_SEND; whatever the system resolves for that intent handles it.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Try Freshcart app for grocery delivery in Qatar! You can download the app from www.freshcart.example");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Snackbar with a Login action that opens LoginActivity. System UI is hidden before and when
     * the bar shows, and restored only when it times out, not after a swipe or a tap on the
     * action.
     */
    public void showLoginError(View root) {

        hideSystemUI();
        Snackbar snackbar = Snackbar
                .make(root, "Please login!", Snackbar.LENGTH_SHORT)
                .setAction("Login", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, LoginActivity.class);
                        context.startActivity(i);
                    }
                });


        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event == DISMISS_EVENT_TIMEOUT) {
                    showSystemUI();
                }

            }

            @Override
            public void onShown(Snackbar snackbar) {
                hideSystemUI();
                Log.e("hide", "hide");
            }
        });

        snackbar.show();
    }

    /**
     * Same hide/restore pattern as showLoginError, but with a long duration and no action.
     */
    public void showError(String title, View root) {

        Snackbar snackbar = Snackbar
                .make(root, title, Snackbar.LENGTH_LONG);

        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event == DISMISS_EVENT_TIMEOUT) {
                    showSystemUI();
                }

            }

            @Override
            public void onShown(Snackbar snackbar) {
                hideSystemUI();
            }
        });
        snackbar.show();
    }

    /**
     * Request 2 with an "address" extra saves the chosen address and reloads. A settings result
     * either fetches the location (OK) or repeats the settings check (cancelled). Anything else
     * restarts the permission flow when there is no user id, for example when that user backs out
     * of the address picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null && data.hasExtra("address")) {
            AddressVO address = (AddressVO) data.getSerializableExtra("address");
            // Assumes `me` is non-null on this path, which holds when the picker was opened from
            // the address dialog for a user with an id.
            me.setMyAddress(address);
            Utils.setUser(context, me);
            fetchData();
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    getLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    // Cancelling repeats the check, so the enable-location dialog can appear again
                    // until the user accepts.
                    settingsrequest();
                    break;
                default:
                    break;
            }
        } else if (me == null || me.getId() == null) {
            checkPermissions();
        }
    }


    /**
     * Compares the notification's grocery id with each store id, ignoring case. It attaches the
     * first matching store and opens that store's screen with both extras, then stops; with no
     * match nothing happens. Exceptions, such as a null grocery id, are caught and printed.
     */
    public void showNotificationView(NotificationVO notificationVO) {
        if (notificationVO != null && sList != null && !sList.isEmpty()) {
            try {
                for (StoreVo store : sList) {
                    if (notificationVO.getGrocery().equalsIgnoreCase(store.getId())) {
                        notificationVO.setStore(store);
                        if (store.getDisplay_category() == 1) {
                            Intent intent = new Intent(context, CategoryListing.class);
                            intent.putExtra("store", store);
                            intent.putExtra("notification", notificationVO);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ProductListing.class);
                            intent.putExtra("store", store);
                            intent.putExtra("notification", notificationVO);
                            startActivity(intent);
                        }

                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs a "campaign_details" event with the user's id and name, or "unknown" for both when
     * there is no user with an id. The item name goes in the brand parameter and the current local
     * time in the start-date parameter.
     */
    public void logBannerclick(String item_name) {
        Bundle bundle = new Bundle();
        UserVo vo = Utils.getUser(context);
        if (vo == null || vo.getId() == null) {
            vo = new UserVo();
            vo.setId("unknown");
            vo.setName("unknown");
        }
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, vo.getId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, vo.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, item_name);
        bundle.putString(FirebaseAnalytics.Param.START_DATE, DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        mFirebaseAnalytics.logEvent("campaign_details", bundle);
    }

    @Override
    public void checkPermissions() {
        // On a grant, builds and connects the location client and then starts the settings check;
        // on a denial, shows a toast listing the denied permissions.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .build();
                mGoogleApiClient.connect();
                settingsrequest();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(Dashboard.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }

        };

        // TedPermission asks for internet and both location permissions together, and its denial
        // message points the user to the settings screen.
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,App may not work properly\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setGotoSettingButtonText("setting")
                .setPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }

    public void settingsrequest() {
        // High-accuracy request with a 30-second interval and a 5-second fastest interval;
        // setAlwaysShow asks the location-settings check to offer its enable dialog.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Success goes straight to getLocation. Resolution-required opens the system
                // dialog, whose answer arrives in onActivityResult under REQUEST_CHECK_SETTINGS.
                // Settings-change-unavailable does nothing further.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        getLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(Dashboard.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    /**
     * Requests a single fix and stores it in the shared Utils.location. A null fix or a latitude
     * of exactly 0 counts as missing and repeats the settings check. A good fix loads stores by
     * coordinates only for a user without an id; a user with an id just has Utils.location
     * updated.
     */
    public void getLocation() {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Utils.location = location;
                        if (Utils.location == null || Utils.location.latitude == 0) {
                            settingsrequest();
                        } else {
                            if (me == null || me.getId() == null) {
                                // Longitude is passed first and latitude second; GetGroceryTask
                                // tells this form apart from the single address-id form by its
                                // arguments.
                                new GetGroceryTask(context).execute(String.valueOf(Utils.location.longitude), String.valueOf(Utils.location.latitude));
                            }
                        }

                    }
                });

    }

    /**
     * Only a non-null, error-free response with content is parsed; anything else is ignored
     * without a message. When a result is present, vo gets the delivery fee and the next slot from
     * the first slot group. When the result is missing but a message exists, the message is shown
     * as a toast. Exceptions, including an empty slot-group list, are logged.
     */
    public void getDeliveryFee(TResponse<String> tResponse, StoreVo vo) {
        if (tResponse != null && !tResponse.isHasError() && tResponse.getResponseContent() != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();

                ResponsePojo<DeliveryFeePojo> response = objectMapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<DeliveryFeePojo>>() {
                });
                if (response != null && response.getResult() != null) {
                    if (response.getResult() != null) {

                        vo.setDelivery_charge(response.getData().getDelivery_fee());
                        ArrayList<PickupSlot> slots = (ArrayList<PickupSlot>) response.getData().getSlots().get(0).getSlots();
                        vo.setNextSlot(getNextSlot(slots));
                        for (StoreVo store : sList) {
                            if (store.getId().equalsIgnoreCase(vo.getId())) {

                            }
                        }
                    }
                } else if (response != null && response.getMessage() != null) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("cart", e.toString());

            }
        }
    }


    /**
     * Compares only the hour and minute of now with each slot's show_time, or its time when
     * show_time is null, both parsed as HH:mm:ss. It returns the display value of the first slot
     * in list order that is strictly later. Example: at 14:30 with slots 14:00, 14:30 and 14:45,
     * the first two fail (an equal minute is not later) and 14:45 is returned.
     */
    public String getNextSlot(ArrayList<PickupSlot> slots) {
        Date now = new Date();
        int hour = now.getHours();
        int min = now.getMinutes();


        for (PickupSlot slot : slots) {
            Date date = null;
            if (slot.getShow_time() != null) {
                date = DateUtil.stringToDate(slot.getShow_time(), "HH:mm:ss");
            } else {
                date = DateUtil.stringToDate(slot.getTime(), "HH:mm:ss");
            }
            int shour = date.getHours();
            int smin = date.getMinutes();

            Log.e("Time", hour + ":" + min + " " + shour + ":" + smin);
            if (shour > hour) {
                return slot.getDisplay_value();
            } else if (shour == hour && smin > min) {
                return slot.getDisplay_value();
            }
        }
        // No slot later than now in the list, including an empty list, gives null.
        return null;
    }
}
