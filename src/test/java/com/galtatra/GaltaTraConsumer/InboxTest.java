/*
 * Drives the consumer app's inbox, discussion thread, referral screen and chat-board task end to
 * end under Robolectric. Tests seed discussions and retailer replies over HTTP to the server, then
 * check laid-out rows, started intents and what the server recorded. Each test signs in first,
 * because postAsUser reads its session cookie from the application's LoginModel. The helpers at
 * the bottom turn screens into plain values: shown waits for an expected adapter count and lays
 * the list out so view holders exist, titles and chat read text from those holders, and messages
 * reads the server's stored messages for the signed-in phone.
 */
package com.galtatra.GaltaTraConsumer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.activities.LandingActivity;
import com.galtatra.GaltaTraConsumer.activities.ProductListActivity;
import com.galtatra.GaltaTraConsumer.activities.QAActivity;
import com.galtatra.GaltaTraConsumer.activities.ReferralActivity;
import com.galtatra.GaltaTraConsumer.listener.ChatBoardListener;
import com.galtatra.GaltaTraConsumer.listener.InboxListener;
import com.galtatra.GaltaTraConsumer.managers.DataBaseManager;
import com.galtatra.GaltaTraConsumer.models.ChatBoardModel;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.QAModel;
import com.galtatra.GaltaTraConsumer.task.CreateDiscussionTask;
import com.galtatra.GaltaTraConsumer.task.InboxTask;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inbox, thread, referral code and chat-board discussion against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest extends AppTestBase {

    // ---- inbox ----
    @Test
    public void inboxListsDiscussionsNewestFirstFiltersExpandsAndOpensTheProduct() {
        LandingActivity landing = signIn();
        // The sub_category discussion is created second, so with newest first it is row 0
        // ("Tailoring") and product 101 is row 1.
        discuss("Is it waterproof?", 101, "product", "201,202");
        discuss("Blouse stitching", 3, "sub_category", "203");

        RecyclerView list = openInbox(landing, 2);
        assertEquals(Arrays.asList("Tailoring", "Galaxy A15"), titles(list));
        View product = row(list, 1);
        // An unread discussion has a bold title, and it gets one child row for each retailer id in
        // "201,202".
        assertTrue(bold(product, R.id.tv_item_title));
        ViewGroup children = product.findViewById(R.id.ll_child);
        assertEquals(2, children.getChildCount());
        assertEquals("Metro Mobiles", text(children.getChildAt(0), R.id.tv_retailer_name));
        // The second retailer's child shows a count of 1 and a bold name.
        assertEquals("1", text(children.getChildAt(1), R.id.tv_msg_count));
        assertTrue(bold(children.getChildAt(1), R.id.tv_retailer_name));
        // The category row hides its product link; the product row keeps it, and that link is
        // tapped further down.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_item_description).getVisibility());

        // A header click toggles the children's visibility, so a second click hides them again.
        product.findViewById(R.id.rl_header).performClick();
        assertEquals(View.VISIBLE, children.getVisibility());
        product.findViewById(R.id.rl_header).performClick();
        assertEquals(View.GONE, children.getVisibility());

        // "city" matches the product discussion on something other than its title; an empty search
        // restores both rows.
        type(landing, R.id.edtText_search, "city");
        assertEquals(Arrays.asList("Galaxy A15"), titles(shown(landing, 1)));
        type(landing, R.id.edtText_search, "");
        // The list is fetched and laid out again because filtering rebinds the rows.
        list = shown(landing, 2);

        row(list, 1).findViewById(R.id.tv_item_description).performClick();
        Intent details = nextStarted(landing);
        assertStarted(ProductListActivity.class, details);
        // The product id and type arrive as strings even though discuss sent the id as a number.
        ProductModel model = details.getParcelableExtra(ProductListActivity.PRODUCT);
        assertEquals("101", model.getProductId());
        assertEquals("product", model.getProductType());
    }

    // ---- thread ----
    @Test
    public void threadShowsBothSidesTheNextReplyDialsAndPostsReplyAndBuyNow() {
        LandingActivity landing = signIn();
        // Keeps the new discussion's id so the retailer reply below targets this thread.
        String id = discuss("Price of Nokia 105?", 113, "product", "201");
        QAActivity thread = openThread(landing, 1, 0, 0);
        // Each chat row's content view shows the sender's name and the text joined by a colon.
        assertEquals(Arrays.asList("Asha:Price of Nokia 105?"), chat(thread));

        reply(id, 201, "Rs 1299 only");
        // The thread is reopened through the inbox so that it loads the reply posted after the
        // first opening.
        thread = openThread(landing, 1, 0, 0);
        RecyclerView rows = thread.findViewById(R.id.lv_chat_board);
        assertEquals(Arrays.asList("Asha:Price of Nokia 105?", "Metro Mobiles:Rs 1299 only"), chat(thread));
        // The user's own message sits on the left and the retailer's answer on the right, read
        // from the bubble's FrameLayout gravity.
        assertEquals(Gravity.LEFT, gravity(rows, 0));
        assertEquals(Gravity.RIGHT, gravity(rows, 1));

        // Tapping the phone number on the retailer's row starts a dial intent with a tel: URI
        // rather than placing a call.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_phone_number).performClick();
        Intent dial = nextStarted(thread);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9845000001", dial.getDataString());
        RecyclerView.Adapter adapter = rows.getAdapter();
        // A fresh holder is bound with the answer row, then bound again after that row's retailer
        // id is switched to 299. The id is restored before the assertion, so the application's
        // shared list matches the server again. The hidden phone view is the state left by the
        // bind that used 299.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(holder, 1);
        QAModel answer = GaltaTraApplication.getInstance().getQaModelList().get(1);
        answer.setRetailerId("299");
        adapter.onBindViewHolder(holder, 1);
        answer.setRetailerId("201");
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tv_phone_number).getVisibility());

        type(thread, R.id.edt_chat_content, "Any discount?");
        click(thread, R.id.btn_send_chat);
        // Sending returns to the inbox by starting LandingActivity, and the thread list gains the
        // new message.
        Intent inbox = nextStarted(thread);
        assertStarted(LandingActivity.class, inbox);
        assertEquals(Arrays.asList("Asha:Price of Nokia 105?", "Metro Mobiles:Rs 1299 only", "Asha:Any discount?"), chat(thread));
        // A landing screen built from the returned intent shows the discussion with 3 messages
        // counted for the retailer.
        RecyclerView list = shown(Robolectric.buildActivity(LandingActivity.class, inbox).setup().get(), 1);
        assertEquals("3", text(((ViewGroup) row(list, 0).findViewById(R.id.ll_child)).getChildAt(0), R.id.tv_msg_count));
        List<Map<String, Object>> messages = messages(landing, 0);
        assertEquals("Any discount?", messages.get(2).get("text"));
        // The server stored the text with buyNow false and linked it to the retailer's reply, the
        // message before it.
        assertEquals(false, messages.get(2).get("buyNow"));
        assertEquals(messages.get(1).get("id"), messages.get(2).get("sentPreviousId"));

        click(thread, R.id.btn_buyNow);
        // Buy now needs the confirmation dialog's positive button before it posts.
        confirm();
        assertStarted(LandingActivity.class, nextStarted(thread));
        messages = messages(landing, 0);
        assertEquals(4, messages.size());
        assertEquals("I want to buy.", messages.get(3).get("text"));
        assertEquals(true, messages.get(3).get("buyNow"));
        assertEquals("Asha:I want to buy.", chat(thread).get(3));
    }

    /** A thread restored without its caller or the application's rows (process recreated) reads and posts as from the inbox. */
    @Test
    public void threadRestoredWithoutItsCallerPostsToTheDiscussion() throws Exception {
        LandingActivity landing = signIn();
        discuss("Charger included?", 111, "product", "201");
        Intent intent = openThread(landing, 1, 0, 0).getIntent();
        // callingActivity is static, so it is cleared with a null target. Emptying the
        // application's QA list at the same time mimics a thread rebuilt after process death from
        // its saved intent alone.
        java.lang.reflect.Field caller = QAActivity.class.getDeclaredField("callingActivity");
        caller.setAccessible(true);
        caller.set(null, null);
        GaltaTraApplication.getInstance().setQaModelList(new ArrayList<QAModel>());
        QAActivity thread = Robolectric.buildActivity(QAActivity.class, intent).setup().get();
        type(thread, R.id.edt_chat_content, "And earphones?");
        click(thread, R.id.btn_send_chat);
        assertStarted(LandingActivity.class, nextStarted(thread));
        assertEquals(Arrays.asList("Asha:Charger included?", "Asha:And earphones?"), chat(thread));
        List<Map<String, Object>> messages = messages(landing, 0);
        // Even without the caller or the cached rows, the new message is chained to the first
        // message's id.
        assertEquals(messages.get(0).get("id"), messages.get(1).get("sentPreviousId"));
    }

    // ---- referral code ----
    @Test
    public void referralCodeFromTheDrawerIsAskedForConfirmedAndApplied() {
        ReferralActivity referral = openReferral(signIn());
        // An empty code shows the enter_referral_code message instead of the confirmation.
        click(referral, R.id.btn_send_code);
        assertEquals(referral.getString(R.string.enter_referral_code), dialogMessage());

        type(referral, R.id.edt_referral_code, "WELCOME10");
        click(referral, R.id.btn_send_code);
        confirm();
        // The activity finishes on its own after success, so the test waits on isFinishing rather
        // than on a dialog.
        waitFor(referral::isFinishing);
        assertEquals("Referral code has been applied successfully!", ShadowToast.getTextOfLatestToast());
        // The latest dialog shown during the request is already dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- chat board ----
    @Test
    public void chatBoardRowsArePostedAsADiscussion() {
        LandingActivity landing = signIn();
        ProductModel product = new ProductModel();
        product.setProductId("106");
        product.setProductType("product");
        product.setProductTypeName("Mobiles");
        // The task reads the application's chat-board list. The row flagged true carries the
        // question and product, and each row flagged false adds one retailer, giving retailerIds
        // 201 and 204.
        List<ChatBoardModel> rows = GaltaTraApplication.getInstance().getChatBoardModels();
        rows.add(new ChatBoardModel("Colours of Redmi Note 13?", true, product, null));
        rows.add(new ChatBoardModel("", false, product, retailer("201")));
        rows.add(new ChatBoardModel("", false, product, retailer("204")));
        // A one-element array lets the anonymous listener report success to the waiting lambda.
        final boolean[] sent = new boolean[1];
        new CreateDiscussionTask(landing, new ChatBoardListener() {
            public void onSendChatStart() { }
            public void onSendChatSuccess() { sent[0] = true; }
            // A failure throws with the server's message so the test stops instead of timing out.
            public void onSendChatFailure(ErrorModel errorModel) { throw new AssertionError(errorModel.getErrorMessage()); }
        }).sendChat();
        waitFor(() -> sent[0]);

        Map<String, Object> discussion = server.discussionsOf(phone(landing)).get(0);
        assertEquals("Colours of Redmi Note 13?", discussion.get("topic"));
        assertEquals("106", discussion.get("productId"));
        assertEquals("Mobiles", discussion.get("productSubCatName"));
        assertEquals(Arrays.asList("201", "204"), discussion.get("retailerIds"));
    }

    // ---- rules ----
    /** InboxTask: page 0 online, pages of 5 (limit 10 asks page 1), a page past the end undoes the step; limit > 5 reads the database. */
    @Test
    public void inboxPagesByFiveAndReadsTheDatabaseBeyondTheFirstPage() {
        LandingActivity landing = signIn();
        // Ten product discussions, 101 to 110, all sent to retailer 204, make exactly two pages of
        // five.
        for (int p = 101; p <= 110; p++) {
            discuss("Question " + p, p, "product", "204");
        }
        RecyclerView list = openInbox(landing, 5);
        // Page 0 shows products 110 down to 106, newest first.
        assertEquals(Arrays.asList("Redmi A3", "Poco X6", "Xiaomi 14", "Redmi 13C", "Redmi Note 13"), titles(list));
        View loadMore = landing.findViewById(R.id.fl_load_more);
        // The load-more view appears only after a delay, so the main looper is advanced 600 ms
        // first.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        loadMore.performClick();
        list = shown(landing, 10);
        // After one load more, the list holds 10 rows: index 5 is product 105 and index 9 is
        // product 101.
        assertEquals("Galaxy Z Flip5", titles(list).get(5));
        assertEquals("Galaxy A15", titles(list).get(9));

        loadMore.performClick();
        Object fragment = landing.getFragmentManager().findFragmentById(R.id.container);
        // A third page is empty, so the fragment's limit steps to 15 and back to 10, and the list
        // keeps its 10 rows.
        waitFor(() -> intField(fragment, "limit") == 10);
        assertEquals(10, list.getAdapter().getItemCount());

        discuss("Question 111", 111, "product", "204");
        // With 11 discussions on the server, limit 10 reads the local database, where the newest
        // is still "Question 110". Limit 5 goes online and sees "Question 111".
        assertEquals("Question 110", inboxTask(landing, 10).get(0).getDiscussionText());
        assertEquals("Question 111", inboxTask(landing, 5).get(0).getDiscussionText());
    }

    /** A tapped thread is stored as seen and stays so on the next (online) opening until its message count changes. */
    @Test
    public void threadSeenStateIsKeptUntilTheRetailerAnswers() {
        LandingActivity landing = signIn();
        String id = discuss("Screen guard available?", 104, "product", "201,204");
        // Opening retailer 201's thread marks that child seen and saves SEEN in the database. The
        // title stays bold while retailer 204 is still unread.
        openThread(landing, 1, 0, 0);
        RecyclerView list = shown(landing, 1);
        ViewGroup children = row(list, 0).findViewById(R.id.ll_child);
        assertFalse(bold(children.getChildAt(0), R.id.tv_retailer_name));
        assertTrue(bold(row(list, 0), R.id.tv_item_title));
        assertEquals(InboxTask.SEEN, new DataBaseManager(landing).getCTORMessageById(id, "201").getSeen());

        // A fresh online inbox keeps 201 unbold from the stored state and still shows 204 as new.
        list = openInbox(landing, 1);
        children = row(list, 0).findViewById(R.id.ll_child);
        assertFalse(bold(children.getChildAt(0), R.id.tv_retailer_name));
        assertTrue(bold(children.getChildAt(1), R.id.tv_retailer_name));
        row(list, 0).findViewById(R.id.rl_header).performClick();
        children.getChildAt(1).performClick();
        // Once every child has been opened, the discussion title loses its bold.
        assertFalse(bold(row(list, 0), R.id.tv_item_title));
        // Takes the thread intent that the tap started without building the activity.
        nextStarted(landing);

        // The reply raises 201's count to 2, which no longer matches the stored count, so 201
        // turns bold again while 204 stays seen.
        reply(id, 201, "Yes, tempered glass");
        list = openInbox(landing, 1);
        children = row(list, 0).findViewById(R.id.ll_child);
        assertTrue(bold(children.getChildAt(0), R.id.tv_retailer_name));
        assertEquals("2", text(children.getChildAt(0), R.id.tv_msg_count));
        assertFalse(bold(children.getChildAt(1), R.id.tv_retailer_name));
    }

    /** QATask reads the database when it holds the thread's count; load more widens by 5 until nothing is left. */
    @Test
    public void threadReadsTheDatabaseWhenCompleteAndLoadsOlderMessagesByFive() {
        LandingActivity landing = signIn();
        // The topic is m1, and eleven more user messages m2 to m12 give a thread of 12.
        String id = discuss("m1", 108, "product", "201");
        for (int m = 2; m <= 12; m++) {
            postAsUser("/v2/useroperation/createMessage.json", "{\"discussionid\":\"" + id
                    + "\",\"messageText\":\"m" + m + "\",\"touserID\":\"201\",\"previousMessageId\":\"\",\"buyNow\":\"false\"}");
        }
        QAActivity thread = openThread(landing, 1, 0, 0);
        // The first page holds the newest five messages, m8 to m12.
        assertEquals(Arrays.asList("Asha:m8", "Asha:m9", "Asha:m10", "Asha:m11", "Asha:m12"), chat(thread));
        scrollUp(thread);
        // Each scroll to the top loads five older messages: 10 rows starting at m3, then all 12
        // starting at m1.
        waitFor(() -> chat(thread).size() == 10);
        assertEquals("Asha:m3", chat(thread).get(0));
        scrollUp(thread);
        waitFor(() -> chat(thread).size() == 12);
        assertEquals("Asha:m1", chat(thread).get(0));
        scrollUp(thread);
        // The third scroll finds nothing older, so the count stays at 12 and the limit stays at 15
        // (5 + 5 + 5).
        assertEquals(12, chat(thread).size());
        assertEquals(15, intField(thread, "limit"));

        reply(id, 201, "late answer");
        // This landing list was loaded before the reply, so its message count still matches the
        // database.
        RecyclerView list = shown(landing, 1);
        ((ViewGroup) row(list, 0).findViewById(R.id.ll_child)).getChildAt(0).performClick();
        QAActivity stale = Robolectric.buildActivity(QAActivity.class, nextStarted(landing)).setup().get();
        // The thread opened from that list reads the database copy, whose fifth row is still m12
        // and which lacks the reply. Reopening through the inbox shows the reply.
        assertEquals("Asha:m12", chat(stale).get(4));
        assertTrue(chat(openThread(landing, 1, 0, 0)).contains("Metro Mobiles:late answer"));
    }

    @Test
    public void searchMatchesProductNameTopicOrShopNameIgnoringCase() {
        LandingActivity landing = signIn();
        discuss("Is it waterproof?", 101, "product", "201");
        discuss("Blouse stitching", 3, "sub_category", "203");
        discuss("Wall mount included?", 121, "product", "202");
        openInbox(landing, 3);
        // Each pair is a query and the one title it should leave: a product name in upper case, a
        // topic in lower case, and a two-word fragment.
        String[][] cases = {{"GALAXY", "Galaxy A15"}, {"blouse", "Tailoring"}, {"city elec", "Sony Bravia 55X80L"}};
        for (String[] c : cases) {
            type(landing, R.id.edtText_search, c[0]);
            assertEquals(Arrays.asList(c[1]), titles(shown(landing, 1)));
        }
        type(landing, R.id.edtText_search, "city elecx");
        // A query with no match, or one of only blanks, leaves all three rows rather than an empty
        // list.
        assertEquals(3, shown(landing, 3).getAdapter().getItemCount());
        type(landing, R.id.edtText_search, "   ");
        assertEquals(3, shown(landing, 3).getAdapter().getItemCount());
    }

    /** A row holder that showed a category discussion (no link) and is reused for a product shows the link again. */
    @Test
    public void viewProductLinkSurvivesRowRecycling() {
        LandingActivity landing = signIn();
        for (int p = 101; p <= 104; p++) {
            discuss("Question " + p, p, "product", "201");
        }
        discuss("Blouse stitching", 3, "sub_category", "203");
        // Row 0 is the category discussion (newest) and rows 1 to 4 are products.
        RecyclerView list = openInbox(landing, 5);
        // With the list only 100 px tall, few rows fit at once, so scrolling reuses the holder
        // that showed the category row.
        layout(list, 100);
        for (int p = 1; p < 5; p++) {
            list.scrollToPosition(p);
            layout(list, 100);
            assertEquals(View.VISIBLE, row(list, p).findViewById(R.id.tv_item_description).getVisibility());
        }
    }

    @Test
    public void unknownReferralCodeShowsTheServersError() {
        ReferralActivity referral = openReferral(signIn());
        type(referral, R.id.edt_referral_code, "NOSUCHCODE");
        click(referral, R.id.btn_send_code);
        confirm();
        // The server's error text is shown in a dialog, and the activity stays open.
        assertEquals("Invalid referral code", dialogMessage());
        assertFalse(referral.isFinishing());
    }

    // ---- helpers ----
    private static String discuss(String topic, long productId, String type, String retailers) {
        // The JSON is built by concatenation, and retailers is a comma-separated id string such as
        // "201,202".
        String answer = postAsUser("/v2/useroperation/createDiscussion.json", "{\"discussionTopic\":\"" + topic
                + "\",\"retailerIds\":\"" + retailers + "\",\"productId\":\"" + productId + "\",\"type\":\"" + type
                + "\",\"productSubCatName\":\"\"}");
        // Keeps only the digits of the response body as the discussion id.
        return answer.replaceAll("\\D", "");
    }

    private static void reply(String discussionId, long retailerId, String text) {
        // Posts without a session cookie, as the retailer, to the retailer reply endpoint.
        post("/retailer/reply.json", "{\"discussionid\":\"" + discussionId + "\",\"retailerId\":\"" + retailerId
                + "\",\"messageText\":\"" + text + "\"}");
    }

    private static String postAsUser(String path, String body) {
        try {
            LoginModel login = GaltaTraApplication.getInstance().getLoginModel();
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestMethod("POST");
            // The signed-in user's cookie makes the server attribute the post to that user.
            connection.setRequestProperty("Cookie", login.getCookieName() + "=" + login.getCookieValue());
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails the test before the body is read.
            assertEquals(200, connection.getResponseCode());
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                // The \A delimiter makes next() return the whole body; an empty body throws, and
                // the catch below wraps that.
                return in.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped so the callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private static String phone(Activity activity) {
        // The server keys its stored discussions by this registered phone number.
        return Utils.getPersistenceData(activity, "registered_phone_preference");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> messages(Activity activity, int discussion) {
        // The index is the position in the server's list for this phone, not a discussion id.
        return (List<Map<String, Object>>) server.discussionsOf(phone(activity)).get(discussion).get("messages");
    }

    private static RetailerModel retailer(String id) {
        RetailerModel retailer = new RetailerModel();
        retailer.setId(id);
        return retailer;
    }

    private static RecyclerView openInbox(LandingActivity landing, int rows) {
        // Selecting the inbox item shows the inbox list inside the landing activity.
        landing.onNavigationDrawerItemSelected(R.id.tv_nav_inbox);
        return shown(landing, rows);
    }

    /** The inbox list once it shows that many rows, laid out. */
    private static RecyclerView shown(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Waits for exactly this many rows, since a filtered or paged list passes through other
        // counts.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
        // measured first.
        layout(list);
        return list;
    }

    private static void layout(View view) {
        // 6000 px is tall enough for every row these tests expect to be laid out at once.
        layout(view, 6000);
    }

    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    private static View row(RecyclerView list, int position) {
        // The holder is null for a position outside the laid-out window, which would throw here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(list, i), R.id.tv_item_title));
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean bold(View view, int id) {
        Typeface typeface = ((TextView) view.findViewById(id)).getTypeface();
        // A null typeface counts as not bold; the bit test also accepts bold italic.
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    /** Opens the inbox, expands a discussion, taps one retailer's row and opens the thread it starts. */
    private static QAActivity openThread(LandingActivity landing, int rows, int discussion, int retailer) {
        RecyclerView list = openInbox(landing, rows);
        // The header click expands the children, and the row is looked up again before tapping the
        // chosen retailer.
        row(list, discussion).findViewById(R.id.rl_header).performClick();
        ((ViewGroup) row(list, discussion).findViewById(R.id.ll_child)).getChildAt(retailer).performClick();
        Intent intent = nextStarted(landing);
        assertStarted(QAActivity.class, intent);
        // setup runs the activity through create, start and resume so the thread loads its
        // messages.
        return Robolectric.buildActivity(QAActivity.class, intent).setup().get();
    }

    private static List<String> chat(QAActivity thread) {
        RecyclerView rows = thread.findViewById(R.id.lv_chat_board);
        // Relays out every time so that newly appended messages have holders to read.
        layout(rows);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            texts.add(text(rows.findViewHolderForAdapterPosition(i).itemView, R.id.tv_chat_content));
        }
        return texts;
    }

    private static int gravity(RecyclerView rows, int position) {
        View bubble = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_chat);
        // The cast assumes the bubble's parent is a FrameLayout.
        return ((FrameLayout.LayoutParams) bubble.getLayoutParams()).gravity;
    }

    /** Scrolls a short thread list up to its first row, as the user reaching the top does, and waits out the delay. */
    private static void scrollUp(QAActivity thread) {
        RecyclerView rows = thread.findViewById(R.id.lv_chat_board);
        // At 150 px only the last rows fit. Scrolling to the end and then up by 10000 px reaches
        // the first row, which the thread treats as a request for older messages.
        layout(rows, 150);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        layout(rows, 150);
        rows.scrollBy(0, -10000);
        // The 600 ms idle runs the load that the thread schedules after the scroll.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void confirm() {
        // Waits until an AlertDialog is actually showing, since another dialog may be the latest
        // before it appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted.
        shadowOf(getMainLooper()).idle();
    }

    private static ReferralActivity openReferral(LandingActivity landing) {
        // The referral item starts ReferralActivity instead of changing the landing screen.
        landing.onNavigationDrawerItemSelected(R.id.tv_nav_referral);
        Intent intent = nextStarted(landing);
        assertStarted(ReferralActivity.class, intent);
        return Robolectric.buildActivity(ReferralActivity.class, intent).setup().get();
    }

    private static int intField(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so a field declared in a
            // superclass raises NoSuchFieldException, wrapped below.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<DiscussionModel> inboxTask(Activity activity, int limit) {
        // The list holds the single callback result so the waiting lambda can see it arrive.
        final List<List<DiscussionModel>> result = new ArrayList<>();
        new InboxTask(activity, new InboxListener() {
            public void onInboxFetchStart() { }
            public void onInboxFetchSuccess(List<DiscussionModel> list) { result.add(list); }
            public void onInboxFetchFailure(ErrorModel errorModel) { throw new AssertionError(errorModel.getErrorType()); }
        }, limit, false, false, false).fetchInbox();
        waitFor(() -> !result.isEmpty());
        // Returns the first delivered list and ignores any later callback.
        return result.get(0);
    }
}
