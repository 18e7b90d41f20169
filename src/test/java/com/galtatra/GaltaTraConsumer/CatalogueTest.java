/*
 * Robolectric tests for the catalogue screens. Each test signs in a fresh user, then drives the
 * landing list and drawer, the product list with its search, paging and brand filter, the details
 * fragment, the retailer list and the question screen against StandInServer. The tests read what
 * each adapter draws and which intent each step starts. Some tests point server.url at a port with
 * nothing listening, or at a socket that never answers, to reach the failure paths, and restore
 * the shared address in finally blocks. The private helpers lay views out at a fixed size so lists
 * and pagers create their child views, and wait on the main looper for answers and images.
 */
package com.galtatra.GaltaTraConsumer;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.activities.LandingActivity;
import com.galtatra.GaltaTraConsumer.activities.ProductListActivity;
import com.galtatra.GaltaTraConsumer.activities.QAActivity;
import com.galtatra.GaltaTraConsumer.activities.ReferralActivity;
import com.galtatra.GaltaTraConsumer.activities.RetailerListActivity;
import com.galtatra.GaltaTraConsumer.fragments.InboxFragment;
import com.galtatra.GaltaTraConsumer.fragments.ProductDetailsFragment;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Landing, product list, product details, choosing retailers and asking them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppTestBase {

    /** Lays a view out at a phone's size, as a frame would. */
    private static void layout(View view) {
        // Views have no size until laid out, so without this getChildAt and
        // findViewHolderForAdapterPosition find no children. 480 by 800 pixels gives lists room
        // for their first rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What the list's rows show under the id, as its adapter draws them. */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for each row with no recycled view, so every row is built even when
            // the list shows only some of them.
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    /** Lets time pass on the main looper (Volley hands images over after a delay) until the condition holds. */
    private static void waitPassing(BooleanSupplier condition) {
        waitFor(() -> {
            // idleFor moves the looper clock forward 50 ms on each try, so delayed posts come due.
            // A plain idle would run only what is due now.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Waits until the screen's last request is answered (its progress dialog is gone). */
    private static void answered() {
        // The caller must already have shown a dialog, because the latest dialog is read without a
        // null check; this waits until it is dismissed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void slide(DrawerLayout drawer, boolean open) {
        // Steps the drawer animation in 16 ms frames, calling computeScroll as a drawn frame
        // would. It stops after 200 frames so the assertion reports a drawer that never reaches
        // the wanted state.
        for (int i = 0; i < 200 && drawer.isDrawerOpen(Gravity.START) != open; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertEquals(open, drawer.isDrawerOpen(Gravity.START));
    }

    /** Opens a category's product list as the landing screen does, and waits for its first page. */
    private static ProductListActivity productList(Activity from, String id, String name) {
        ProductListActivity activity = openProductList(from, id, name).get();
        answered();
        return activity;
    }

    private static ActivityController<ProductListActivity> openProductList(Activity from, String id, String name) {
        ProductModel category = new ProductModel();
        category.setProductId(id);
        category.setProductName(name);
        category.setProductTypeName(name);
        // The type sub_category makes the screen list the category's products. The last test shows
        // that the type product opens details at once instead.
        category.setProductType("sub_category");
        return Robolectric.buildActivity(ProductListActivity.class, ProductListActivity.getIntent(from, category)).setup();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row and laying out again moves the list to its end, which is how the
        // tests reach the paging point.
        list.setSelection(list.getAdapter().getCount() - 1);
        layout(list);
    }

    private static void search(Activity activity, String text) {
        EditText search = (EditText) activity.findViewById(R.id.edtText_search);
        search.setText(text);
        // After setting the text, the test sends the keyboard's Done action, which starts the
        // search.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        answered();
    }

    private static void tapBrand(RecyclerView brands, int position) {
        layout(brands);
        // The view holder exists only after layout, which is why layout runs first.
        brands.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<String> ids(List<RetailerModel> retailers) {
        List<String> ids = new ArrayList<>();
        for (RetailerModel retailer : retailers) {
            ids.add(retailer.getId());
        }
        return ids;
    }

    /** Product 101 with its retailers, as the details screen hands it to the retailer list. */
    private static RetailerListActivity retailersOfGalaxyA15(Activity from) {
        ProductModel product = new ProductModel();
        product.setProductId("101");
        product.setProductName("Galaxy A15");
        product.setProductTypeName("Mobiles");
        product.setProductType("product");
        List<RetailerModel> retailers = new ArrayList<>();
        // Retailer ids 201, 202 and 204 match the ids that the details screen hands over for
        // product 101.
        for (String[] r : new String[][]{{"201", "Metro Mobiles"}, {"202", "City Electronics"}, {"204", "Super Bazaar"}}) {
            RetailerModel retailer = new RetailerModel();
            retailer.setId(r[0]);
            retailer.setShopName(r[1]);
            retailers.add(retailer);
        }
        product.setRetailerModels(retailers);
        RetailerListActivity activity = Robolectric.buildActivity(RetailerListActivity.class,
                RetailerListActivity.getIntent(from, product)).setup().get();
        layout(activity.findViewById(R.id.lv_retailers));
        return activity;
    }

    @Test
    public void landingListsCategoriesAndItsDrawerItemsWork() {
        LandingActivity landing = signIn();
        ListView categories = (ListView) landing.findViewById(R.id.lv_categories);
        // The landing list is expected to show the server's three categories in this order.
        assertEquals(Arrays.asList("Mobiles", "Televisions", "Tailoring"), rows(categories, android.R.id.text1));
        layout(categories);
        // Clicking position 1 should start the product list for the second category, id 2, typed
        // sub_category.
        shadowOf(categories).performItemClick(1);
        Intent open = shadowOf(landing).getNextStartedActivity();
        assertStarted(ProductListActivity.class, open);
        ProductModel category = open.getParcelableExtra(ProductListActivity.PRODUCT);
        assertEquals("2", category.getProductId());
        assertEquals("Televisions", category.getProductName());
        assertEquals("sub_category", category.getProductType());

        DrawerLayout drawer = (DrawerLayout) landing.findViewById(R.id.drawer_layout);
        // The home button opens the drawer, and slide runs the animation until it is fully open.
        shadowOf(landing).clickMenuItem(android.R.id.home);
        slide(drawer, true);
        click(landing, R.id.tv_nav_inbox);
        // Inbox puts a fragment in the container and hides the category list.
        assertTrue(landing.getFragmentManager().findFragmentById(R.id.container) instanceof InboxFragment);
        assertEquals(View.GONE, categories.getVisibility());
        slide(drawer, false);
        click(landing, R.id.tv_nav_categories);
        assertEquals(View.VISIBLE, categories.getVisibility());
        // Going back to categories removes the fragment and shows the list again.
        assertNull(landing.getFragmentManager().findFragmentById(R.id.container));
        click(landing, R.id.tv_nav_referral);
        assertStarted(ReferralActivity.class, shadowOf(landing).getNextStartedActivity());

        // Back is expected to show the exit confirmation, whose positive button finishes the
        // landing activity.
        landing.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(landing.getString(R.string.exit_confirmation), text(exit.getWindow().getDecorView(), android.R.id.message));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void productListShowsAPageSearchesAndFiltersByBrand() {
        ProductListActivity activity = productList(signIn(), "1", "Mobiles");
        ListView list = (ListView) activity.findViewById(R.id.list);
        // A first page holds ten rows.
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Galaxy A15", text(row, R.id.txt_productName));
        // The row draws price and seller count with their suffixes attached, so 13999 appears as
        // 13999Rs.
        assertEquals("13999Rs", text(row, R.id.txt_productPrice));
        assertEquals("3Sellers.", text(row, R.id.txt_sellerCount));
        assertEquals("Samsung", text(row, R.id.txt_productBrand));
        ImageView thumb = (ImageView) row.findViewById(R.id.productThumbImage);
        // The thumbnail is loaded in the background; the wait passes once a bitmap replaces
        // whatever was shown before.
        waitPassing(() -> thumb.getDrawable() instanceof BitmapDrawable);

        // Search text in upper case is expected to match the names regardless of case, giving five
        // results in this order.
        search(activity, "GALAXY");
        assertEquals(Arrays.asList("Galaxy A15", "Galaxy A25", "Galaxy M14", "Galaxy S23", "Galaxy Z Flip5"),
                rows(list, R.id.txt_productName));
        // The back icon clears the search and reloads the ten-row first page.
        click(activity, R.id.back_icon);
        answered();
        assertEquals(10, list.getAdapter().getCount());

        click(activity, R.id.filter_layout);
        RecyclerView brands = (RecyclerView) activity.findViewById(R.id.recycler_view_filter_brand);
        // The brand panel's adapter appears only once the brand request has been made, so the test
        // waits for it before reading rows.
        waitFor(() -> brands.getAdapter() != null);
        answered();
        layout(brands);
        List<String> brandNames = new ArrayList<>();
        for (int i = 0; i < brands.getChildCount(); i++) {
            brandNames.add(text(brands.getChildAt(i), R.id.tv_brand_name));
        }
        assertEquals(Arrays.asList("Samsung", "Xiaomi", "Nokia"), brandNames);
        // Choosing the second brand and pressing Done narrows the list to that brand's five
        // products.
        tapBrand(brands, 1);
        click(activity, R.id.btn_brandSelectionDone);
        answered();
        assertEquals(Arrays.asList("Redmi Note 13", "Redmi 13C", "Xiaomi 14", "Poco X6", "Redmi A3"),
                rows(list, R.id.txt_productName));

        click(activity, R.id.filter_layout);
        // Clear drops the choice, reloads the unfiltered page and hides the panel.
        click(activity, R.id.btn_brandSelectionClear);
        answered();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.filterBrandList_layout).getVisibility());
        click(activity, R.id.filter_layout);
        // Done with no brand chosen shows a toast and leaves the panel open.
        click(activity, R.id.btn_brandSelectionDone);
        assertEquals("Please select a brand", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filterBrandList_layout).getVisibility());

        // The list's own item click (keys, accessibility) opens a product too, the first one included.
        shadowOf(list).performItemClick(0);
        // Fragment transactions are committed later, so pending ones are run before the container
        // is inspected.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof ProductDetailsFragment);
        answered();
    }

    @Test
    public void productDetailsShowTheProductAndOpenItsRetailers() {
        ProductListActivity activity = productList(signIn(), "1", "Mobiles");
        ListView list = (ListView) activity.findViewById(R.id.list);
        layout(list);
        // Clicking the first laid-out row opens the details fragment for that product.
        list.getChildAt(0).performClick();
        activity.getFragmentManager().executePendingTransactions();
        Fragment details = activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(details instanceof ProductDetailsFragment);
        answered();
        View view = details.getView();
        assertEquals("Galaxy A15", text(view, R.id.txt_productName));
        assertEquals("Samsung", text(view, R.id.txt_productBrand));
        // The details screen formats the price as a decimal with a label, unlike the list row's
        // 13999Rs.
        assertEquals("Price: 13999.0 Rs", text(view, R.id.txt_productPrice));
        assertEquals("3 Sellers", text(view, R.id.txt_sellerCount));
        ListView specs = (ListView) view.findViewById(R.id.productDetailsSpecification);
        assertEquals(Arrays.asList("Display", "Size", "Type", "Battery", "Capacity", "Charging"),
                rows(specs, R.id.txt_productSpecificationName));
        // Row 1 holds the second specification entry, and its detail column holds the value 6.5
        // inch.
        assertEquals("6.5 inch", text(specs.getAdapter().getView(1, null, specs), R.id.txt_productSpecificationDetaisl));

        ViewPager pager = (ViewPager) view.findViewById(R.id.view_pager);
        // Two images give two pager pages. Laying out the pager makes it create page 0, so its
        // image view exists.
        assertEquals(2, pager.getAdapter().getCount());
        layout(pager);
        ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.productDetailsImage);
        waitPassing(() -> image.getDrawable() instanceof BitmapDrawable);

        // The retailer button hands the product, typed product, with its three retailer ids to the
        // retailer list.
        click(activity, R.id.btn_retailer);
        Intent retailers = nextStarted(activity);
        assertStarted(RetailerListActivity.class, retailers);
        ProductModel product = retailers.getParcelableExtra(RetailerListActivity.PRODUCT);
        assertEquals("101", product.getProductId());
        assertEquals("product", product.getProductType());
        assertEquals(Arrays.asList("201", "202", "204"), ids(product.getRetailerModels()));
    }

    @Test
    public void retailerListHandsTheChosenRetailersToTheQuestion() {
        RetailerListActivity activity = retailersOfGalaxyA15(signIn());
        ListView list = (ListView) activity.findViewById(R.id.lv_retailers);
        assertEquals(Arrays.asList("Metro Mobiles", "City Electronics", "Super Bazaar"), rows(list, R.id.tv_shop_name));
        assertTrue(list.getChildAt(0).findViewById(R.id.cb_retailer) instanceof CheckBox);
        click(activity, R.id.btn_ask_retailers);
        // Asking with no retailer chosen shows the select-retailer dialog and starts nothing.
        assertEquals(activity.getString(R.string.select_retailer), dialogMessage());

        // Clicking the second row chooses it. The chosen ids are checked in the application's
        // retailer list, not in the intent.
        list.getChildAt(1).performClick();
        click(activity, R.id.btn_ask_retailers);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertStarted(QAActivity.class, ask);
        assertEquals("101", ((ProductModel) ask.getParcelableExtra(QAActivity.PRODUCT)).getProductId());
        assertEquals(Arrays.asList("202"), ids(GaltaTraApplication.getInstance().getRetailerList()));
    }

    @Test
    public void askingFromAProductStartsADiscussionWithTheChosenRetailers() {
        LandingActivity landing = signIn();
        // The signed-in phone is read from preferences so the server's discussions for this user
        // can be looked up afterwards.
        String phone = Utils.getPersistenceData(landing, "registered_phone_preference");
        RetailerListActivity retailers = retailersOfGalaxyA15(landing);
        ListView list = (ListView) retailers.findViewById(R.id.lv_retailers);
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        click(retailers, R.id.btn_ask_retailers);
        QAActivity ask = Robolectric.buildActivity(QAActivity.class, shadowOf(retailers).getNextStartedActivity()).setup().get();
        // Buy now belongs to a thread from the inbox; a new question has none.
        assertEquals(View.GONE, ask.findViewById(R.id.btn_buyNow).getVisibility());

        // Sending an empty message shows the enter-text dialog.
        click(ask, R.id.btn_send_chat);
        assertEquals(ask.getString(R.string.enter_text), dialogMessage());
        click(ask, R.id.btn_faq);
        Dialog faq = ShadowDialog.getLatestDialog();
        ListView entries = (ListView) faq.findViewById(R.id.lv_faq);
        layout(entries);
        // Picking the third FAQ entry copies its text into the message box and closes the FAQ
        // dialog.
        shadowOf(entries).performItemClick(2);
        assertEquals("Check Product Availability", ((EditText) ask.findViewById(R.id.edt_chat_content)).getText().toString());
        assertTrue(!faq.isShowing());

        // A successful send returns to landing with the FROM extra. The server should then hold
        // one discussion with this topic, the product and the two chosen retailers.
        click(ask, R.id.btn_send_chat);
        Intent inbox = nextStarted(ask);
        assertStarted(LandingActivity.class, inbox);
        assertTrue(inbox.hasExtra(LandingActivity.FROM));
        List<Map<String, Object>> discussions = server.discussionsOf(phone);
        assertEquals(1, discussions.size());
        Map<String, Object> discussion = discussions.get(0);
        assertEquals("Check Product Availability", discussion.get("topic"));
        assertEquals("101", discussion.get("productId"));
        assertEquals("product", discussion.get("type"));
        assertEquals(Arrays.asList("201", "204"), discussion.get("retailerIds"));
    }

    @Test
    public void pagingLoadsEachPageOnceAndStopsAtTheLast() {
        LandingActivity landing = signIn();
        // A short list (3 products, all in view) never pages.
        ListView tvs = (ListView) productList(landing, "2", "Televisions").findViewById(R.id.list);
        // Scrolling to the end twice, with the answer awaited in between, must leave three rows
        // and show no toast.
        scrollToEnd(tvs);
        answered();
        scrollToEnd(tvs);
        assertEquals(3, tvs.getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        ProductListActivity mobiles = productList(landing, "1", "Mobiles");
        ListView list = (ListView) mobiles.findViewById(R.id.list);
        scrollToEnd(list);
        // The first scroll on the fourteen-product category should add the four products of the
        // second page.
        waitFor(() -> list.getAdapter().getCount() == 14);
        // Up to three further scrolls should bring the no-more toast; the loop stops as soon as a
        // toast appears.
        for (int i = 0; i < 3 && ShadowToast.getTextOfLatestToast() == null; i++) {
            scrollToEnd(list);
            answered();
        }
        assertEquals("No more product available", ShadowToast.getTextOfLatestToast());
        List<String> names = rows(list, R.id.txt_productName);
        assertEquals(14, names.size());
        // No name appears twice, so no page was added twice.
        assertEquals(14, new HashSet<>(names).size());

        // Found products page through the search, not through the full list.
        search(mobiles, "o");
        // Searching for "o" finds seven products. Further scrolls must page within the search and
        // leave the same seven in order.
        assertEquals(7, list.getAdapter().getCount());
        scrollToEnd(list);
        answered();
        scrollToEnd(list);
        answered();
        assertEquals(Arrays.asList("Redmi Note 13", "Xiaomi 14", "Poco X6", "Nokia G42", "Nokia C32", "Nokia 105", "Nokia X30"),
                rows(list, R.id.txt_productName));
    }

    @Test
    public void brandFilterSendsEveryChosenBrandAndOnlyThose() throws Exception {
        ProductListActivity activity = productList(signIn(), "1", "Mobiles");
        ListView list = (ListView) activity.findViewById(R.id.list);
        RecyclerView brands = (RecyclerView) activity.findViewById(R.id.recycler_view_filter_brand);
        // With the server out of reach the panel opens empty, and asks again next time.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            click(activity, R.id.filter_layout);
            waitFor(() -> brands.getAdapter() != null);
            answered();
            // A failed brand request leaves the panel with an empty adapter.
            assertEquals(0, brands.getAdapter().getItemCount());
        } finally {
            System.setProperty("server.url", server.url());
        }
        // With the real address restored, opening the panel again requests the brands anew.
        click(activity, R.id.filter_layout);
        answered();
        tapBrand(brands, 0);
        tapBrand(brands, 1);
        tapBrand(brands, 2);
        // Tapping positions 0, 1, 2 and then 1 again unticks the second brand, leaving two chosen.
        tapBrand(brands, 1);
        assertEquals("2 selected", text(activity.getWindow().getDecorView(), R.id.txt_selectedBrandCount));
        click(activity, R.id.btn_brandSelectionDone);
        answered();
        List<String> shown = rows(list, R.id.txt_productBrand);
        // Nine rows, showing only the two chosen brands.
        assertEquals(9, shown.size());
        assertEquals(new HashSet<>(Arrays.asList("Samsung", "Nokia")), new HashSet<>(shown));

        // Opened again, the panel keeps the choice.
        click(activity, R.id.filter_layout);
        layout(brands);
        // Reopened, the panel keeps the third brand ticked and the second unticked.
        assertTrue(((CheckBox) brands.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_brand)).isChecked());
        assertTrue(!((CheckBox) brands.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_brand)).isChecked());
    }

    @Test
    public void aCategoryWithoutProductsOpensItsRetailers() throws Exception {
        LandingActivity landing = signIn();
        // Closed while its request is held, the screen lets the failed answer go.
        try (ServerSocket held = new ServerSocket(0)) {
            System.setProperty("server.url", "http://127.0.0.1:" + held.getLocalPort());
            ActivityController<ProductListActivity> closed = openProductList(landing, "3", "Tailoring");
            // accept() returns once the screen's request connects, so the screen is destroyed
            // while that request is still open. Closing the socket then fails the request after
            // the screen is gone.
            Socket request = held.accept();
            closed.pause().stop().destroy();
            request.close();
            // Runs the looper for a full second so the failed answer has time to be delivered to
            // the destroyed screen.
            long end = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > end);
        } finally {
            System.setProperty("server.url", server.url());
        }

        // With the real address, the category with id 3 has no products, so the screen opens its
        // retailer list by itself and shows the empty view.
        ProductListActivity activity = productList(landing, "3", "Tailoring");
        Intent retailers = nextStarted(activity);
        assertStarted(RetailerListActivity.class, retailers);
        ProductModel category = retailers.getParcelableExtra(RetailerListActivity.PRODUCT);
        assertEquals("3", category.getProductId());
        assertEquals("sub_category", category.getProductType());
        // The intent carries the category's retailers, 203 and 204.
        assertEquals(Arrays.asList("203", "204"), ids(category.getRetailerModels()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyList).getVisibility());

        // The view-all-retailers button starts the retailer list again.
        click(activity, R.id.btn_viewAllrelatilers);
        assertStarted(RetailerListActivity.class, nextStarted(activity));
    }

    @Test
    public void retailerChoiceFollowsRowsAndBoxesInListOrder() {
        RetailerListActivity activity = retailersOfGalaxyA15(signIn());
        ListView list = (ListView) activity.findViewById(R.id.lv_retailers);
        // Clicks on rows 2, 0 and 0 leave row 2 ticked and row 0 unticked; then row 1's check box
        // is clicked directly.
        list.getChildAt(2).performClick();
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        layout(list);
        list.getChildAt(1).findViewById(R.id.cb_retailer).performClick();
        layout(list);
        // Clicking a row ticks its check box as well, as row 2 shows.
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.cb_retailer)).isChecked());
        click(activity, R.id.btn_ask_retailers);
        assertStarted(QAActivity.class, shadowOf(activity).getNextStartedActivity());
        // The chosen ids come out in list order, 202 before 204, even though 204 was chosen first.
        assertEquals(Arrays.asList("202", "204"), ids(GaltaTraApplication.getInstance().getRetailerList()));
    }

    @Test
    public void aProductModelOpensItsDetailsDirectly() {
        LandingActivity landing = signIn();
        ProductModel product = new ProductModel();
        product.setProductId("123");
        product.setProductName("LG 55UR7500");
        product.setProductType("product");
        // A model typed product makes ProductListActivity show the details fragment at once
        // instead of a list.
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class,
                ProductListActivity.getIntent(landing, product)).setup().get();
        Fragment details = activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(details instanceof ProductDetailsFragment);
        answered();
        // The fragment loads the product's details from the server by its id.
        assertEquals("LG", text(details.getView(), R.id.txt_productBrand));
    }
}
