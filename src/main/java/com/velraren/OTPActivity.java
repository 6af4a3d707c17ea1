/*
 * Confirms a phone number, then signs the user up or updates their profile. onCreate builds the
 * user either from a serialized user extra, which switches signUp to the update path, or from
 * name, email and phone extras, and then calls signUp at once. signUp posts through UpdateUserTask
 * or LoginTask. updateResponse and loginResponse parse the reply, store the user and open
 * Dashboard; the login path also sends the messaging token. Phone verification runs through
 * FirebaseAuth: mCallbacks records the verification id and resend token, and a verified credential
 * leads back into signUp.
 */
package com.velraren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.velraren.async.LoginTask;
import com.velraren.async.UpdateGCMAsyncTask;
import com.velraren.async.UpdateUserTask;
import com.velraren.utils.Utils;
import com.velraren.utils.ZValidation;
import com.velraren.vo.ErrorData;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.velraren.vo.UserVo;
import com.velraren.widgets.TCustomProgressDailogue;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class OTPActivity extends BaseActivity implements View.OnClickListener{
    private FirebaseAuth mAuth;
    /**
     * Id from onCodeSent; verifyPhoneNumberWithCode needs it together with the typed code to build
     * a credential.
     */
    String mVerificationId;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Token from onCodeSent, passed to resendVerificationCode; it stays null until a code has been
     * sent.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * True once a code has been sent; while it is true the confirm button no longer calls signUp.
     * btSkip sets it back to false.
     */
    boolean otpSend = false;
    private TCustomProgressDailogue pd;
    private String TAG = "FirebaseAuth";
    /**
     * Filled only on the sign-up path, where name and email also go to LoginTask.
     */
    private String name;
    private String email;
    private String phone;
    /**
     * True only when a whole UserVo arrived in the user extra; it makes signUp choose
     * UpdateUserTask over LoginTask.
     */
    private boolean update = false;
    /** CountryPicker instance */
    private CountryPicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.otp_layout);
        // A user extra takes priority, so the separate name, email and phone extras are ignored
        // and those fields stay null.
        if(getIntent().hasExtra("user")){
            me = (UserVo) getIntent().getSerializableExtra("user");
            update=true;
        }else {
            name = getIntent().getStringExtra("name");
            email = getIntent().getStringExtra("email");
            phone = getIntent().getStringExtra("phone");
            me = new UserVo();
            me.setName(name);
            me.setEmail(email);
            me.setPhone(phone);
        }
        initLayout();
        // signUp runs right after the layout is built, before any code has been sent, using the
        // phone number prefilled from me.
        signUp();
    }

    public void initLayout(){
        EditText etMob = findViewById(R.id.etMob);
        EditText etCode = findViewById(R.id.etCode);
        ((Button) findViewById(R.id.btSignup)).setText("Confirm Number");
        pd = new TCustomProgressDailogue(context);
        pd.setCancelable(false);
        // The code field stays hidden until onCodeSent or a tap on the confirm button shows it.
        etCode.setVisibility(View.INVISIBLE);
        picker = CountryPicker.newInstance("Select Country");  // dialog title
        Country country = picker.getUserCountryInfo(this);  // get country info
        final TextView tvCountryCode = findViewById(R.id.tvCountryCode);

        // The detected dial code is shown only when country info exists with a dial code and a
        // positive flag resource; otherwise tvCountryCode keeps its layout text.
        if (country != null){
            if (country.getDialCode()!=null && country.getFlag()>0){
                tvCountryCode.setText(country.getDialCode());
            }
        }

        // Set listener to picker
        picker.setListener(new CountryPickerListener() {

            @Override
            public void onSelectCountry(String name, String code, String dialCode,
                                        int flagDrawableResID) {
                tvCountryCode.setText(dialCode);
                picker.getSearchEditText().setText(null);
                picker.dismiss();
                etMob.requestFocus();
            }
        });
        findViewById(R.id.btSkip).setOnClickListener(this);
        findViewById(R.id.btSignup).setOnClickListener(this);
        findViewById(R.id.tvCountryCode).setOnClickListener(this);
        etMob.setText(me.getPhone());
        etMob.setOnClickListener(this);
        mAuth = FirebaseAuth.getInstance();
        // Results of verifyPhoneNumber arrive here. Each failure and each new code sets the stored
        // verified preference to false.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d(TAG, "onVerificationCompleted:" + credential);
                // A credential that arrives already complete goes straight to sign-in, with no
                // typed code.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w(TAG, "onVerificationFailed", e);

                // Only invalid numbers and quota errors get a message; other failures are just
                // logged. The quota message is a plain Snackbar, so it does not hide the system
                // UI.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    showError("Invalid phone number.",findViewById(android.R.id.content));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show();
                }
                Utils.setSharedPreference(context,"verified","false");
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                Log.d(TAG, "onCodeSent:" + verificationId);
                // Storing the id and token here is what lets verifyPhoneNumberWithCode and
                // resendVerificationCode work later.
                mVerificationId = verificationId;
                mResendToken = token;
                otpSend = true;
                findViewById(R.id.btSkip).setVisibility(View.VISIBLE);
                findViewById(R.id.etCode).setVisibility(View.VISIBLE);
                Utils.setSharedPreference(context,"verified","false");
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Confirm shows the code field. It calls signUp only while no code has been sent, so
            // after onCodeSent the button no longer posts.
            case R.id.btSignup:
                Utils.getText(findViewById(R.id.etCode));
                findViewById(R.id.etCode).setVisibility(View.VISIBLE);
                if(!otpSend){
                    signUp();
                }
                break;
            // btSkip clears otpSend first, so the next confirm tap calls signUp again, and then
            // runs the checks in sendOTP.
            case R.id.btSkip:
                otpSend =false;
                sendOTP();
                break;
            case R.id.tvCountryCode:
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
            // Tapping the number field forces focus onto it and asks for the soft keyboard.
            case R.id.etMob:
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                break;
        }
    }

    /**
     * Builds the form from me and the current number field, and sends the trimmed number as both
     * phone and password. With update set, it posts through UpdateUserTask to the path extra, or
     * to an empty path when that extra is missing. Otherwise LoginTask gets the name, email and
     * number.
     */
    public void signUp(){
        String phoneNo = ((EditText) findViewById(R.id.etMob)).getText().toString().trim();
        ArrayList<Pair<String, String>> postData = new ArrayList<Pair<String, String>>();
        postData.add(new Pair<String, String>("access_token",me.getToken()));
        postData.add(new Pair<String, String>("name",me.getName()));
        postData.add(new Pair<String, String>("email",me.getEmail()));
        postData.add(new Pair<String, String>("phone",phoneNo));
        postData.add(new Pair<String, String>("password", phoneNo));
        postData.add(new Pair<String, String>("dummy","dummy"));
        if(update){
            UpdateUserTask task = new UpdateUserTask(context,postData);
            task.execute(getIntent().getStringExtra("path") != null ? getIntent().getStringExtra("path") : "");
        }else {
            LoginTask task = new LoginTask(context);
            task.execute(name,email,phoneNo);
        }

    }

    /**
     * Handles a null reply as no network and hasError as a generic message; a null body shows
     * nothing. A good body is stored as the current user. Dashboard is started and finishAffinity
     * closes this activity and those below it with the same affinity. Only then is the messaging
     * token fetched.
     */
    public void loginResponse(TResponse<String> tResponse) {
        ResponsePojo errorPojo;
        if(tResponse==null){
            showError(" please check network connection",findViewById(R.id.btSignup));
        }else {
            if(tResponse.isHasError()){
                showError("please try later",findViewById(R.id.btSignup));
            }else {
                if(tResponse.getResponseContent()!=null){
                    try {
                        ObjectMapper objectMapper = new ObjectMapper();
                        // The same lowercase text check used elsewhere decides between a UserVo
                        // parse and an ErrorData parse.
                        if(!tResponse.getResponseContent().toLowerCase().contains("response\":\"error")){
                            ResponsePojo<UserVo> userVoResponsePojo = objectMapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<UserVo>>() {});
                            Utils.setUser(context,userVoResponsePojo.getData());
                            startActivity(new Intent(context,Dashboard.class));
                            finishAffinity();
                            // The token request is asynchronous. A failed fetch is only logged and
                            // nothing is sent; a good token goes to UpdateGCMAsyncTask.
                            FirebaseMessaging.getInstance().getToken()
                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(Task<String> task) {
                                            if (!task.isSuccessful()) {
                                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                                return;
                                            }
                                            // Get new FCM registration token
                                            String token = task.getResult();
                                            new UpdateGCMAsyncTask(context).execute(token);
                                            Log.e("newToken", token);
                                        }
                                    });
                        }else {
                            errorPojo = objectMapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {});
                            if (errorPojo == null) {
                                return;
                            }
                            // A set result means the server supplied a message in ErrorData;
                            // otherwise the generic text is shown.
                            if(errorPojo.getResult()!=null){
                                showError(((ErrorData)errorPojo.getData()).getMessage(),findViewById(R.id.btSignup));
                            }else {
                                showError("please try later",findViewById(R.id.btSignup));
                            }
                        }
                    } catch (Exception e) {
                        showError("please try later",findViewById(R.id.btSignup));
                        Log.e("parse order",e.toString());
                    }
                }
            }
        }
    }

    /**
     * Handles replies to UpdateUserTask the same way loginResponse does, but sends no messaging
     * token.
     */
    public void updateResponse(TResponse<String> tResponse) {
        ResponsePojo errorPojo;
        if(tResponse==null){
            showError(" please check network connection",findViewById(R.id.btSignup));
        }else {
            if(tResponse.isHasError()){
                showError("please try later",findViewById(R.id.btSignup));
            }else {
                if(tResponse.getResponseContent()!=null){
                    try {
                        ObjectMapper objectMapper = new ObjectMapper();
                        if(!tResponse.getResponseContent().toLowerCase().contains("response\":\"error")){
                            ResponsePojo<UserVo> userVoResponsePojo = objectMapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<UserVo>>() {});
                            Utils.setUser(context,userVoResponsePojo.getData());
                            startActivity(new Intent(context,Dashboard.class));
                            finishAffinity();
                        }else {
                            errorPojo = objectMapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {});
                            if (errorPojo == null) {
                                return;
                            }
                            if(errorPojo.getResult()!=null){
                                showError(((ErrorData)errorPojo.getData()).getMessage(),findViewById(R.id.btSignup));
                            }else {
                                showError("please try later",findViewById(R.id.btSignup));
                            }
                        }
                    } catch (Exception e) {
                        showError("please try later",findViewById(R.id.btSignup));
                        Log.e("parse order",e.toString());
                    }
                }
            }
        }
    }

    /**
     * Returns without a message when the number or dial code is empty. Otherwise it checks the
     * pair with ZValidation.validatePhone and shows either a wait toast or an error, moving focus
     * back to the number field. It starts no verification itself, and any exception is swallowed.
     */
    public void sendOTP(){
        final TextView tvCountryCode = findViewById(R.id.tvCountryCode);
        EditText etMob = findViewById(R.id.etMob);
        if (ZValidation.isEmpty(etMob) || ZValidation.isEmpty(tvCountryCode)){
            return;
        }
        try {
            String countryCode = tvCountryCode.getText().toString().trim();
            String number = etMob.getText().toString().trim();
            if (countryCode != null)
            {
                if (countryCode.contains("+")){
                }
            }
            boolean isPhoneValid = ZValidation.validatePhone(countryCode, number);
            if (isPhoneValid){
                Toast.makeText(context, "Please wait for OTP", Toast.LENGTH_SHORT).show();
            }else {
                showError("Enter valid phone number",tvCountryCode);
                etMob.requestFocus();
            }
        }catch (Exception e){
        }
    }

    /**
     * Runs the same checks as sendOTP, but a valid pair is joined as dial code plus number, so
     * "+44" and "7700900123" become "+447700900123". That number goes to resendVerificationCode
     * with the stored token.
     */
    public void resendOTP(){
        final TextView tvCountryCode = findViewById(R.id.tvCountryCode);
        EditText etMob = findViewById(R.id.etMob);
        if (ZValidation.isEmpty(etMob) || ZValidation.isEmpty(tvCountryCode)){
            return;
        }
        try {
            String countryCode = tvCountryCode.getText().toString().trim();
            String number = etMob.getText().toString().trim();
            boolean isPhoneValid = ZValidation.validatePhone(countryCode, number);
            if (isPhoneValid){
                resendVerificationCode(countryCode + number, mResendToken);
            } else {
                showError("Enter valid phone number",tvCountryCode);
                etMob.requestFocus();
            }
        }catch (Exception e){
        }
    }
    /**
     * Every error in this screen except the quota message goes through this Snackbar. It hides the
     * system UI while shown and brings it back only when the bar times out.
     */
    public void showError(final String msg, View view){
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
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
     * Pairs the stored verification id with a typed code; the credential then follows the same
     * sign-in path as one that arrived already complete.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }
    /**
     * signInWithCredential reports back on this activity. Success calls signUp again. Only an
     * invalid code gets a message and resets verified; other failures are just logged.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener< AuthResult >() {
                    @Override
                    public void onComplete(Task< AuthResult > task) {
                        if (task.isSuccessful()) {
                            signUp();
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                showError("Invalid code.",findViewById(R.id.tvCountryCode));
                                Utils.setSharedPreference(context,"verified","false");
                            }
                        }
                    }
                });
    }
    /**
     * Requests a new code for the full number with a 60-second timeout. It reuses mCallbacks, so
     * onCodeSent replaces the stored id and token, and passes the token so the request forces a
     * resend.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks,         // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }
}
