/*
 * Checks the order screens end to end: placeOrder signs in, fills a cart and calls the place-order
 * endpoint, then MyOrders is started and its rows are followed into tracking, details, reordering
 * and rating. seedOrder reads back what the backend holds, so the rating test can check what was
 * sent rather than what the screen kept. The signed-in account already has one delivered order,
 * VR100001, and it is listed after any newly placed pending ones. The last two tests start
 * FloatingWidgetService and PushMessagingService directly and look at what they hand to
 * Robolectric's window and notification managers.
 */
package com.velraren;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.RemoteMessage;
import com.velraren.utils.Constants;
import com.velraren.utils.FloatingWidgetService;
import com.velraren.utils.PushMessagingService;
import com.velraren.utils.Utils;
import com.velraren.vo.NotificationVO;
import com.velraren.vo.UserVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.velraren.CartTest.MAPPER;
import static com.velraren.CartTest.adapter;
import static com.velraren.CartTest.add;
import static com.velraren.CartTest.call;
import static com.velraren.CartTest.day;
import static com.velraren.CartTest.follow;
import static com.velraren.CartTest.listed;
import static com.velraren.CartTest.row;
import static com.velraren.CartTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 36-41 and the push message: order list, tracking, details, reorder, rating, floating widget. */
public class OrdersTest extends AppTest {


    /** Signs in and places a pending order (6 kg bananas) for tomorrow noon; returns its number. */
    private String placeOrder() throws Exception {
        signIn();
        add("1", "101", "6");
        // delivery_date is LocalDate's yyyy-MM-dd text plus a fixed time, so the slot is tomorrow
        // at noon and always ahead of now; no cart_id is sent, and is_express 0 asks for a normal
        // slot.
        String reply = call(Constants.PLACE_ORDER, "grocery_id", "1", "address_id", "1",
                "delivery_date", LocalDate.now().plusDays(1) + " 12:00:00", "is_express", "0");
        // Jackson's path() never gives null: if the call fails and the reply has no
        // data.order_number, asText() returns an empty string, so the failure shows up as a wrong
        // order number in the assertions rather than as an exception here.
        return MAPPER.readTree(reply).path("data").path("order_number").asText();
    }

    /** The seeded order VR100001 as the backend now holds it. */
    private static JsonNode seedOrder() throws Exception {
        // GET_ORDER + "1" asks for the first page, and the outer data wraps the inner data list;
        // get(0) is the first order listed, and since new orders come ahead of VR100001 (see
        // myOrdersShowStatusBadges), this is the seeded order only while the user has placed none,
        // as in the rating test.
        return MAPPER.readTree(call(Constants.GET_ORDER + "1")).path("data").path("data").get(0);
    }

    @Test
    public void myOrdersShowStatusBadges() throws Exception {
        String number = placeOrder();
        MyOrders orders = listed(start(MyOrders.class));
        // One placed order plus the seeded one make the two rows.
        assertEquals(2, adapter(orders).getCount());
        View pending = row(orders, 0);
        assertEquals("Order Number: " + number, textOf(pending, R.id.tvNumber));
        assertEquals("Date: " + day(LocalDate.now().plusDays(1)), textOf(pending, R.id.tvDate));
        assertEquals("Pending", textOf(pending, R.id.tvStatus));
        // A pending order's action reads Track Order, while the delivered one at row 1 offers Rate
        // us; the same llTrack area leads to OrderTrackingActivity or to RateOrderActivity in the
        // tests below.
        assertEquals("Track Order", textOf(pending, R.id.tvTracking));
        View delivered = row(orders, 1);
        assertEquals("Order Number: VR100001", textOf(delivered, R.id.tvNumber));
        assertEquals("Delivered", textOf(delivered, R.id.tvStatus));
        assertEquals("Rate us", textOf(delivered, R.id.tvTracking));
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() throws Exception {
        // Ten new orders plus VR100001 make eleven, one more than the ten rows the first load
        // shows, so the eleventh can only come from a second page request.
        for (int i = 0; i < 10; i++) placeOrder();
        MyOrders orders = listed(start(MyOrders.class));
        assertEquals(10, adapter(orders).getCount());
        // Without a stored user the request fails before it is sent, as without a network.
        UserVo user = Utils.getUser(ctx);
        Utils.setUser(ctx, null);
        ListView list = orders.findViewById(R.id.listView);
        // Selecting the last loaded row, index 9, scrolls to the end of the list, which is what
        // makes MyOrders ask for the next page.
        list.setSelection(9);
        waitFor(() -> "please try later".equals(snackbar(orders)));
        Utils.setUser(ctx, user);
        // Scrolling to the same row again has to retry the page that failed; if it did not, the
        // count would stay at 10 and this wait would never be met.
        list.setSelection(9);
        waitFor(() -> adapter(orders).getCount() == 11);
        // VR100001 is the oldest order, so it is the one the second page brings, at index 10.
        assertEquals("Order Number: VR100001", textOf(row(orders, 10), R.id.tvNumber));
    }

    @Test
    public void trackingShowsTheStepsReached() throws Exception {
        String number = placeOrder();
        MyOrders orders = listed(start(MyOrders.class));
        // Row 0 is the pending order just placed, so its llTrack opens tracking rather than
        // rating.
        OrderTrackingActivity track = follow(orders, row(orders, 0).findViewById(R.id.llTrack), OrderTrackingActivity.class);
        assertEquals("Order Number: " + number, text(track, R.id.tvNumber));
        assertEquals("Status: Pending", text(track, R.id.tvStatus));
        // The step reached, Pending, is drawn in colorPrimary, while the next one, Accepted, stays
        // gray.
        assertEquals(ctx.getColor(R.color.colorPrimary), ((TextView) track.findViewById(R.id.tvPending)).getCurrentTextColor());
        assertEquals(ctx.getColor(R.color.gray), ((TextView) track.findViewById(R.id.tvAccepted)).getCurrentTextColor());
    }

    @Test
    public void detailsShowTheItemsAndTotals() throws Exception {
        signIn();
        MyOrders orders = listed(start(MyOrders.class));
        // No order is placed in this test, so row 0 is VR100001; tapping the row itself, not its
        // llTrack, opens the details.
        OrderDetailsActivity details = follow(orders, row(orders, 0), OrderDetailsActivity.class);
        assertEquals("Order Number: VR100001", text(details, R.id.tvNumber));
        assertEquals("Date: " + day(LocalDate.now().minusDays(3)), text(details, R.id.tvDate));
        assertEquals("Status: Delivered", text(details, R.id.tvStatus));
        assertEquals("Home\nBuilding 12\nAl Sadd Street", text(details, R.id.tvAddress));
        assertEquals(3, adapter(details).getCount());
        assertEquals("Bananas", textOf(row(details, 0), R.id.tvTitle));
        // Each unit adds the cleaning price to the variant's price, else to the product's.
        assertEquals("Hammour - Fillet Cleaned", textOf(row(details, 1), R.id.tvTitle));
        // With 65.00 for row 1 and 88.00 for row 2, the 166.00 items total leaves 13.00 for the
        // bananas at row 0, if the subtotal is the sum of the rows.
        assertEquals("QAR 65.00", textOf(row(details, 1), R.id.tvPrice));
        assertEquals("QAR 88.00", textOf(row(details, 2), R.id.tvPrice));
        assertEquals("QAR 166.00", text(details, R.id.tvTotalPrice));
        // The full total is 10.00 above tvTotalPrice's 166.00, so tvTotal adds an amount on top of
        // the items.
        assertEquals("QAR 176.00", text(details, R.id.tvTotal));
    }

    @Test
    public void reorderFillsTheCartAgain() throws Exception {
        signIn();
        MyOrders orders = listed(start(MyOrders.class));
        OrderDetailsActivity details = follow(orders, row(orders, 0), OrderDetailsActivity.class);
        // The click sends the reorder request and the screen then starts the next activity; the
        // wait holds until that start is recorded.
        details.findViewById(R.id.btReorder).performClick();
        waitFor(() -> started(details) != null);
        assertEquals("Items added to cart", toast());
        // The recorded intent is replayed into a real CartActivity, whose three lines and 166.00
        // subtotal match the order, so all three items came back at their old prices.
        CartActivity cart = listed(start(CartActivity.class, shadowOf(details).getNextStartedActivity()));
        assertEquals(3, adapter(cart).getCount());
        assertEquals("QAR 166.00", text(cart, R.id.tvTotalPrice));
    }

    @Test
    public void ratingIsCheckedThenSentAndTheScreenCloses() throws Exception {
        signIn();
        MyOrders orders = listed(start(MyOrders.class));
        // Row 0 is the delivered VR100001, whose llTrack reads Rate us and so opens
        // RateOrderActivity.
        RateOrderActivity rate = follow(orders, row(orders, 0).findViewById(R.id.llTrack), RateOrderActivity.class);
        // Submitting before any face is picked is refused with a snackbar, and the screen stays
        // open.
        rate.findViewById(R.id.btSubmit).performClick();
        waitFor(() -> "Please add your rating".equals(snackbar(rate)));
        // Happy is picked again after sad, and is kept.
        rate.findViewById(R.id.imHappy).performClick();
        rate.findViewById(R.id.imSad).performClick();
        rate.findViewById(R.id.imHappy).performClick();
        ((EditText) rate.findViewById(R.id.etFeedback)).setText("Quick delivery");
        rate.findViewById(R.id.btSubmit).performClick();
        waitFor(rate::isFinishing);
        assertEquals("Thanks for your rating", toast());
        // Happy is stored as rating 5; seedOrder fetches from the backend on each call, so both
        // checks see what was sent, not what the screen kept.
        assertEquals(5, seedOrder().path("rating").asInt());
        assertEquals("Quick delivery", seedOrder().path("comments").asText());
    }

    @Test
    public void floatingWidgetListsTheActiveOrders() throws Exception {
        String number = placeOrder();
        // startCommand(0, 1) passes no flags and start id 1, running the service's start as the
        // system would.
        FloatingWidgetService service = Robolectric.buildService(FloatingWidgetService.class).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // Earlier tests' windows may still be listed; the widget is the one with the order rows.
        waitFor(() -> windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.llWidgetOrders) != null));
        LinearLayout rows = windows.getViews().stream().map(v -> (LinearLayout) v.findViewById(R.id.llWidgetOrders))
                .filter(v -> v != null).findFirst().get();
        // Only the pending order just placed gets a row; the delivered VR100001 is left out.
        assertEquals(1, rows.getChildCount());
        assertEquals("Order " + number + ": Pending", ((TextView) rows.getChildAt(0)).getText().toString());
    }

    @Test
    public void pushMessageWithAStoreOpensDashboardWithIt() {
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = new HashMap<>();
        data.put("body", "Mango season");
        // A message with only a body posts no notification, since it names no store to open.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // The same map gets the store, category and product ids, and a new RemoteMessage is built
        // from it below.
        data.put("grocery", "1");
        data.put("category", "1");
        data.put("product", "104");
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // getSavedIntent gives the Intent the notification's PendingIntent was built from, so the
        // test can see where a tap would lead without sending it.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), open.getComponent().getClassName());
        // The ids arrive as a NotificationVO in the vo extra, the same extra StoresTest hands to
        // Dashboard in its notification test.
        NotificationVO vo = (NotificationVO) open.getSerializableExtra("vo");
        assertEquals("1", vo.getGrocery());
        assertEquals("1", vo.getCategory());
        assertEquals("104", vo.getProduct());
    }
}
