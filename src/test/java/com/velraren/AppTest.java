package com.velraren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.PicassoProvider;
import com.velraren.backend.Backend;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.UserVo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend replacement runs on this machine, the app reaches it
 * through velraren.server_url, and each test starts from the seed with no stored user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context ctx;

    @BeforeClass
    public static void startBackend() {
        // Set once before any test, so that every app request goes to the local backend.
        System.setProperty("velraren.server_url", Backend.start(0));
    }

    @Before
    public void resetState() {
        // Restores the seed so that changes from earlier tests do not leak.
        Backend.reset();
        ctx = RuntimeEnvironment.getApplication();
        // Robolectric registers the manifest's providers without creating them; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Utils.setIsLoginClearedForServerUpdate(ctx, true);
        // Each test begins signed out.
        Utils.setUser(ctx, null);
    }

    /** Lets any Snackbar still shown time out, so that none is left current for the next test or screen. */
    @After
    public void letSnackbarsTimeOut() {
        // Four seconds is longer than a long Snackbar stays up (2.75 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Clicks the view once any earlier Snackbar has timed out, and checks the Snackbar that follows. */
    protected static void refused(Activity activity, int id, String message) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity.findViewById(id).performClick();
        // Polls up to 50 × 100 ms, which is 5 s of looper time, for the expected text before the
        // final assert.
        for (int i = 0; i < 50 && !message.equals(snackbar(activity)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(message, snackbar(activity));
    }

    /** Signs in the seeded user (phone 55500001; addresses, an order and a favourite). */
    protected UserVo signIn() throws Exception {
        return signInAs("55500001");
    }

    /** Signs in, or registers, the user with this phone through the backend and stores it, as OTPActivity does. */
    protected UserVo signInAs(String phone) throws Exception {
        RestURLClient ws = new RestURLClient(Constants.USER_LOGIN);
        ws.addParam("name", "Test User");
        ws.addParam("email", "test@example.com");
        ws.addParam("phone", phone);
        ws.execute(RestURLClient.RequestMethod.POST);
        // The TypeReference keeps the generic type, so data is parsed as a UserVo rather than a
        // map.
        ResponsePojo<UserVo> res = new ObjectMapper().readValue(ws.getResponseString(), new TypeReference<ResponsePojo<UserVo>>() {});
        // Stored as the app stores it, so screens see a signed-in user.
        Utils.setUser(ctx, res.getData());
        return res.getData();
    }

    /** Lets the main looper and the app's background tasks run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // Uses real time, not looper time: background tasks run on other threads, so the loop
        // sleeps between idles.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Turns an interruption into a test failure.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the layout is ready on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(ctx, type));
    }

    /** The class name of the activity that the given one started last, or null. */
    protected static String started(Activity activity) {
        // peek leaves the intent queued, so a later getNextStartedActivity still sees it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // An intent without a component also reads as null.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Text of the Snackbar shown on the activity, or null. */
    protected static String snackbar(Activity activity) {
        // Searching from the decor view finds the Snackbar wherever it attached.
        View v = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    protected static String toast() {
        // The latest toast of the whole test, not only of one screen.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
