/*
 * Collects a name, contact number and email on the login screen and checks them in that order. It
 * then asks the user to type the number again in a full-screen dialog before opening OTPActivity
 * with the three values as extras. The skip button goes straight to Dashboard and the terms text
 * opens the privacy page in a browser. The OTP and skip paths both call finishAffinity, so no
 * earlier screen of the task stays below. loginResponse handles a server reply by passing the
 * parsed user to OTPActivity or showing the server's error, and every message uses a Snackbar that
 * hides the system UI while it is visible.
 */
package com.velraren;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velraren.utils.Utils;
import com.velraren.utils.ZValidation;
import com.velraren.vo.ErrorData;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.velraren.vo.UserVo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;


public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        initLayout();
    }


    public void initLayout() {

        final EditText etName = findViewById(R.id.etName);
        final EditText etMob = findViewById(R.id.etMob);
        final EditText etEmail = findViewById(R.id.etEmail);
        findViewById(R.id.btSkip).setOnClickListener(this);
        findViewById(R.id.btSignup).setOnClickListener(this);
        // Focus starts on the name field, the first one signUp checks.
        etName.requestFocus();
        TextView tvTerms = findViewById(R.id.tvTerms);


        // The terms text is built as HTML. Each piece goes through Utils.getColoredSpanned with a
        // hex color, the link words in a different color from the rest, and the whole is wrapped
        // in u tags so it is underlined. Html.fromHtml then turns it into styled text for the
        // TextView.
        Spanned stringHtml = Html.fromHtml("<u>"+Utils.getColoredSpanned("By Clicking Start Shopping You Agree To Shopwell<br> ", "#dddddd")+
                Utils.getColoredSpanned("Terms of Use", "#87c440")+ Utils.getColoredSpanned(" And ", "#dddddd")+ Utils.getColoredSpanned("Privacy Policy", "#87c440")+"</u>");


        tvTerms.setText(stringHtml);
        // The whole TextView is the click target, so a tap anywhere on it, not only on the colored
        // words, opens the policy page.
        tvTerms.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btSignup:
                signUp();
                break;

            case R.id.btSkip:
                startActivity(new Intent(context, Dashboard.class));
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back on Dashboard does not return to the login screen.
                finishAffinity();
                break;

            case R.id.tvTerms:
                Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
                myWebLink.setData(Uri.parse("https://www.shopwell.example/privacy-policy"));
                startActivity(myWebLink);
                break;

            default:
                break;
        }

    }

    /**
     * Checks the fields in screen order and stops at the first empty one, showing a message and
     * moving focus to it. Each of these Snackbars is anchored to the name field.
     */
    public void signUp() {

         EditText etName = findViewById(R.id.etName);
         EditText etMob = findViewById(R.id.etMob);
         EditText etEmail = findViewById(R.id.etEmail);

            if (ZValidation.isEmpty(etName)) {

                showError("Enter valid name", etName);
                etName.requestFocus();

            } else if (ZValidation.isEmpty(etMob)) {

                showError("Enter valid contact number", etName);
                etMob.requestFocus();

            } else if (ZValidation.isEmpty(etEmail)) {

                showError("Enter valid email", etName);
                etEmail.requestFocus();

            } else {
                // The values are not sent from here. showNumberAlert carries them forward once the
                // phone number has been re-entered.
                etName.requestFocus();
                showNumberAlert();
            }

    }


    // Got login response
    public void loginResponse(TResponse<String> t) {
        // The error test here looks for the word error anywhere in the lower-cased body, so any
        // reply containing that word is parsed as ErrorData instead of UserVo.
        if (t == null) {
            showError(" please check network connection",findViewById(R.id.btSignup));
        } else if (t.isHasError()) {
            showError("please try later" ,findViewById(R.id.btSignup));
        } else {
            if (t.getResponseContent() != null) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    if (!t.getResponseContent().toLowerCase().contains("error")) {

                        // A body that does not fit ResponsePojo<UserVo> throws and ends in the
                        // catch below with the retry text.
                        ResponsePojo<UserVo> res = mapper.readValue(t.getResponseContent(), new TypeReference<ResponsePojo<UserVo>>() {
                        });

                        Intent otpIntent = new Intent(context, OTPActivity.class);
                        // If data is null, a null extra is passed on.
                        otpIntent.putExtra("user",res.getData());
                        startActivity(otpIntent);
                        finishAffinity();

                    } else {
                        ResponsePojo<ErrorData> res = mapper.readValue(t.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                        });
                        if (res != null) {
                            // getData can be null even when result is set. getMessage would then
                            // throw, and the outer catch shows the retry text.
                            if (res.getResult() != null) {
                                showError(res.getData().getMessage() ,findViewById(R.id.btSignup));

                            } else {
                                showError("please try later" ,findViewById(R.id.btSignup));
                            }
                        }
                    }
                } catch (Exception ex) {
                    showError("please try later" ,findViewById(R.id.btSignup));
                    Log.e("parse order", ex.toString());
                }
            }
        }
    }

    public void showError(String msg, View v) {
        Snackbar snackbar = Snackbar.make(v, msg, Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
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
     * Opens a full-screen translucent dialog that asks for the contact number again. The flow goes
     * on to OTPActivity only when this entry equals the number already typed on the form.
     */
    public void showNumberAlert() {

        final Dialog numberDialog = new Dialog(LoginActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_number, null);

        final Button btConfirm = view.findViewById(R.id.btConfirm);

        final EditText etNumber = view.findViewById(R.id.etCoupon);


        // Cancelable, so the back key closes the dialog and leaves the user on the form with their
        // entries intact.
        numberDialog.setCancelable(true);

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are looked up in the activity, not in the dialog view, since only the
                // confirmation field lives in the dialog.
                EditText etName = findViewById(R.id.etName);
                EditText etMob = findViewById(R.id.etMob);
                EditText etEmail = findViewById(R.id.etEmail);

                // The dialog entry must be non-null and equal to the form number, ignoring case.
                // For example, 12345 against 12345 passes, while 1234 against 12345 shows a toast
                // and keeps the dialog open.
                if (Utils.getText(etNumber)==null || !Utils.getText(etNumber).equalsIgnoreCase(Utils.getText(etMob))){
                    etNumber.requestFocus();
                    Toast.makeText(context,"Phone number does not match",Toast.LENGTH_SHORT).show();
                }else {
                    Intent otpIntent = new Intent(context, OTPActivity.class);
                    otpIntent.putExtra("name", Utils.getText(etName));
                    otpIntent.putExtra("email", Utils.getText(etEmail));
                    otpIntent.putExtra("phone", Utils.getText(etMob));
                    startActivity(otpIntent);
                    finishAffinity();
                    // The dialog is dismissed explicitly so its window is not left attached to the
                    // finished activity.
                    numberDialog.dismiss();
                }
            }
        });


        numberDialog.setContentView(view);


        WindowManager.LayoutParams lp = numberDialog.getWindow().getAttributes();
        // Dims the screen behind the dialog by 80 percent. The value only takes effect together
        // with FLAG_DIM_BEHIND, which is added below.
        lp.dimAmount = 0.8f;

        numberDialog.getWindow().setAttributes(lp);
        numberDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        numberDialog.show();

    }
}
