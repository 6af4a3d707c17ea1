/*
 * Shows and edits the signed-in user held in the inherited me. onCreate builds the form with
 * initLayout, and every onResume starts FetchProfileTask; profileResponse then replaces me with
 * the fetched user and rebuilds the form. Tapping the picture first asks for permissions, then
 * opens TedBottomPicker, and the picked image is saved to a file whose path is kept in path.
 * saveProfile validates the form and either hands the edited user to OTPActivity when the phone
 * changed or starts UpdateUserTask. updateResponse stores the returned user and restarts the app
 * at Dashboard.
 */
package com.velraren;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.velraren.async.FetchProfileTask;
import com.velraren.async.UpdateUserTask;
import com.velraren.loader.ImageLoader;
import com.velraren.utils.Utils;
import com.velraren.utils.ZValidation;
import com.velraren.vo.ErrorData;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.velraren.vo.UserVo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;
import com.squareup.picasso.Picasso;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final int CAMERA_REQUEST = 1888;
    private Context context;
    private CountryPicker picker;
    private File profileImage = null;
    private DatePickerDialog dialog = null;
    final int CROP_PIC = 2;
    private static final int PICK_FROM_FILE = 3;
    private Uri fileUri;
    /**
     * Absolute path of the last picked and saved picture, or null when none was picked.
     * saveProfile sends it with the update or passes it on to OTPActivity.
     */
    private String path = null;
    private int day;
    private int month;
    private int year;
    private String type;
    private String Latitude;
    private String Longitude;
    private int PLACE_PICKER_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edituserprofile);
        setToolbar(Utils.toTitleCase("Profile"));
        initLayout();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, after onCreate has set context through initLayout. The reply
        // refills the form through profileResponse, which replaces any unsaved edits.
        new FetchProfileTask(context).execute(me.getToken());
    }

    /**
     * Called from onCreate and again from profileResponse. Each call therefore builds a new
     * CountryPicker, reads the fields from me again and registers the click listeners again.
     */
    public void initLayout() {
        context = this;
        mLoader = new ImageLoader(this);
        picker = CountryPicker.newInstance("Select Country");
        // Country the picker detects for this device. The dial code and flag are set from it only
        // when a dial code exists and the flag resource id is positive; otherwise the layout's
        // defaults stay.
        Country userCountry = picker.getUserCountryInfo(this);

        EditText etFirst = findViewById(R.id.etFirstName);
        TextView etEmail = findViewById(R.id.etEmail);
        TextView tvWallet = findViewById(R.id.tvWallet);
        TextView tvCountryCode = findViewById(R.id.tvCountryCode);
        EditText etPhone = findViewById(R.id.etPhone);
        ImageView ivDp = findViewById(R.id.imProfile);
        etFirst.setText(Utils.toTitleCase(me.getName()));
        etEmail.setText(me.getEmail());
        etPhone.setText(me.getPhone());
        // An image value shorter than three characters counts as no picture, so the default
        // drawable is shown.
        if (me.getImage() != null && me.getImage().length() >= 3) {
            Picasso.get().load(me.getImage()).into(ivDp);
        } else {
            ivDp.setImageResource(R.drawable.ic_profile_new);
        }

        ImageView imCountryFlag = findViewById(R.id.imCountryFlag);
        if (userCountry != null && userCountry.getDialCode() != null && userCountry.getFlag() > 0) {
            tvCountryCode.setText(userCountry.getDialCode());
            imCountryFlag.setImageResource(userCountry.getFlag());
        }
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                tvCountryCode.setText(dialCode);
                imCountryFlag.setImageResource(flagDrawableResID);
                // Clearing the search text before dismissing makes the next opening start from the
                // full list.
                picker.getSearchEditText().setText(null);
                picker.dismiss();
            }
        });


        // The wallet is held as a string; it is parsed to a double, rounded by Utils.roundOff and
        // prefixed with QAR.
        tvWallet.setText("QAR " + Utils.roundOff(Double.valueOf(me.getWallet())));

        findViewById(R.id.imProfile).setOnClickListener(this);
        findViewById(R.id.imDropdown).setOnClickListener(this);
        findViewById(R.id.imGetIt).setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);
        imCountryFlag.setOnClickListener(this);

    }

    public void showImageDialog() {
        TedBottomPicker.with(this)
                .show(uri -> {
                    // A null uri means nothing was picked, so the current picture stays.
                    if (uri != null) {
                        try {

                            ImageView imageView = findViewById(R.id.imProfile);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Picked image is decoded with a size limit of 200 and saved to a file
                            // whose path is uploaded later; any failure leaves the previous picture
                            // and path.
                            Bitmap bitmap = Utils.decodeUri(context, uri, 200);

                            File imageFile = Utils.persistImage(context, bitmap);
                            path = imageFile.getAbsolutePath();
                            imageView.setImageBitmap(bitmap);
                            Log.e("path", path);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the update pairs, starting with the access token. A name and an email are required; a
     * missing one shows a snackbar, focuses the field and stops. The phone is then compared with
     * the stored one to choose between OTP verification and a direct update.
     */
    private void saveProfile() {
        EditText etFirst = findViewById(R.id.etFirstName);
        EditText etEmail = findViewById(R.id.etEmail);
        EditText etPhone = findViewById(R.id.etPhone);

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("access_token", me.getToken()));
        if (ZValidation.checkEmpty(etFirst)) {
            showError("Enter your Name", etFirst);
            etFirst.requestFocus();
            return;
        }

        params.add(new Pair<>("name", Utils.getText(etFirst)));
        if (ZValidation.checkEmpty(etEmail)) {
            showError("Enter a valid email address", etEmail);
            etEmail.requestFocus();
            return;
        }

        params.add(new Pair<>("email", Utils.getText(etEmail)));

        // The phone goes into the pairs only when it has more than seven characters. For example
        // "5551234" (seven characters) is left out, while "55512345" is added.
        if (!ZValidation.isEmpty(etPhone) && Utils.getText(etPhone) != null && Utils.getText(etPhone).length() > 7) {
            try {
                String mob = etPhone.getText().toString().trim();
                boolean mobile = mob.equalsIgnoreCase(me.getPhone());
                params.add(new Pair<>("phone", mob));
            } catch (Exception e) {
                showError("Enter valid phone number", etFirst);
                Log.e("phone", e.toString());
                etPhone.requestFocus();
                return;
            }
        }


        String phnumber = etPhone.getText().toString().trim();

        // A changed phone number has to be verified by OTP before saving
        boolean samePhone = phnumber.equalsIgnoreCase(me.getPhone());
        // An unchanged phone passes whatever its length, but a changed one of seven characters or
        // fewer is rejected. For example, a stored "55512345" edited to "5551" is four characters,
        // differs from the stored number and stops here.
        if (!samePhone && phnumber.length() <= 7) {
            showError("Enter valid phone number", etFirst);
            etPhone.requestFocus();
            return;
        }
        // When the phone differs, the edited user and the picture path are handed to OTPActivity,
        // which sends them with the new number.
        if (!samePhone) {
            // me itself is modified here, not a copy, so this activity's user holds the new phone,
            // name and email until the next profile fetch replaces it.
            me.setPhone(phnumber);

            me.setName(Utils.getText(etFirst));
            me.setEmail(Utils.getText(etEmail));
            Intent intent = new Intent(context, OTPActivity.class);
            intent.putExtra("user", this.me);
            intent.putExtra("path", path);
            startActivity(intent);
        } else {
            params.add(new Pair<>("dummy", "dummy"));

            // A path longer than two characters counts as a picked picture and becomes the task's
            // argument; otherwise a new empty String is passed.
            if (this.path != null && this.path.length() > 2) {
                new UpdateUserTask(context, params).execute(path);
            } else {
                new UpdateUserTask(context, params).execute(new String());
            }
        }
    }

    /**
     * The flag, the dial code and the dropdown all open the same country picker under the tag
     * COUNTRY_PICKER. The picture starts the permission check, and imGetIt saves.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imCountryFlag:
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
            case R.id.imProfile:
                checkUploadPermissions();
                break;
            case R.id.tvCountryCode:
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                break;


            case R.id.imDropdown:
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                break;

            case R.id.imGetIt:
                saveProfile();
                break;


        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks for internet, network state, and external storage read and write permissions. When all
     * are granted the image picker opens; otherwise a toast lists the denied ones.
     */
    public void checkUploadPermissions() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                showImageDialog();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(UserProfileActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,App may not work properly\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setGotoSettingButtonText("setting")
                .setPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }


    /**
     * Shows msg in a long snackbar on view. The system UI is hidden when it appears and shown
     * again only if it times out, not when it is swiped away or replaced.
     */
    public void showError(String msg, View view) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    showSystemUI();
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                hideSystemUI();
            }
        });
        snackbar.show();
    }

    /**
     * Handles the save reply: a body whose result is not "error" is stored as the current user,
     * and the app restarts at Dashboard with all earlier activities cleared.
     */
    public void updateResponse(TResponse<String> response) {

        // A null response means no network and a flagged error means try later; a null body is
        // ignored.
        if (response == null) {
            showError(" please check network connection", findViewById(R.id.etFirstName));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.etFirstName));
        } else if (response.getResponseContent() != null) {
            try {

                ObjectMapper mapper = new ObjectMapper();

                // Errors are detected by text: the lowercased body is searched for
                // response":"error. A body like {"response":"Error",...} therefore takes the error
                // branch, and any other body is parsed as a user.
                if (!response.getResponseContent().toLowerCase().contains("response\":\"error")) {
                    ResponsePojo<UserVo> responseVO = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<UserVo>>() {
                    });
                    // The returned user is stored through Utils.setUser before Dashboard is
                    // started.
                    Utils.setUser(context, responseVO.getData());

                    startActivity(new Intent(context, Dashboard.class));
                    // finishAffinity closes this activity and those below it in the task, leaving
                    // Dashboard as the only screen.
                    finishAffinity();
                } else {
                    ResponsePojo<ErrorData> responseVO = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                    });

                    // The message shown comes from the ErrorData in data; a reply without a result
                    // shows nothing.
                    if (responseVO != null && responseVO.getResult() != null) {
                        if (responseVO.getResult() != null) {
                            showError(responseVO.getData().getMessage(), findViewById(R.id.etFirstName));
                        } else {
                            showError("please try later", findViewById(R.id.etFirstName));
                        }

                    }
                }
            } catch (Exception e) {
                // Parse failures, including a malformed body, are logged and shown as try later.
                showError("please try later", findViewById(R.id.etFirstName));
                Log.e("parse order", e.toString());
            }
        }
    }

    /**
     * Handles the profile fetch reply with the same checks as updateResponse, but anchors its
     * snackbars to btSignup. A user reply replaces me and reruns initLayout to redraw the form; an
     * error reply shows the server message.
     */
    public void profileResponse(TResponse<String> response) {

        if (response == null) {
            showError(" please check network connection", findViewById(R.id.btSignup));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.btSignup));
        } else if (response.getResponseContent() != null) {
            try {

                ObjectMapper mapper = new ObjectMapper();

                if (!response.getResponseContent().toLowerCase().contains("response\":\"error")) {
                    ResponsePojo<UserVo> responseVO = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<UserVo>>() {
                    });
                    this.me = responseVO.getData();

                    initLayout();
                } else {
                    ResponsePojo<ErrorData> responseVO = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                    });

                    if (responseVO != null && responseVO.getResult() != null) {
                        if (responseVO.getResult() != null) {
                            showError(responseVO.getData().getMessage(), findViewById(R.id.btSignup));
                        } else {
                            showError("please try later", findViewById(R.id.btSignup));
                        }

                    }
                }
            } catch (Exception e) {
                showError("please try later", findViewById(R.id.btSignup));
                Log.e("parse order", e.toString());
            }
        }
    }


}
