/*
 * Drives the sign-up, OTP, splash, profile and log-out screens under Robolectric against the local
 * backend that AppTest starts. It checks where each screen navigates, what it stores through Utils
 * and which Snackbar or toast refuses bad input. Most tests call signIn first so that Utils holds
 * the seeded user; openProfile then makes the stored name stale, so the profile fields prove that
 * the fetch replaced it. The started helper only peeks at a shadow's started-intent queue, while
 * getNextStartedActivity pops it, so a test that starts the next screen itself takes that intent
 * off the queue first.
 */
package com.velraren;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velraren.backend.Backend;
import com.velraren.utils.Utils;
import com.velraren.vo.UserVo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-9: sign-up, registration, push registration, profile view and edit, phone change, log out. */
public class AccountTest extends AppTest {

    /** The intent LoginActivity hands to OTPActivity. */
    private Intent otp(String name, String email, String phone) {
        // Builds the extras keyed name, email and phone; otpShowsTheBackendRefusal passes an empty
        // phone here to reach the backend's refusal.
        return new Intent(ctx, OTPActivity.class).putExtra("name", name).putExtra("email", email).putExtra("phone", phone);
    }

    /** Opens the profile over a stale stored name, so what it shows comes from the fetch. */
    private UserProfileActivity openProfile() {
        // Needs a stored user: after resetState Utils.getUser returns null, so calling this
        // without signIn fails on setName.
        UserVo stale = Utils.getUser(ctx);
        stale.setName("stale");
        Utils.setUser(ctx, stale);
        UserProfileActivity profile = start(UserProfileActivity.class);
        // The profile shows names capitalised, as profileSavesNameAndEmail checks with a
        // lower-case name, so "stale" shows as "Stale" until the fetched name replaces it.
        waitFor(() -> !text(profile, R.id.etFirstName).equals("Stale"));
        return profile;
    }

    @Test
    public void signUpFormOpensOtpWithTheDetails() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etName, "Amal Noor");
        type(login, R.id.etMob, "55500099");
        type(login, R.id.etEmail, "amal@example.com");
        login.findViewById(R.id.btSignup).performClick();
        // The confirm dialog asks for the number again in its etCoupon field; a match starts
        // OTPActivity with the form's values as extras.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etCoupon)).setText("55500099");
        dialog.findViewById(R.id.btConfirm).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Amal Noor", next.getStringExtra("name"));
        assertEquals("amal@example.com", next.getStringExtra("email"));
        assertEquals("55500099", next.getStringExtra("phone"));

        // Skipping sign-up goes straight to Dashboard with no stored user.
        LoginActivity guest = start(LoginActivity.class);
        guest.findViewById(R.id.btSkip).performClick();
        assertEquals(Dashboard.class.getName(), started(guest));
    }

    @Test
    public void signUpFormRefusesEmptyFieldsAndOtherNumber() {
        LoginActivity login = start(LoginActivity.class);
        // Each refused click fills nothing in; the checks run name, contact number, email, so each
        // field typed moves the Snackbar on to the next message.
        refused(login, R.id.btSignup, "Enter valid name");
        type(login, R.id.etName, "Amal Noor");
        refused(login, R.id.btSignup, "Enter valid contact number");
        type(login, R.id.etMob, "55500099");
        refused(login, R.id.btSignup, "Enter valid email");
        type(login, R.id.etEmail, "amal@example.com");
        login.findViewById(R.id.btSignup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etCoupon)).setText("55500098");
        dialog.findViewById(R.id.btConfirm).performClick();
        assertEquals("Phone number does not match", toast());
        assertNull(started(login));
    }

    @Test
    public void otpRegistersTheNumberAndStoresTheUser() {
        // Nothing is typed on the OTP screen, yet it registers on its own and moves to Dashboard,
        // storing a user with a server-issued id and token.
        OTPActivity otp = start(OTPActivity.class, otp("Amal Noor", "amal@example.com", "55500099"));
        waitFor(() -> started(otp) != null);
        assertEquals(Dashboard.class.getName(), started(otp));
        UserVo user = Utils.getUser(ctx);
        assertNotNull(user.getId());
        assertNotNull(user.getToken());
        assertEquals("55500099", user.getPhone());
        assertEquals("Amal Noor", user.getName());
        assertEquals("amal@example.com", user.getEmail());
    }

    @Test
    public void otpShowsTheBackendRefusal() {
        // An empty phone reaches the backend, whose refusal text is shown as a Snackbar; nothing
        // is stored and no screen starts.
        OTPActivity otp = start(OTPActivity.class, otp("Amal Noor", "amal@example.com", ""));
        waitFor(() -> "Enter valid contact number".equals(snackbar(otp)));
        assertNull(started(otp));
        assertNull(Utils.getUser(ctx));
    }

    @Test
    public void otpSendChecksThePhoneNumber() {
        OTPActivity otp = start(OTPActivity.class, otp("Test User", "test@example.com", "55500001"));
        waitFor(() -> started(otp) != null);
        // After the automatic registration the same screen can send a code to a new number; "1234"
        // is refused while "55123456" passes.
        type(otp, R.id.tvCountryCode, "+974");
        type(otp, R.id.etMob, "1234");
        refused(otp, R.id.btSkip, "Enter valid phone number");
        type(otp, R.id.etMob, "55123456");
        otp.findViewById(R.id.btSkip).performClick();
        // An accepted number shows a waiting toast instead of navigating.
        assertEquals("Please wait for OTP", toast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void splashRegistersThePushToken() throws Exception {
        UserVo user = signIn();
        SplashActivity splash = start(SplashActivity.class);
        // The Firebase token is read directly; Backend.device stays null until the splash screen
        // has sent that token, so waitFor polls it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor(() -> Backend.device(token) != null);
        assertEquals(Dashboard.class.getName(), started(splash));
        // The device record carries the platform name and the signed-in user's id.
        assertEquals("android", Backend.device(token).get("device_type").asText());
        assertEquals(user.getId(), Backend.device(token).get("user_id").asText());
    }

    @Test
    public void profileShowsTheFetchedUser() throws Exception {
        signIn();
        // The shadowed TelephonyManager reports the country "gb", which the profile turns into the
        // +44 dial code checked below.
        shadowOf((TelephonyManager) ctx.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        UserProfileActivity profile = openProfile();
        assertEquals("Test User", text(profile, R.id.etFirstName));
        assertEquals("test@example.com", text(profile, R.id.etEmail));
        assertEquals("55500001", text(profile, R.id.etPhone));
        // The seeded wallet text shows with a QAR prefix and two decimals.
        assertEquals("QAR 25.00", text(profile, R.id.tvWallet));
        // The device's country fills the dial code and its flag.
        assertEquals("+44", text(profile, R.id.tvCountryCode));
        assertNotNull(((ImageView) profile.findViewById(R.id.imCountryFlag)).getDrawable());
    }

    @Test
    public void profileSavesNameAndEmail() throws Exception {
        signIn();
        UserProfileActivity profile = openProfile();
        type(profile, R.id.etFirstName, "amal noor");
        type(profile, R.id.etEmail, "amal@example.com");
        // With the phone unchanged, saving needs no OTP screen and returns straight to Dashboard.
        profile.findViewById(R.id.imGetIt).performClick();
        waitFor(() -> started(profile) != null);
        assertEquals(Dashboard.class.getName(), started(profile));
        // The stored name keeps the typed lower case; only the display capitalises it, as the
        // reopened profile shows.
        assertEquals("amal noor", Utils.getUser(ctx).getName());

        UserProfileActivity again = openProfile();
        assertEquals("Amal Noor", text(again, R.id.etFirstName));
        assertEquals("amal@example.com", text(again, R.id.etEmail));
    }

    @Test
    public void profileChangesPhoneThroughOtp() throws Exception {
        signIn();
        UserProfileActivity profile = openProfile();
        type(profile, R.id.etPhone, "55500077");
        type(profile, R.id.etEmail, "amal@example.com");
        profile.findViewById(R.id.imGetIt).performClick();
        // A changed phone hands off to OTPActivity instead; popping its intent and starting it
        // lets the new phone and email be checked in storage once that screen reaches Dashboard.
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        OTPActivity otp = start(OTPActivity.class, next);
        waitFor(() -> started(otp) != null);
        assertEquals(Dashboard.class.getName(), started(otp));
        assertEquals("55500077", Utils.getUser(ctx).getPhone());
        assertEquals("amal@example.com", Utils.getUser(ctx).getEmail());

        // Reopening makes the stored name stale again, so the phone shown here comes from a fresh
        // fetch.
        assertEquals("55500077", text(openProfile(), R.id.etPhone));
    }

    @Test
    public void profileWithoutStoredPhoneAsksForANumber() throws Exception {
        // The fetch is refused for this token, so the stored user without a phone stays.
        Utils.setUser(ctx, new ObjectMapper().readValue("{\"id\":\"1\",\"name\":\"Test User\",\"email\":\"test@example.com\",\"token\":\"expired\",\"wallet\":\"0\"}", UserVo.class));
        UserProfileActivity profile = start(UserProfileActivity.class);
        refused(profile, R.id.imGetIt, "Enter valid phone number");
        type(profile, R.id.etPhone, "55500077");
        profile.findViewById(R.id.imGetIt).performClick();
        // Once a number is typed, saving starts OTPActivity even though the profile fetch failed.
        assertEquals(OTPActivity.class.getName(), started(profile));
    }

    @Test
    public void profileRefusesEmptyFieldsAndTakenPhone() throws Exception {
        // Registering another user through the OTP screen takes 55500088 before the seeded user
        // signs in; clearing that screen's queued Dashboard intent leaves no stale navigation
        // behind.
        OTPActivity other = start(OTPActivity.class, otp("Other", "other@example.com", "55500088"));
        waitFor(() -> started(other) != null);
        shadowOf(other).clearNextStartedActivities();
        signIn();
        UserProfileActivity profile = openProfile();
        type(profile, R.id.etFirstName, "");
        refused(profile, R.id.imGetIt, "Enter your Name");
        type(profile, R.id.etFirstName, "Test User");
        // A single space counts as no email, so input made only of spaces is refused like an empty
        // field.
        type(profile, R.id.etEmail, " ");
        refused(profile, R.id.imGetIt, "Enter a valid email address");
        assertNull(started(profile));

        type(profile, R.id.etEmail, "test@example.com");
        type(profile, R.id.etPhone, "55500088");
        // The email Snackbar times out first, so that the OTP screen's own is not queued behind it.
        letSnackbarsTimeOut();
        profile.findViewById(R.id.imGetIt).performClick();
        OTPActivity otp = start(OTPActivity.class, shadowOf(profile).getNextStartedActivity());
        // The taken number is reported as a Snackbar on the OTP screen, which stays put.
        waitFor(() -> "Phone number already registered".equals(snackbar(otp)));
        assertNull(started(otp));
        // The stored user keeps the seeded phone because the change was refused.
        assertEquals("55500001", Utils.getUser(ctx).getPhone());
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        signIn();
        Dashboard dashboard = start(Dashboard.class);
        // A signed-in user sees Logout in the dashboard menu.
        assertEquals("Logout", text(dashboard, R.id.tvLogout));
        dashboard.findViewById(R.id.llLogout).performClick();
        // Logging out clears the stored user before LoginActivity opens.
        assertNull(Utils.getUser(ctx));
        assertEquals(LoginActivity.class.getName(), started(dashboard));
    }
}
