/*
 * Robolectric tests drive CartActivity and then PlaceOrder against the backend. The static helpers
 * post to the same endpoints the app uses to seed cart lines, then open a store's cart and read
 * its rows, totals and dialogs; they are package-level so other tests can reuse them, as
 * CatalogueTest does with call. Most tests keep one order: sign in, choose the home address when a
 * fee or an order is involved, add lines, open the cart, and wait for its list before reading it.
 * Replies land asynchronously, so every read of server-driven text sits behind waitFor.
 */
package com.velraren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.FloatingWidgetService;
import com.velraren.utils.Utils;
import com.velraren.vo.DashboardPojo;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.StoreVo;
import com.velraren.vo.TResponse;
import com.velraren.vo.UserVo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29-35: the cart of a store, its totals and coupon, checkout and placing the order. */
public class CartTest extends AppTest {

    /**
     * One shared Jackson mapper parses every reply read here; it keeps no per-test state.
     */
    static final ObjectMapper MAPPER = new ObjectMapper();

    /** Posts to the backend as the stored user (if any), as the app's tasks do. */
    static String call(String url, String... params) throws Exception {
        RestURLClient ws = new RestURLClient(url);
        // The user is read from the app's storage on each call, so a call made before signIn goes
        // out without the Authorization header.
        UserVo user = Utils.getUser(RuntimeEnvironment.getApplication());
        if (user != null) {
            ws.addHeaders("Authorization", "Bearer " + user.getToken());
        }
        // Params come as flat name/value pairs, with index i the name and i + 1 its value. For
        // example ("grocery_id", "1", "quantity", "2") adds two params, while an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            ws.addParam(params[i], params[i + 1]);
        }
        // Only POST is used, and the raw body is returned for the caller to parse.
        ws.execute(RestURLClient.RequestMethod.POST);
        return ws.getResponseString();
    }

    /** The store as the Dashboard's list gives it for the seeded home address. */
    static StoreVo store(String id) throws Exception {
        // The coordinates are fixed, so the store must appear in the list the backend returns for
        // that point; otherwise an AssertionError names the missing id.
        String json = call(Constants.URL_GROCERIES_GET, "latitude", "25.2860", "longitude", "51.5100");
        // Only the grocery list inside ResponsePojo<DashboardPojo> is searched, by exact string
        // id, and the first match wins.
        for (StoreVo s : MAPPER.readValue(json, new TypeReference<ResponsePojo<DashboardPojo>>() {}).getData().getGrocery()) {
            if (s.getId().equals(id)) return s;
        }
        throw new AssertionError("no store " + id);
    }

    /** Chooses the user's home address for delivery, as Dashboard's address picker stores it. */
    static void useHome() {
        // This needs a signed-in user with at least one saved address; otherwise it fails with a
        // null pointer or index error.
        UserVo user = Utils.getUser(RuntimeEnvironment.getApplication());
        user.setMyAddress(user.getAddress().get(0));
        // The user is written back because the cart and PlaceOrder read the chosen address from
        // storage after this returns.
        Utils.setUser(RuntimeEnvironment.getApplication(), user);
    }

    /**
     * Adds one cart line through ADD_CART. The optional options are further name/value pairs
     * appended after the three fixed ones; for example attribute_id 2 with cleaning_mode 2 gives
     * the line the cart titles "Hammour - Fillet Cleaned".
     */
    static void add(String store, String product, String quantity, String... options) throws Exception {
        call(Constants.ADD_CART, Stream.concat(Stream.of("grocery_id", store, "product_id", product, "quantity", quantity),
                Stream.of(options)).toArray(String[]::new));
    }

    /** Clicks the view and starts the screen its click asked for, which must be of the type. */
    static <T extends Activity> T follow(Activity from, View view, Class<T> type) {
        // Only the next started intent is checked, so the click must start the screen itself;
        // start then launches that intent as the given type.
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    static ListAdapter adapter(Activity a) {
        // Returns null until the screen has set an adapter on its listView.
        return ((ListView) a.findViewById(R.id.listView)).getAdapter();
    }

    /** Waits until the activity's list has an adapter. */
    static <T extends Activity> T listed(T a) {
        // The adapter appearing is the sign that the cart reply has been applied.
        waitFor(() -> adapter(a) != null);
        return a;
    }

    static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.listView);
        // Builds a fresh row view from the adapter instead of reading a child of the list, so the
        // content reflects the adapter's current data whatever has been laid out.
        return list.getAdapter().getView(i, null, list);
    }

    static String textOf(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String day(LocalDate date) {
        // Same dd-MM-yyyy form that starts each delivery slot label in PlaceOrder's spinner.
        return date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    private CartActivity open(StoreVo store) {
        // The store travels as a serializable extra under the key store, the key PlaceOrder's
        // intent also carries on checkout.
        return start(CartActivity.class, new Intent(ctx, CartActivity.class).putExtra("store", store));
    }

    /** Signed in with 2 kg bananas (13.00) and a cleaned hammour fillet (65.00) in store 1's cart. */
    private CartActivity openCart() throws Exception {
        // Signing in must come first so that the add calls in fill carry the token.
        signIn();
        fill();
        return listed(open(store("1")));
    }

    private void fill() throws Exception {
        // Two of product 101 costs 13.00, which makes 6.50 per kg.
        add("1", "101", "2");
        // With the bananas' 13.00, this 65.00 line gives the 78.00 items total that several tests
        // assert.
        add("1", "113", "1", "attribute_id", "2", "cleaning_mode", "2");
    }

    private void applyCoupon(CartActivity cart, String code) {
        cart.findViewById(R.id.tvDiscountTitle).performClick();
        // The newest dialog is the coupon dialog the click just showed.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etCoupon)).setText(code);
        d.findViewById(R.id.btConfirm).performClick();
    }

    @Test
    public void cartListsItsLinesWithPrices() throws Exception {
        CartActivity cart = openCart();
        // The two lines from fill appear in the order they were added.
        assertEquals(2, adapter(cart).getCount());
        View bananas = row(cart, 0);
        assertEquals("Bananas", textOf(bananas, R.id.tvTitle));
        assertEquals("QAR 13.00", textOf(bananas, R.id.tvPrice));
        // Bananas are sold by weight, so the quantity label reads Kg.
        assertEquals("Kg", textOf(bananas, R.id.tvQtyTitle));
        View hammour = row(cart, 1);
        assertEquals("Hammour - Fillet Cleaned", textOf(hammour, R.id.tvTitle));
        assertEquals("QAR 65.00", textOf(hammour, R.id.tvPrice));
        // 13.00 + 65.00 = 78.00.
        assertEquals("QAR 78.00", text(cart, R.id.tvTotalPrice));
        // With no coupon applied, the discount title shows the prompt text.
        assertEquals("Apply Coupon", text(cart, R.id.tvDiscountTitle));
    }

    @Test
    public void emptyCartIsReportedAndCannotBeCheckedOut() throws Exception {
        signIn();
        // The flag is set beforehand so that the null check below shows an empty cart clears it.
        Utils.setSharedPreference(ctx, "showCart", "1");
        CartActivity cart = open(store("2"));
        // Store 2 has no lines for this user, so the screen reports the empty cart in a snackbar.
        waitFor(() -> "Empty Cart".equals(snackbar(cart)));
        assertNull(Utils.getSharedPreference(ctx, "showCart"));
        refused(cart, R.id.btPlaceOrder, "Please add items to purchase");
        assertNull(started(cart));
    }

    @Test
    public void reloadThatIsNoSuccessEmptiesTheCartForCheckout() throws Exception {
        CartActivity cart = openCart();
        TResponse<String> reply = new TResponse<>();
        reply.setResponseContent("{\"success\":false,\"message\":\"Cart unavailable\"}");
        // A success-false reply is fed straight to the handler. After it, the cart counts as empty
        // and checkout is refused, even though two lines were shown.
        cart.getCartDetails(reply);
        refused(cart, R.id.btPlaceOrder, "Please add items to purchase");
        assertNull(started(cart));
    }

    @Test
    public void plusSendsTheNewQuantityAndTheServerTotalsAreShown() throws Exception {
        CartActivity cart = openCart();
        // The first adapter is kept so the wait ends only once the update reply has installed a
        // new one.
        ListAdapter before = adapter(cart);
        row(cart, 0).findViewById(R.id.imPlus).performClick();
        waitFor(() -> adapter(cart) != before);
        // 2 kg goes to 3.0 and 3 × 6.50 = 19.50; with the hammour's 65.00 the total is 84.50.
        assertEquals("3.0", textOf(row(cart, 0), R.id.tvQty));
        assertEquals("QAR 19.50", textOf(row(cart, 0), R.id.tvPrice));
        assertEquals("QAR 84.50", text(cart, R.id.tvTotalPrice));
    }

    @Test
    public void quantityStepsStayWithinTheItemLimits() throws Exception {
        signIn();
        add("1", "101", "1");                                              // min 0.5 kg
        add("1", "113", "10", "attribute_id", "2", "cleaning_mode", "2");  // at max 10
        add("1", "113", "1", "attribute_id", "1");                         // at min 1
        CartActivity cart = listed(open(store("1")));
        // Row 1 sits at its maximum of 10, so plus must leave it there.
        row(cart, 1).findViewById(R.id.imPlus).performClick();
        // Row 2 sits at its minimum of 1, so minus must leave it there.
        row(cart, 2).findViewById(R.id.imMinus).performClick();
        row(cart, 0).findViewById(R.id.imMinus).performClick();            // 1 -> 0.5
        // 0.5 × 6.50 = 3.25, 10 × 65.00 = 650.00, and one whole hammour costs 45.00; together they
        // make 698.25.
        waitFor(() -> "QAR 698.25".equals(text(cart, R.id.tvTotalPrice)));
        assertEquals("0.5", textOf(row(cart, 0), R.id.tvQty));
        assertEquals("10.0", textOf(row(cart, 1), R.id.tvQty));
        assertEquals("1.0", textOf(row(cart, 2), R.id.tvQty));
    }

    @Test
    public void removeDropsTheRowAndTheServerLine() throws Exception {
        CartActivity cart = openCart();
        row(cart, 0).findViewById(R.id.tvRemove).performClick();
        // The row count drops right after the click, before any reply, while the total below waits
        // for the server.
        assertEquals(1, adapter(cart).getCount());
        waitFor(() -> "QAR 65.00".equals(text(cart, R.id.tvTotalPrice)));
        // Reopening reloads from the server, which shows that the line was deleted there and not
        // only in the adapter.
        CartActivity again = listed(open(store("1")));
        assertEquals(1, adapter(again).getCount());
        assertEquals("Hammour - Fillet Cleaned", textOf(row(again, 0), R.id.tvTitle));
    }

    @Test
    public void deliveryFeeOfTheChosenAddressJoinsTheTotal() throws Exception {
        signIn();
        // This must precede opening the cart so the delivery fee is looked up for the home
        // address.
        useHome();
        fill();
        CartActivity cart = open(store("1"));
        waitFor(() -> "QAR 10.00".equals(text(cart, R.id.tvDelivery)));
        assertEquals("QAR 78.00", text(cart, R.id.tvTotalPrice));
        // The items total stays 78.00; the grand total adds the 10.00 fee to make 88.00.
        assertEquals("QAR 88.00", text(cart, R.id.tvTotal));
    }

    @Test
    public void welcomeCouponTakesTenPercentOff() throws Exception {
        CartActivity cart = openCart();
        applyCoupon(cart, "WELCOME10");
        // Once accepted, the coupon code replaces the prompt in the discount title.
        waitFor(() -> "WELCOME10".equals(text(cart, R.id.tvDiscountTitle)));
        // 10% of 78.00 is 7.80, and 78.00 − 7.80 = 70.20.
        assertEquals("QAR 7.80", text(cart, R.id.tvDiscount));
        assertEquals("QAR 70.20", text(cart, R.id.tvTotal));
    }

    @Test
    public void refusedCouponsShowTheServerMessage() throws Exception {
        CartActivity cart = openCart();
        applyCoupon(cart, "NOPE");
        // The rejected code's server message is shown as a toast.
        waitFor(() -> "Invalid coupon code".equals(toast()));
        cart.findViewById(R.id.tvDiscountTitle).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText code = d.findViewById(R.id.etCoupon);
        // Reopening the dialog keeps the code typed before.
        assertEquals("NOPE", code.getText().toString());
        code.setText("FLAT15");
        d.findViewById(R.id.btConfirm).performClick();
        // FLAT15 is refused because the 78.00 cart is below its 100.00 minimum.
        waitFor(() -> "Minimum cart value for this coupon is QAR 100.00".equals(toast()));
        // Neither refusal changes the discount title or the total.
        assertEquals("Apply Coupon", text(cart, R.id.tvDiscountTitle));
        assertEquals("QAR 78.00", text(cart, R.id.tvTotal));
    }

    @Test
    public void checkoutHandsTheCartToPlaceOrder() throws Exception {
        CartActivity cart = openCart();
        cart.findViewById(R.id.btPlaceOrder).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(PlaceOrder.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((StoreVo) next.getSerializableExtra("store")).getId());
        // The price handed on is the 78.00 items total, the count is the number of lines, and a
        // cart id must be present.
        assertEquals(78.0, next.getDoubleExtra("price", 0), 0.001);
        assertEquals(2, next.getIntExtra("count", 0));
        assertNotNull(next.getStringExtra("cartID"));
    }

    @Test
    public void cartBelowTheStoreMinimumIsStopped() throws Exception {
        signIn();
        // Two of product 201 stay under store 2's 20.00 minimum.
        add("2", "201", "2");
        CartActivity cart = listed(open(store("2")));
        cart.findViewById(R.id.btPlaceOrder).performClick();
        // The refusal comes as a dialog whose tvMessage holds the text, and nothing is started.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals("Minimum cart value is QAR 20.00 to place the order", message.getText().toString());
        assertNull(started(cart));
    }

    @Test
    public void orderIsPlacedForTheChosenSlotAndEmptiesTheCart() throws Exception {
        signIn();
        useHome();
        fill();
        CartActivity cart = listed(open(store("1")));
        cart.findViewById(R.id.btPlaceOrder).performClick();
        // Launches PlaceOrder from the intent the cart's click recorded.
        PlaceOrder order = start(PlaceOrder.class, shadowOf(cart).getNextStartedActivity());
        Spinner slots = order.findViewById(R.id.spSlots);
        // Both the slot list and the wallet balance must have loaded before a slot is chosen.
        waitFor(() -> slots.getAdapter() != null && "QAR 25.00".equals(text(order, R.id.tvWallet)));
        // The 78.00 items plus the 10.00 home delivery fee make 88.00.
        assertEquals("QAR 88.00", text(order, R.id.tvTotal));
        int last = slots.getAdapter().getCount() - 1;
        LocalDate date = LocalDate.now().plusDays(2);
        // The last slot is two days ahead in the 9 PM to 11 PM window.
        assertEquals(day(date) + " 09:00 PM (9 PM - 11 PM)", slots.getAdapter().getItem(last));
        slots.setSelection(last);
        order.findViewById(R.id.btPlaceOrder).performClick();
        waitFor(() -> started(order) != null);
        // On success the screen moves to MyOrders, shows a toast and starts FloatingWidgetService.
        assertEquals(MyOrders.class.getName(), started(order));
        assertEquals("Order placed successfully", toast());
        assertEquals(FloatingWidgetService.class.getName(), shadowOf(order).getNextStartedService().getComponent().getClassName());
        String newest = call(Constants.GET_ORDER + "1");
        // The order is read back from the server: delivery_date joins the ISO date from
        // LocalDate.toString with 24-hour time, so the 9 PM slot is stored as 21:00:00.
        assertEquals(date + " 21:00:00", MAPPER.readTree(newest).path("data").path("data").get(0).path("delivery_date").asText());
        CartActivity after = open(store("1"));
        // Placing the order leaves store 1's cart empty.
        waitFor(() -> "Empty Cart".equals(snackbar(after)));
    }
}
