package com.galtatra.GaltaTraConsumer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.activities.LandingActivity;
import com.galtatra.GaltaTraConsumer.activities.ProductListActivity;
import com.galtatra.GaltaTraConsumer.activities.ReferralActivity;
import com.galtatra.GaltaTraConsumer.activities.RetailerListActivity;
import com.galtatra.GaltaTraConsumer.fragments.InboxFragment;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-10: landing, product list, product details, choosing retailers and asking them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest extends AppTestBase {

    /** Lays a view out at a phone's size, as a frame would. */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The names that a list's rows show under the given id. */
    private static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    private static ProductModel category(String id, String name) {
        ProductModel category = new ProductModel();
        category.setProductId(id);
        category.setProductName(name);
        category.setProductTypeName(name);
        category.setProductType("sub_category");
        return category;
    }

    /** Opens a category's product list (as the landing screen does) and waits for its first answer. */
    private static ProductListActivity productList(Activity from, String id, String name) {
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class,
                ProductListActivity.getIntent(from, category(id, name))).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void landingListsCategoriesAndItsDrawerItemsWork() {
        LandingActivity landing = signIn();
        ListView categories = (ListView) landing.findViewById(R.id.lv_categories);
        layout(categories);
        assertEquals(Arrays.asList("Mobiles", "Televisions", "Tailoring"), rowTexts(categories, android.R.id.text1));
        shadowOf(categories).performItemClick(1);
        Intent open = shadowOf(landing).getNextStartedActivity();
        assertStarted(ProductListActivity.class, open);
        ProductModel category = open.getParcelableExtra(ProductListActivity.PRODUCT);
        assertEquals("2", category.getProductId());
        assertEquals("sub_category", category.getProductType());

        DrawerLayout drawer = (DrawerLayout) landing.findViewById(R.id.drawer_layout);
        shadowOf(landing).clickMenuItem(android.R.id.home);
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        click(landing, R.id.tv_nav_inbox);
        assertTrue(landing.getFragmentManager().findFragmentById(R.id.container) instanceof InboxFragment);
        assertEquals(View.GONE, categories.getVisibility());
        click(landing, R.id.tv_nav_categories);
        assertEquals(View.VISIBLE, categories.getVisibility());
        click(landing, R.id.tv_nav_referral);
        assertStarted(ReferralActivity.class, shadowOf(landing).getNextStartedActivity());

        landing.onBackPressed();
        assertEquals(landing.getString(R.string.exit_confirmation), dialogMessage());
    }

    /** Runs the main looper, letting time pass (Volley delivers images after a delay), until the condition holds. */
    private static void waitPassing(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void productListExplore() {
        LandingActivity landing = signIn();
        ProductListActivity activity = productList(landing, "1", "Mobiles");
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Galaxy A15", text(row, R.id.txt_productName));
        assertEquals("13999Rs", text(row, R.id.txt_productPrice));
        assertEquals("3Sellers.", text(row, R.id.txt_sellerCount));
        assertEquals("Samsung", text(row, R.id.txt_productBrand));
        android.widget.ImageView thumb = (android.widget.ImageView) row.findViewById(R.id.productThumbImage);
        waitPassing(() -> thumb.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        list.setSelection(9);
        layout(list);
        waitFor(() -> list.getAdapter().getCount() == 14);
        System.out.println("after page 1: " + rowTexts(list, R.id.txt_productName));

        EditText search = (EditText) activity.findViewById(R.id.edtText_search);
        search.setText("galaxy");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("search: " + rowTexts(list, R.id.txt_productName));
        click(activity, R.id.back_icon);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("back: " + rowTexts(list, R.id.txt_productName));

        click(activity, R.id.filter_layout);
        RecyclerView brands = (RecyclerView) activity.findViewById(R.id.recycler_view_filter_brand);
        waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getItemCount() == 3);
        layout(brands);
        System.out.println("rv children " + brands.getChildCount() + " att " + brands.isAttachedToWindow() + " w " + brands.getWidth() + " lm " + brands.getLayoutManager() + " vis " + activity.findViewById(R.id.filterBrandList_layout).getVisibility() + " lr " + brands.isLayoutRequested()+ " " + brands.isLayoutSuppressed());
        brands.findViewHolderForAdapterPosition(0).itemView.performClick();
        brands.findViewHolderForAdapterPosition(2).itemView.performClick();
        System.out.println("count: " + text(activity.getWindow().getDecorView(), R.id.txt_selectedBrandCount));
        click(activity, R.id.btn_brandSelectionDone);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("filtered: " + rowTexts(list, R.id.txt_productBrand));
        click(activity, R.id.filter_layout);
        click(activity, R.id.btn_brandSelectionClear);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("cleared: " + rowTexts(list, R.id.txt_productBrand));
        click(activity, R.id.filter_layout);
        click(activity, R.id.btn_brandSelectionDone);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        list.getAdapter().getView(1, null, list).findViewById(R.id.productListing_root).performClick();
        activity.getFragmentManager().executePendingTransactions();
        Fragment details = activity.getFragmentManager().findFragmentById(R.id.container);
        System.out.println("fragment: " + details);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        View v = details.getView();
        System.out.println(text(v, R.id.txt_productName) + "|" + text(v, R.id.txt_productBrand) + "|" + text(v, R.id.txt_productPrice) + "|" + text(v, R.id.txt_sellerCount));
        ListView spec = (ListView) v.findViewById(R.id.productDetailsSpecification);
        System.out.println("spec: " + rowTexts(spec, R.id.txt_productSpecificationName));
        System.out.println("pages: " + ((android.support.v4.view.ViewPager) v.findViewById(R.id.view_pager)).getAdapter().getCount());
        v.findViewById(R.id.btn_retailer).performClick();
        Intent retailers = nextStarted(activity);
        ProductModel product = retailers.getParcelableExtra("product");
        for (RetailerModel r : product.getRetailerModels()) System.out.println("retailer " + r.getId() + " " + r.getShopName());

        ProductListActivity empty = productList(landing, "3", "Tailoring");
        Intent fallback = nextStarted(empty);
        System.out.println("fallback: " + fallback + " empty view " + empty.findViewById(R.id.emptyList).getVisibility());
    }
}
