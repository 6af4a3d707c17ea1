/*
 * Robolectric tests browse store 1's and store 2's catalogues through CategoryListing,
 * ProductListing, AlternateProductListing, StoreCategoryListing and FavoriteListing. Helpers build
 * a StoreVo with only an id and a name, start a screen, wait for its grid adapter, and then build
 * row views from that adapter to read titles, prices and visibility. The product details dialog
 * and the popup menus are reached through Robolectric's latest dialog and latest popup window, so
 * each helper acts on whatever was shown most recently. Cart adds and favourites need signIn
 * first; guest tests check the login prompt instead.
 */
package com.velraren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velraren.adapter.ProductListingAdapter;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.Category;
import com.velraren.vo.NotificationVO;
import com.velraren.vo.Product;
import com.velraren.vo.StoreVo;
import com.velraren.vo.TResponse;
import com.velraren.widgets.ProductDetailsDialog;
import com.velraren.widgets.TCustomProgressDailogue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-28: categories, product lists, search, sort, the product dialog, cart adds and favourites. */
public class CatalogueTest extends AppTest {

    private static StoreVo store(String id, String name) {
        // Only the id and the name are set; the name is enough for the toolbar title, which the
        // screens show upper-cased.
        StoreVo s = new StoreVo();
        s.setId(id);
        s.setName(name);
        return s;
    }

    private static GridView grid(Activity a) {
        // Every listing screen used here keeps its items in a GridView with the id gridView.
        return a.findViewById(R.id.gridView);
    }

    private static View row(Activity a, int position) {
        // Builds a fresh view for the position from the adapter, whatever has been laid out.
        return grid(a).getAdapter().getView(position, null, grid(a));
    }

    private static String title(Activity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.tvTitle)).getText().toString();
    }

    private static List<Product> products(Activity a) {
        // This cast holds only while the grid shows a ProductListingAdapter; on the category grid
        // it would throw ClassCastException.
        return ((ProductListingAdapter) grid(a).getAdapter()).getList();
    }

    private CategoryListing categories() {
        // Store 1 is the store whose categories these tests browse.
        CategoryListing cl = start(CategoryListing.class, new Intent(ctx, CategoryListing.class)
                .putExtra("store", store("1", "Fresh Basket Hypermarket")));
        // A non-null adapter means the category reply has been applied.
        waitFor(() -> grid(cl).getAdapter() != null);
        return cl;
    }

    /** Opens the store's category at the position, as CategoryListing does, and waits for its first page. */
    private ProductListing category(int position) {
        CategoryListing cl = categories();
        // The click carries only a position and an id; no row view is supplied.
        grid(cl).performItemClick(null, position, 0);
        // The click only records an intent, and start launches ProductListing from it so the test
        // can drive the next screen.
        ProductListing pl = start(ProductListing.class, shadowOf(cl).getNextStartedActivity());
        waitFor(() -> grid(pl).getAdapter() != null);
        return pl;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /** Picks the entry with the given text from the popup menu last shown. */
    private static void pick(String entry) {
        // The popup's content is taken to be a ListView, and entries are matched by the exact text
        // of toString.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // An entry that is not offered fails with its text as the message.
        throw new AssertionError(entry);
    }

    /** Scrolls to the end of the list until the category's second page has arrived. */
    private static void allPages(ProductListing pl) {
        // Selecting position 9, the last of the first ten, makes the screen ask for the next page.
        // Twelve items in all means the second page brought two.
        grid(pl).setSelection(9);
        waitFor(() -> grid(pl).getAdapter().getCount() == 12);
    }

    private static int indexOf(Activity a, String name) {
        // Returns the first exact, case-sensitive name match. A missing name throws, so calling
        // this alone also asserts that the product is listed.
        List<Product> list = products(a);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    /** Opens the product's details dialog by tapping its row. */
    private static Dialog open(Activity a, String name) {
        // For an in-stock product the tap shows the details dialog; an out-of-stock row starts
        // AlternateProductListing instead.
        row(a, indexOf(a, name)).performClick();
        return dialog();
    }

    private static void tap(int id, int times) {
        // The latest dialog is looked up again on each tap, so once a tap shows a newer dialog,
        // the remaining taps go to it.
        for (int i = 0; i < times; i++) dialog().findViewById(id).performClick();
    }

    /** Snackbar text inside the given view tree (a dialog's), or null. */
    private static String snackbarIn(View root) {
        // Searches the given tree for the Material snackbar text, so a snackbar shown inside a
        // dialog's window can be found; null when there is none.
        TextView v = root.findViewById(com.google.android.material.R.id.snackbar_text);
        return v == null ? null : v.getText().toString();
    }

    /**
     * Each call replaces the whole search text, so consecutive calls stand for successive edits of
     * the box.
     */
    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.etSearch)).setText(text);
    }

    @Test
    public void categoriesGrid() {
        CategoryListing cl = categories();
        // Categories show in three columns, and store 1 has three of them.
        assertEquals(3, grid(cl).getNumColumns());
        assertEquals(3, grid(cl).getAdapter().getCount());
        assertEquals("Meat & Fish", title(cl, 1));
        grid(cl).performItemClick(null, 1, 0);
        Intent next = shadowOf(cl).getNextStartedActivity();
        assertEquals(ProductListing.class.getName(), next.getComponent().getClassName());
        // Position 1, Meat & Fish, hands on its Category with id 2.
        assertEquals("2", ((Category) next.getSerializableExtra("category")).getId());
    }

    @Test
    public void categoryProductsPaged() {
        ProductListing pl = category(0);
        // The category name is shown upper-cased in the toolbar.
        assertEquals("FRUITS & VEGETABLES", text(pl, R.id.toolbarTitle));
        // The first page holds ten products.
        assertEquals(10, grid(pl).getAdapter().getCount());
        allPages(pl);
        // Stock first: the out-of-stock strawberries come last, dimmed and labelled.
        View last = row(pl, 11);
        assertEquals("Strawberries 250 G", ((TextView) last.findViewById(R.id.tvTitle)).getText().toString());
        // Out-of-stock rows show the tvOutStock label.
        assertEquals(View.VISIBLE, last.findViewById(R.id.tvOutStock).getVisibility());
    }

    @Test
    public void storeProducts() {
        // Opening with a store and no category lists the store's own products.
        ProductListing pl = start(ProductListing.class, new Intent(ctx, ProductListing.class).putExtra("store", store("2", "Corner Mart")));
        waitFor(() -> grid(pl).getAdapter() != null);
        assertEquals("CORNER MART", text(pl, R.id.toolbarTitle));
        assertEquals(10, grid(pl).getAdapter().getCount());
        // Rank first among the products in stock.
        View chips = row(pl, 0);
        assertEquals("Potato Chips 160 G", ((TextView) chips.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("QAR 7.50", ((TextView) chips.findViewById(R.id.tvPrice)).getText().toString());
        // Without a category there is no subcategory bar, so its scroll container is gone.
        assertEquals(View.GONE, pl.findViewById(R.id.hScroll).getVisibility());
    }

    @Test
    public void subcategoryFilter() {
        ProductListing pl = category(0);
        LinearLayout bar = pl.findViewById(R.id.llSubcategory);
        // The bar has three children: "All" at index 0 and two subcategories, with Vegetables at
        // index 2.
        assertEquals(3, bar.getChildCount());
        assertEquals("Vegetables", ((TextView) bar.getChildAt(2).findViewById(R.id.tvCategoryTitle)).getText().toString());
        bar.getChildAt(2).performClick();
        // The filter leaves exactly five products.
        waitFor(() -> grid(pl).getAdapter() != null && grid(pl).getAdapter().getCount() == 5);
        Set<String> names = new HashSet<>();
        products(pl).forEach(p -> names.add(p.getName()));
        // The names are compared as a set, so their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Tomatoes", "Cucumbers", "Potatoes", "Onions", "Carrots")), names);
        // "All" goes back to the whole category.
        ((LinearLayout) pl.findViewById(R.id.llSubcategory)).getChildAt(0).performClick();
        // Back to the whole category, whose first page again holds ten products.
        waitFor(() -> grid(pl).getAdapter() != null && grid(pl).getAdapter().getCount() == 10);
        // Bananas must be listed again.
        indexOf(pl, "Bananas");
    }

    @Test
    public void searchFromThreeCharacters() {
        CategoryListing cl = categories();
        type(cl, "ma");
        // Two letters start no search; the grid still shows the three categories.
        assertEquals(3, grid(cl).getAdapter().getCount());
        type(cl, "man");
        // From three letters on, the grid switches to a ProductListingAdapter of products.
        waitFor(() -> grid(cl).getAdapter() instanceof ProductListingAdapter);
        // Product results use two columns instead of three.
        assertEquals(2, grid(cl).getNumColumns());
        assertEquals(1, grid(cl).getAdapter().getCount());
        assertEquals("Mangoes", title(cl, 0));
        type(cl, "xyz");
        // With no match, a snackbar reports it and the grid is emptied.
        waitFor(() -> "No product found".equals(snackbar(cl)));
        assertEquals(0, grid(cl).getAdapter().getCount());
    }

    @Test
    public void searchResultTapOpensNoCategory() {
        CategoryListing cl = categories();
        type(cl, "man");
        waitFor(() -> grid(cl).getAdapter() instanceof ProductListingAdapter);
        grid(cl).performItemClick(null, 0, 0);
        // Tapping a search result on this screen starts no activity.
        assertNull(started(cl));
    }

    @Test
    public void notificationOpensItsCategoryOnce() {
        NotificationVO vo = new NotificationVO();
        // The notification names category 2, and the screen jumps straight to it once the
        // categories load.
        vo.setCategory("2");
        CategoryListing cl = start(CategoryListing.class, new Intent(ctx, CategoryListing.class)
                .putExtra("store", store("1", "Fresh Basket Hypermarket")).putExtra("notification", vo));
        waitFor(() -> grid(cl).getAdapter() != null);
        // Reading the next started activity consumes that intent, so a later null from started
        // means no second start.
        assertEquals("2", ((Category) shadowOf(cl).getNextStartedActivity().getSerializableExtra("category")).getId());
        Object first = grid(cl).getAdapter();
        type(cl, "ab");
        type(cl, "");
        // Editing the search to two letters and then to empty reloads the categories with a new
        // adapter.
        waitFor(() -> grid(cl).getAdapter() != first);
        // The reload must not repeat the notification's jump.
        assertNull(started(cl));
    }

    @Test
    public void storeCategorySearchResultTap() {
        StoreCategoryListing scl = start(StoreCategoryListing.class);
        TResponse<String> reply = new TResponse<>();
        reply.setResponseContent("{\"success\":true,\"result\":{\"response\":\"success\"},\"data\":[{\"id\":\"104\",\"name\":\"Mangoes\"}]}");
        // A one-product search reply is fed straight to the handler.
        scl.getProductsSearch(reply);
        assertEquals(1, grid(scl).getAdapter().getCount());
        grid(scl).performItemClick(null, 0, 0);
        // As in CategoryListing, tapping a search result starts nothing.
        assertNull(started(scl));
    }

    @Test
    public void searchFollowsTextTypedWhileItRuns() {
        ProductListing pl = category(0);
        Object browsing = grid(pl).getAdapter();
        type(pl, "che");
        // Two edits in quick succession: the grid must end up with the result for the latest text
        // only.
        type(pl, "ched");
        waitFor(() -> grid(pl).getAdapter() != browsing);
        assertEquals(1, grid(pl).getAdapter().getCount());
        // Only the cheddar matches "ched".
        assertEquals("Cheddar Cheese 200 G", title(pl, 0));
    }

    @Test
    public void sortWithTheListClearedDoesNotCrash() {
        ProductListing pl = category(0);
        // Tapping the selected "All" clears the list without a request.
        ((LinearLayout) pl.findViewById(R.id.llSubcategory)).getChildAt(0).performClick();
        pl.findViewById(R.id.btSort).performClick();
        Dialog sort = dialog();
        sort.findViewById(R.id.btDone).performClick();
        // Done must close the sort dialog even with an empty list.
        assertFalse(sort.isShowing());
    }

    @Test
    public void sortKeepsStockFirst() {
        ProductListing pl = category(0);
        // Loading both pages first means all twelve products are sorted.
        allPages(pl);
        pl.findViewById(R.id.btSort).performClick();
        Dialog sort = dialog();
        int[] options = {R.id.rbPriceAsc, R.id.rbPriceDsc, R.id.rbByName};
        for (int option : options) {
            ((RadioGroup) sort.findViewById(R.id.rgSort)).check(option);
            // Done applies the checked order; the same dialog serves all three options.
            sort.findViewById(R.id.btDone).performClick();
            List<Product> list = products(pl);
            // The out-of-stock item stays last, at index 11, under every order.
            assertEquals("Strawberries 250 g", list.get(11).getName());
            // Pairs from index 0 through 10 are checked, which covers the eleven in-stock items.
            for (int i = 0; i < 10; i++) {
                Product p = list.get(i), q = list.get(i + 1);
                boolean ordered = option == R.id.rbPriceAsc ? p.getPrice() <= q.getPrice()
                        : option == R.id.rbPriceDsc ? p.getPrice() >= q.getPrice()
                        : p.getName().compareToIgnoreCase(q.getName()) <= 0;
                assertTrue(p.getName() + " / " + q.getName(), ordered);
            }
        }
        // Equal prices, ranks and stock compare equal, as the sort's contract asks.
        assertEquals(0, Product.priceAscComparator.compare(products(pl).get(0), products(pl).get(0)));
        assertEquals(0, Product.priceDscComparator.compare(products(pl).get(0), products(pl).get(0)));
        assertEquals(0, Product.rankDscComparator.compare(products(pl).get(0), products(pl).get(0)));
        assertEquals(0, Product.stockAscComparator.compare(products(pl).get(0), products(pl).get(0)));
    }

    @Test
    public void detailsPriceFollowsVariantCleaningAndQuantity() {
        // Position 1 is Meat & Fish, where the hammour is listed.
        ProductListing pl = category(1);
        open(pl, "Hammour");
        assertEquals("HAMMOUR", dialogText(R.id.tvTitle));
        assertEquals("Whole", dialogText(R.id.tvType));
        assertEquals("No cleaning", dialogText(R.id.tvCuttingype));
        // Whole with no cleaning costs 45.00.
        assertEquals("QAR 45.00", dialogText(R.id.tvPrice));
        tap(R.id.tvType, 1);
        pick("Fillet");
        // The fillet variant costs 60.00.
        assertEquals("QAR 60.00", dialogText(R.id.tvPrice));
        tap(R.id.tvCuttingype, 1);
        pick("Cleaned");
        // Cleaning adds 5.00, which gives 65.00, the line price the cart tests see.
        assertEquals("QAR 65.00", dialogText(R.id.tvPrice));
        tap(R.id.imPlus, 1);
        // Quantity is shown with two decimals; two of them cost 2 × 65.00 = 130.00.
        assertEquals("2.00", dialogText(R.id.tvQty));
        assertEquals("QAR 130.00", dialogText(R.id.tvPrice));
    }

    @Test
    public void quantityStepsStayWithinLimits() {
        ProductListing pl = category(0);
        allPages(pl);
        open(pl, "Bananas");
        // Bananas are weighed, so the quantity label reads Weight(Kg).
        assertEquals("Weight(Kg)", dialogText(R.id.tvQtyTitle));
        tap(R.id.imMinus, 2);
        // Two minus taps end at the 0.50 floor, and 0.50 × 6.50 = 3.25.
        assertEquals("0.50", dialogText(R.id.tvQty));
        assertEquals("QAR 3.25", dialogText(R.id.tvPrice));
        tap(R.id.imPlus, 6);
        // Six plus taps from 0.50 end at 5.00.
        assertEquals("5.00", dialogText(R.id.tvQty));
        // Dismissing first makes the next tap's dialog the latest one.
        dialog().dismiss();
        open(pl, "Watermelon");
        // The watermelon dialog opens at 2.00.
        assertEquals("2.00", dialogText(R.id.tvQty));
        tap(R.id.imMinus, 1);
        // Minus at 2.00 leaves it there, and the price stays 7.00, which is 3.50 each.
        assertEquals("2.00", dialogText(R.id.tvQty));
        assertEquals("QAR 7.00", dialogText(R.id.tvPrice));
    }

    @Test
    public void outOfStockOpensAlternatives() {
        ProductListing pl = category(0);
        allPages(pl);
        row(pl, indexOf(pl, "Strawberries 250 g")).performClick();
        // An out-of-stock tap starts AlternateProductListing, and the test launches it from that
        // intent.
        AlternateProductListing apl = start(AlternateProductListing.class, shadowOf(pl).getNextStartedActivity());
        waitFor(() -> grid(apl).getAdapter() != null);
        assertEquals("ALTERNATE PRODUCTS", text(apl, R.id.toolbarTitle));
        // Two alternatives are offered, in this order.
        assertEquals(2, grid(apl).getAdapter().getCount());
        assertEquals("Mangoes", title(apl, 0));
        assertEquals("Blueberries 125 G", title(apl, 1));
    }

    @Test
    public void addToCartFromDetails() throws Exception {
        // Cart adds need a signed-in user.
        signIn();
        ProductListing pl = category(0);
        open(pl, "Bananas");
        tap(R.id.imPlus, 1);
        tap(R.id.btAddCart, 1);
        waitFor(() -> "Saved item to cart".equals(snackbar(pl)));
        // A successful add sets the showCart flag to 1.
        assertEquals("1", Utils.getSharedPreference(ctx, "showCart"));
        pl.findViewById(R.id.btToolbar).performClick();
        // The toolbar button starts CartActivity from the listing.
        CartActivity cart = start(CartActivity.class, shadowOf(pl).getNextStartedActivity());
        ListView lines = cart.findViewById(R.id.listView);
        waitFor(() -> lines.getAdapter() != null);
        // The cart then holds the single bananas line.
        assertEquals(1, lines.getAdapter().getCount());
    }

    @Test
    public void guestIsAskedToLogin() {
        ProductListing pl = category(0);
        // This clicks a child of the grid itself rather than a view built by row.
        grid(pl).getChildAt(0).findViewById(R.id.imFav).performClick();
        // A guest's favourite tap shows a login prompt instead.
        waitFor(() -> "Please login!".equals(snackbar(pl)));
        letSnackbarsTimeOut();
        Dialog d = open(pl, "Bananas");
        tap(R.id.btAddCart, 1);
        // The dialog's prompt appears in the dialog's own window, so its decor view is searched.
        waitFor(() -> "Please login!".equals(snackbarIn(d.getWindow().getDecorView())));
        // A guest's add sets no showCart flag.
        assertNull(Utils.getSharedPreference(ctx, "showCart"));
    }

    @Test
    public void customItemChecksNameAndQuantity() throws Exception {
        signIn();
        ProductListing pl = category(0);
        type(pl, "camel milk");
        // No match for camel milk; the snackbar offers an action.
        waitFor(() -> "No product found".equals(snackbar(pl)));
        // The action opens the dialog for a custom item.
        pl.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        letSnackbarsTimeOut();
        Dialog custom = dialog();
        tap(R.id.btAddCart, 1);
        // The name is checked first, so an empty form reports the name.
        assertEquals("Enter a valid name", toast());
        ((EditText) custom.findViewById(R.id.etName)).setText("Camel milk");
        tap(R.id.btAddCart, 1);
        // With a name but no quantity, the quantity is reported.
        assertEquals("Enter quantity", toast());
        ((EditText) custom.findViewById(R.id.etQty)).setText("2");
        tap(R.id.btAddCart, 1);
        // With both filled in, the custom item is saved to the cart.
        waitFor(() -> "Saved item to cart".equals(snackbar(pl)));
    }

    @Test
    public void favouriteToggleIsKept() throws Exception {
        signIn();
        ProductListing pl = category(0);
        row(pl, indexOf(pl, "Bananas")).findViewById(R.id.imFav).performClick();
        // The snackbar confirms that the favourite was added.
        waitFor(() -> "Added to favourites".equals(snackbar(pl)));
        FavoriteListing fl = start(FavoriteListing.class);
        waitFor(() -> grid(fl).getAdapter() != null);
        // Two favourites: one more than the single one favouritesListAndRemove sees, with Bananas
        // among them.
        assertEquals(2, grid(fl).getAdapter().getCount());
        indexOf(fl, "Bananas");
    }

    @Test
    public void favouriteFromTheProductSheetCanBeUndone() throws Exception {
        signIn();
        ProductListing pl = category(0);
        Dialog sheet = open(pl, "Bananas");
        // The heart in the details sheet toggles the favourite, just as the row's heart does.
        sheet.findViewById(R.id.imFav).performClick();
        waitFor(() -> "Added to favourites".equals(snackbar(pl)));
        letSnackbarsTimeOut();
        sheet.findViewById(R.id.imFav).performClick();
        waitFor(() -> "Removed from favourites".equals(snackbar(pl)));
        // The server's favourites, fetched with the stored user's token, no longer include
        // Bananas.
        assertFalse(CartTest.call(Constants.GET_FAVORITE).contains("Bananas"));
    }

    @Test
    public void favouriteInASubcategoryKeepsItsList() throws Exception {
        signIn();
        ProductListing pl = category(0);
        ((LinearLayout) pl.findViewById(R.id.llSubcategory)).getChildAt(2).performClick();
        waitFor(() -> grid(pl).getAdapter() != null && grid(pl).getAdapter().getCount() == 5);
        row(pl, indexOf(pl, "Tomatoes")).findViewById(R.id.imFav).performClick();
        // The wait also needs the latest dialog to have closed, so the reload triggered by the tap
        // has finished before counting.
        waitFor(() -> "Added to favourites".equals(snackbar(pl)) && !dialog().isShowing());
        // The grid still holds the five vegetables, not the whole category.
        assertEquals(5, grid(pl).getAdapter().getCount());
    }

    @Test
    public void favouritesListAndRemove() throws Exception {
        signIn();
        FavoriteListing fl = start(FavoriteListing.class);
        waitFor(() -> grid(fl).getAdapter() != null);
        // This user starts with one favourite, Mangoes.
        assertEquals(1, grid(fl).getAdapter().getCount());
        assertEquals("Mangoes", title(fl, 0));
        Object before = grid(fl).getAdapter();
        row(fl, 0).findViewById(R.id.imFav).performClick();
        // Removing it reloads the grid with a new adapter.
        waitFor(() -> grid(fl).getAdapter() != before);
        assertEquals("Removed from favourites", snackbar(fl));
        // The new list is empty.
        assertEquals(0, grid(fl).getAdapter().getCount());
    }

    @Test
    public void outOfStockProductFromNotificationIsRefused() throws Exception {
        signIn();
        NotificationVO vo = new NotificationVO();
        // The notification names store 2 and product 208, so its details open on arrival.
        vo.setGrocery("2");
        vo.setProduct("208");
        start(ProductListing.class, new Intent(ctx, ProductListing.class)
                .putExtra("store", store("2", "Corner Mart")).putExtra("notification", vo));
        // Waits for a dialog that has an add button, which is the details dialog.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.btAddCart) != null);
        assertEquals("GREEN TEA 25 BAGS", dialogText(R.id.tvTitle));
        tap(R.id.btAddCart, 1);
        // Adding an out-of-stock product is refused with a toast.
        assertEquals("Out of stock", toast());
    }

    @Test
    public void notificationProductOpensOnce() {
        NotificationVO vo = new NotificationVO();
        vo.setGrocery("2");
        vo.setProduct("202");
        ProductListing pl = start(ProductListing.class, new Intent(ctx, ProductListing.class)
                .putExtra("store", store("2", "Corner Mart")).putExtra("notification", vo));
        // The notification's product opens in a ProductDetailsDialog.
        waitFor(() -> dialog() instanceof ProductDetailsDialog);
        dialog().dismiss();
        // Selecting position 9 loads the second page, which brings the count to eleven.
        grid(pl).setSelection(9);
        // The wait also needs every progress dialog to be closed, so the page reply has been
        // handled.
        waitFor(() -> grid(pl).getAdapter().getCount() == 11 && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof TCustomProgressDailogue && d.isShowing()));
        // Loading more pages must not reopen the notification's product: only one details dialog
        // was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProductDetailsDialog).count());
    }
}
