/*
 * Checks the Dashboard's store list for a signed-in user or a guest: where the delivery point
 * comes from (the default address, a chosen address or the device location), what each store row
 * says about slots, the update prompts set up through Backend.setAppVersion, banner taps, and
 * where a store tap or a notification leads. The grid, loaded and row helpers read the GridView
 * the Dashboard fills, and loaded waits because the stores arrive after the screen starts. Taps
 * are checked through the intents Robolectric records on the activity, and some are replayed into
 * the next activity to follow a chain of screens.
 */
package com.velraren;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velraren.backend.Backend;
import com.velraren.vo.AddressVO;
import com.velraren.vo.NotificationVO;
import com.velraren.vo.UserVo;
import com.velraren.utils.Utils;

import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-16: the Dashboard's store list, its address and location sources, banners and routing. */
public class StoresTest extends AppTest {

    private static GridView grid(Activity a) {
        return a.findViewById(R.id.listView);
    }

    /** Waits until the Dashboard has listed its stores. */
    private static Dashboard loaded(Dashboard d) {
        // A non-null adapter is the sign of loading used throughout; chosenAddressReloadsStores
        // waits instead for the adapter to be replaced.
        waitFor(() -> grid(d).getAdapter() != null);
        return d;
    }

    private static String row(Activity a, int position) {
        GridView g = grid(a);
        // Builds a fresh row view from the adapter, with no old view to reuse, and reads its
        // tvName text, which the assertions below match against the store's order and slot line.
        return ((TextView) g.getAdapter().getView(position, null, g).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void storesForSavedDefaultAddress() throws Exception {
        signIn();
        Dashboard d = loaded(start(Dashboard.class));
        assertEquals(2, grid(d).getAdapter().getCount());
        assertEquals("Home\nBuilding 12\nAl Sadd Street", text(d, R.id.tvAddress));
        // The default address also becomes the stored user's current address.
        assertEquals("1", Utils.getUser(ctx).getMyAddress().getId());
        // Today's express slot wins for Fresh Basket; Corner Mart offers its earliest slot still ahead today.
        LocalTime now = LocalTime.now();
        // Row 0 keeps its express line until 23:00 and then shows the no-slot text, whose leading
        // space has to match as well.
        assertEquals(now.isBefore(LocalTime.of(23, 0))
                ? "Min Order 30.0 | Cash / Card on delivery | Delivery Charge 10.0 | Next Slot Express: express delivery in 60 min"
                : " No more slots today, order now for tomorrow", row(d, 0));
        // Row 1's next slot follows the hour: at 13:30 the first bound not yet passed is 14:00,
        // giving 2 PM - 4 PM; from 19:00 there is none, and the row says deliveries resume
        // tomorrow.
        String next = now.isBefore(LocalTime.of(10, 0)) ? "10 AM - 12 PM" : now.isBefore(LocalTime.of(14, 0)) ? "2 PM - 4 PM"
                : now.isBefore(LocalTime.of(19, 0)) ? "7 PM - 9 PM" : null;
        assertEquals(next != null ? "Min Order 20.0 | Cash on delivery | Delivery Charge 5.0 | Next Slot " + next
                : " Deliveries resume tomorrow morning", row(d, 1));
    }

    /** The update prompts (dialog_appupdate, the one dialog with btCancel) shown so far. */
    private static List<Dialog> prompts() {
        // ShadowDialog lists the dialogs shown so far; the list is copied, so removeIf changes
        // only the copy, and filtered down to those with btCancel, in the order they were shown.
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        shown.removeIf(dialog -> dialog.findViewById(R.id.btCancel) == null);
        return shown;
    }

    @Test
    public void updatePromptAboveVersion14() throws Exception {
        signIn();
        loaded(start(Dashboard.class));
        // At the backend's starting version no prompt appears.
        assertTrue(prompts().isEmpty());
        Backend.setAppVersion(15, 0);
        loaded(start(Dashboard.class));
        // With version 15 and a second argument of 0, the prompt can be dismissed.
        Dialog optional = prompts().get(0);
        assertTrue(optional.isShowing());
        optional.findViewById(R.id.btCancel).performClick();
        // Cancelling stores the offered version under the version preference, so the next start
        // shows no new prompt and the count stays at 1.
        assertEquals("15", Utils.getSharedPreference(ctx, "version"));
        loaded(start(Dashboard.class));
        assertEquals(1, prompts().size());
        Backend.setAppVersion(15, 1);
        loaded(start(Dashboard.class));
        // With a second argument of 1, a second prompt appears even though 15 was skipped, and it
        // cannot be dismissed because btCancel is hidden.
        Dialog mandatory = prompts().get(1);
        assertTrue(mandatory.isShowing());
        assertEquals(View.GONE, mandatory.findViewById(R.id.btCancel).getVisibility());
    }

    @Test
    public void userWithoutAddressIsAskedToAddOne() throws Exception {
        UserVo me = signIn();
        // The stored user is rewritten with no addresses, leaving the Dashboard no point to ask
        // stores for, so it shows the retry snackbar and the add-address dialog.
        me.setAddress(new ArrayList<>());
        Utils.setUser(ctx, me);
        Dashboard d = start(Dashboard.class);
        waitFor(() -> "please try later".equals(snackbar(d)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please add an address to view\nstores that deliver to you", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        dialog.findViewById(R.id.btConfirm).performClick();
        assertEquals(AddressSelectActivity.class.getName(), started(d));
    }

    @Test
    public void guestGetsStoresNearCurrentLocation() {
        Application app = (Application) ctx;
        // Granting up front lets TedPermission find everything allowed without a system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With both providers off, the Dashboard treats location as disabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Dashboard d = start(Dashboard.class);
        // TedPermission asks through its own activity, which finds the permissions granted.
        start(TedPermissionActivity.class, shadowOf(app).getNextStartedActivity());
        // Location is off: the device's location settings open; back from them with GPS on, the stores load.
        ShadowActivity.IntentForResult settings = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // GPS is switched on and a fix is fed in before the result arrives, so the location read
        // that follows the return finds it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.28);
        here.setLongitude(51.53);
        shadowOf(lm).simulateLocation(here);
        // The settings screen answers with RESULT_CANCELED and the stores still load, so the
        // Dashboard checks again on any return, not only on RESULT_OK.
        shadowOf(d).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        loaded(d);
        assertEquals(2, grid(d).getAdapter().getCount());
        // A guest has no saved address, so the label keeps its prompt text, while the fix is kept
        // in Utils.location.
        assertEquals("Choose your address", text(d, R.id.tvAddress));
        assertEquals(25.28, Utils.location.latitude, 1e-6);
        // Choosing a saved address needs an account.
        d.findViewById(R.id.tvAddress).performClick();
        waitFor(() -> "Please login!".equals(snackbar(d)));
    }

    @Test
    public void chosenAddressReloadsStores() throws Exception {
        // Index 1 of the signed-in user's addresses is the one shown below as Office, with id 2.
        AddressVO office = signIn().getAddress().get(1);
        Dashboard d = loaded(start(Dashboard.class));
        // The adapter in use is kept so the wait below can tell when the reload replaces it with a
        // new one.
        Object before = grid(d).getAdapter();
        d.findViewById(R.id.tvAddress).performClick();
        Intent pick = shadowOf(d).getNextStartedActivity();
        assertEquals(AddressSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The pick comes back as an AddressVO in the address extra.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", office));
        waitFor(() -> grid(d).getAdapter() != before);
        assertEquals("Office\nTower 3\nWest Bay", text(d, R.id.tvAddress));
        assertEquals("2", Utils.getUser(ctx).getMyAddress().getId());
        assertEquals(2, grid(d).getAdapter().getCount());
    }

    @Test
    public void bannerTaps() throws Exception {
        signIn();
        Dashboard d = loaded(start(Dashboard.class));
        ViewPager pager = d.findViewById(R.id.view_pager);
        // The banner fills its container, which is two thirds as high as it is wide.
        View container = (View) pager.getParent();
        // The test truncates the product as an int cast does: a container 480 pixels wide gives
        // 319.68, so the expected height is 319.
        assertEquals((int) (container.getWidth() * 0.666), pager.getHeight());
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/offers", web.getDataString());
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        Intent store = shadowOf(d).getNextStartedActivity();
        assertEquals(CategoryListing.class.getName(), store.getComponent().getClassName());
        assertEquals("104", ((NotificationVO) store.getSerializableExtra("notification")).getProduct());
    }

    @Test
    public void notificationOpensStoreCategoryAndProduct() throws Exception {
        signIn();
        NotificationVO vo = new NotificationVO();
        vo.setGrocery("1");
        vo.setCategory("1");
        vo.setProduct("104");
        Dashboard d = start(Dashboard.class, new Intent(ctx, Dashboard.class).putExtra("vo", vo));
        waitFor(() -> started(d) != null);
        Intent toStore = shadowOf(d).getNextStartedActivity();
        assertEquals(CategoryListing.class.getName(), toStore.getComponent().getClassName());
        // Each screen passes the request one step on: Dashboard opens the store, CategoryListing
        // opens the category, and ProductListing shows the product's dialog, recognised by its
        // tvQty view.
        CategoryListing cl = start(CategoryListing.class, toStore);
        waitFor(() -> started(cl) != null);
        Intent toCategory = shadowOf(cl).getNextStartedActivity();
        assertEquals(ProductListing.class.getName(), toCategory.getComponent().getClassName());
        start(ProductListing.class, toCategory);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvQty) != null);
        assertEquals("MANGOES", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void storeTapOpensCategoriesOrProducts() throws Exception {
        signIn();
        Dashboard d = loaded(start(Dashboard.class));
        GridView g = grid(d);
        // Position 0 opens the store's categories, while position 1 goes straight to its products.
        g.performItemClick(null, 0, 0);
        assertEquals(CategoryListing.class.getName(), started(d));
        // Takes the first recorded intent off the queue, so that started reports the one the
        // second tap makes.
        shadowOf(d).getNextStartedActivity();
        g.performItemClick(null, 1, 0);
        assertEquals(ProductListing.class.getName(), started(d));
    }
}
