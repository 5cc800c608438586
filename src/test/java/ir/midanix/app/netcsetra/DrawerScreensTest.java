/*
 * Robolectric tests that drive the drawer's screens of the signed-in app against the backend that
 * WithBackend provides, reached through Backend.post and, for trip requests, a socket.io client of
 * the test's own. One rider is built once for the whole class: a wallet charge, then a cash trip,
 * then a wallet-paid trip. Each test signs in through AppRunner before it builds its activity.
 * Wallet, LoadList and Support expose their views as static fields, and tests read them right
 * after opening a screen, so those fields belong to the screen built last. Tests that point
 * G.baseUrl at a closed port or store a bad api in the preferences restore a working setup before
 * the next step needs it.
 */
package ir.midanix.app.netcsetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.socket.client.IO;
import io.socket.client.Socket;

import ir.midanix.app.netcsetra.util.SweetAlertDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.RequestAdapter;
import unnamed.RequestItem;
import unnamed.RouteViewHolder;

/** The drawer's screens: wallet, trip list, support, about, rules and share. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends WithBackend {
    /** A user with a 100000 charge and two finished trips: the first paid cash, the latest from the wallet. */
    static String rider;

    /**
     * Runs once before every test in the class, so the rider's transactions and trips are shared
     * by all of them and must not be changed by any test.
     */
    @BeforeClass
    public static void makeRider() throws Exception {
        rider = Backend.newUser();
        // The charge comes before both trips, so it is the rider's oldest wallet transaction and
        // the wallet-paid trip runs against a charged balance.
        Backend.post("control/charge", "api", rider, "amount", "100000");
        // The cash trip is made first and the wallet trip second, so tests that expect the newest
        // item first find the wallet-paid trip at position 0.
        trip(rider, false);
        trip(rider, true);
    }

    @Test
    public void drawerOpensTheScreensRulesAndShare() throws Exception {
        AppRunner.signIn(rider);
        AppRunner.launch();
        // Polls for up to 10 s until the launched flow reaches MainActivity, running the app 200
        // ms per step; the assertion fails the test once the deadline passes.
        for (long end = System.currentTimeMillis() + 10000; !(AppRunner.current instanceof MainActivity); ) {
            assertTrue(System.currentTimeMillis() < end);
            AppRunner.run(200);
        }
        Activity main = AppRunner.current;
        // Each drawer item is clicked and the Intent it started is taken off the application's
        // queue, so each check sees only that click's Intent.
        assertEquals(Wallet.class.getName(), clickAndStart(main, R.id.wallet).getComponent().getClassName());
        assertEquals(LoadList.class.getName(), clickAndStart(main, R.id.last_travels).getComponent().getClassName());
        assertEquals(Support.class.getName(), clickAndStart(main, R.id.support).getComponent().getClassName());
        assertEquals(About.class.getName(), clickAndStart(main, R.id.about).getComponent().getClassName());
        Intent rules = clickAndStart(main, R.id.rules);
        assertEquals(Intent.ACTION_VIEW, rules.getAction());
        assertEquals("https://site.example/rules", rules.getDataString());
        // the operator chosen in the charge-operator dialog goes into the invite link
        main.findViewById(R.id.discLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.crdView3).performClick();
        Intent chooser = clickAndStart(main, R.id.share);
        // The share button starts a chooser, which carries the actual SEND intent in EXTRA_INTENT,
        // so it is unpacked before its action and text are checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/invite/" + G.userId + "/3"));
    }

    @Test
    public void walletListsTheUsersTransactions() throws Exception {
        Wallet wallet = open(Wallet.class, rider);
        // The list is shown only after the transactions arrive, so its visibility is the signal
        // that the load has finished.
        until(() -> Wallet.walletListView.getVisibility() == View.VISIBLE);
        ListView list = Wallet.walletListView;
        // Two rows: the charge and the wallet payment. The cash trip adds no wallet transaction.
        assertEquals(2, list.getAdapter().getCount());
        // latest first: the wallet payment (red), then the charge (green)
        View paid = list.getAdapter().getView(0, null, list);
        View charged = list.getAdapter().getView(1, null, list);
        TextView amount = paid.findViewById(R.id.row_price);
        // The payment amount depends on the fare the backend charged, so only the currency suffix
        // and the red colour are checked, not the number.
        assertTrue(amount.getText().toString().endsWith(" تومان"));
        assertEquals(Color.parseColor("#b71c1c"), amount.getCurrentTextColor());
        assertEquals("پرداخت", text(paid, R.id.transaction_status));
        // The charge was the rider's first transaction, so the amount and the credit after it are
        // both 100000.
        assertEquals("100000 تومان", text(charged, R.id.row_price));
        assertEquals("100000 تومان", text(charged, R.id.transaction_credit));
        assertEquals(Color.parseColor("#689f38"), ((TextView) charged.findViewById(R.id.row_price)).getCurrentTextColor());
        assertEquals("شارژ حساب", text(charged, R.id.transaction_status));
        // The date must look like 2024-01-31 12:05, four-digit year and minutes but no seconds;
        // the title must be all digits.
        assertTrue(text(charged, R.id.transaction_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(text(charged, R.id.transaction_title).matches("\\d+"));
        assertTrue(wallet.findViewById(R.id.empty).getVisibility() != View.VISIBLE);
        // The balance is read from the backend's own state for this rider's api and passed through
        // G.formatAmount. If no user matches, no balance assertion runs.
        JSONArray users = new JSONObject(Backend.post("control/state")).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("api").equals(rider)) {
                assertEquals(G.formatAmount(users.getJSONObject(i).getString("balance")), Wallet.balanceText.getText().toString());
            }
        }
    }

    @Test
    public void walletShowsEmptyAndErrorViewsAndReloads() throws Exception {
        // A fresh user has no transactions, so the empty view must appear and the loading view
        // must be hidden once the reply arrives.
        open(Wallet.class, Backend.newUser());
        until(() -> Wallet.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Wallet.loadingLayout.getVisibility());
        // an error reply (unknown api) and no connection each show the error view
        G.preferences.edit().putString("api", "no-such-api").commit();
        Wallet.loadWallets("0", false);
        until(() -> Wallet.errorLayout.getVisibility() == View.VISIBLE);
        // The error view is hidden by hand so the next wait cannot pass on the view the previous
        // failure left visible.
        Wallet.errorLayout.setVisibility(View.GONE);
        String server = G.baseUrl;
        // Port 1 on the loopback address has nothing listening here, so the request fails to
        // connect, the no-connection case.
        G.baseUrl = "http://127.0.0.1:1/";
        try {
            Wallet.loadWallets("0", false);
            until(() -> Wallet.errorLayout.getVisibility() == View.VISIBLE);
        } finally {
            G.baseUrl = server;
        }
        // tapping the error view reloads
        AppRunner.signIn(rider);
        Wallet.errorLayout.performClick();
        // The tap hides the error view at once, before the reply comes, which is why this
        // assertion needs no wait.
        assertEquals(View.GONE, Wallet.errorLayout.getVisibility());
        until(() -> Wallet.walletListView.getVisibility() == View.VISIBLE);
        assertEquals(2, Wallet.walletListView.getAdapter().getCount());
    }

    @Test
    public void chargeDialogRefusesBadAmountsAndOpensTheChargePage() throws Exception {
        Wallet wallet = open(Wallet.class, rider);
        wallet.findViewById(R.id.chargewallet).performClick();
        // Each pair is an input and the alert text it must produce: letters, an empty field, and
        // 9999, one below the 10000 that is accepted at the end.
        String[][] refused = {{"abc", "مبلغ اشتباه است"}, {"", "مبلغ اشتباه است"},
                {"9999", "لطفا مبلغ بیشتر از ۱۰۰۰۰ ریال را وارد نمایید"}};
        for (String[] c : refused) {
            // From the second round on, the latest dialog is the charge dialog that confirming the
            // previous alert reopened.
            Dialog charge = ShadowDialog.getLatestDialog();
            assertEquals("مبلغ را به ریال وارد کنید", text(charge.getWindow().getDecorView(), R.id.wallet_var_text));
            ((EditText) charge.findViewById(R.id.charge)).setText(c[0]);
            charge.findViewById(R.id.wallet).performClick();
            // A refused amount closes the charge dialog first and then shows the alert.
            assertFalse(charge.isShowing());
            SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            // The input is the assertion message, so a failure names which amount gave the wrong
            // text.
            assertEquals(c[0], c[1], text(alert.getWindow().getDecorView(), R.id.content_text));
            alert.findViewById(R.id.confirm_button).performClick();
            // Confirming the alert opens a new charge dialog, not the old one shown again, and its
            // field starts empty.
            Dialog again = ShadowDialog.getLatestDialog();
            assertTrue(again != charge && again.isShowing());
            assertEquals("", ((EditText) again.findViewById(R.id.charge)).getText().toString());
        }
        Dialog charge = ShadowDialog.getLatestDialog();
        ((EditText) charge.findViewById(R.id.charge)).setText("10000");
        // 10000 passes the minimum, so the click starts a VIEW intent for the charge page carrying
        // the rider's api and the amount as price.
        charge.findViewById(R.id.wallet).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("app/user/charge/wallet?api=" + rider + "&price=10000"));
    }

    /**
     * The tall screen lets the RecyclerView lay out every row at once, so child counts equal trip
     * counts and each position has a holder.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    public void tripListShowsTheUsersTrips() throws Exception {
        G.trips.clear(); // as in a new app process, not the list an earlier test loaded
        // A second user with a single cash trip fills G.trips first, so the rider's screen below
        // must replace that list rather than show it.
        String other = Backend.newUser();
        trip(other, false);
        RecyclerView before = open(LoadList.class, other).findViewById(R.id.tripList);
        until(() -> before.getChildCount() == 1);
        // opened again with another list: its rows are the new list's, not the old one's
        LoadList screen = open(LoadList.class, rider);
        RecyclerView list = screen.findViewById(R.id.tripList);
        until(() -> list.getChildCount() == 2);
        // Position 0 is the newest trip, paid from the wallet; position 1 is the earlier cash
        // trip.
        View paid = list.findViewHolderForAdapterPosition(0).itemView;
        View cash = list.findViewHolderForAdapterPosition(1).itemView;
        // The first trip the backend lists for the rider is the one the screen shows at position
        // 0, so its fields are the expected values.
        JSONObject trip = new JSONObject(Backend.post("app/user/list/travel", "api", rider)).getJSONArray("travel").getJSONObject(0);
        // plack is split on dots and shown in two parts: a value a.b.c.d shows cba in row_email
        // and d in row_city.
        String[] plate = trip.getString("plack").split("\\.");
        assertEquals(trip.getString("name"), text(paid, R.id.row_phone));
        assertEquals("تاریخ : " + trip.getString("time_create"), text(paid, R.id.row_date));
        // The price is the integer cost, the currency word and a trailing space.
        assertEquals(trip.getInt("cost") + " تومان ", text(paid, R.id.row_price));
        assertEquals("نوع پرداخت : کیف پول", text(paid, R.id.row_name));
        assertEquals("نوع پرداخت : نقدی ", text(cash, R.id.row_name));
        assertEquals(View.GONE, paid.findViewById(R.id.row_action).getVisibility());
        assertEquals(plate[2] + plate[1] + plate[0], text(paid, R.id.row_email));
        assertEquals(plate[3], text(paid, R.id.row_city));
        assertEquals(trip.getString("car"), text(paid, R.id.row_type));
        assertEquals(trip.getString("color"), text(paid, R.id.row_count));
        assertEquals(trip.getString("origin"), text(paid, R.id.row_address));
        assertEquals(trip.getString("destination"), text(paid, R.id.row_postal));
        // the driver's photo from the stand-in (32 px) replaces the 48 px placeholder
        ImageView photo = paid.findViewById(R.id.row_logo);
        until(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 32);
        // a trip the driver cancelled (pay 0) shows no pay type in a row that showed one before
        Backend.post("control/deny", "travel_id", request(other));
        // request made a second trip for this user and control/deny cancelled it, so the list now
        // has two rows with the cancelled one newest.
        RecyclerView again = open(LoadList.class, other).findViewById(R.id.tripList);
        until(() -> again.getChildCount() == 2);
        assertEquals("", text(again.findViewHolderForAdapterPosition(0).itemView, R.id.row_name));
        assertEquals("نوع پرداخت : نقدی ", text(again.findViewHolderForAdapterPosition(1).itemView, R.id.row_name));

        // a row bound again before its photo came: the late photo is not shown on the new trip's
        // row, and a trip without address hides the body the row showed before
        try (ServerSocket silent = new ServerSocket(0)) { // a photo server that never answers
            // G.trips holds the two trips loaded for the other user just above; the copy is
            // changed without touching the app's list.
            ArrayList<RequestItem> rows = new ArrayList<>(G.trips);
            // The changed URL makes the photo load again over the network, so it arrives only
            // after the holder has been bound to another row.
            rows.get(1).path += "?fresh=" + System.nanoTime(); // not in the image cache yet
            RequestItem later = new RequestItem();
            // The text fields are set to empty strings, and no address field is set, so binding
            // this row is the trip-without-address case.
            later.name = later.timeCreate = later.cost = later.pay = later.plack = later.car = later.color = "";
            // Points at the port that accepts the connection but never replies, so this row's
            // photo never arrives.
            later.path = "http://127.0.0.1:" + silent.getLocalPort() + "/photo.png";
            rows.add(later);
            RequestAdapter adapter = new RequestAdapter(rows);
            // Two holders from the same adapter: one is rebound from row 1 to row 2, the other
            // stays on row 1 and shows when row 1's photo has come.
            RouteViewHolder reused = adapter.createHolder(again, 0), witness = adapter.createHolder(again, 0);
            adapter.bindHolder(reused, 1);
            adapter.bindHolder(reused, 2);
            adapter.bindHolder(witness, 1);
            // The witness holding the 32 px photo proves the late download for row 1 finished.
            until(() -> witness.logoView.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) witness.logoView.getDrawable()).getBitmap().getWidth() == 32);
            // Half a second more of looper time gives any late delivery to the rebound holder a
            // chance to land before it is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The rebound holder keeps the 48 px placeholder, so the photo for row 1 was not put
            // on row 2's holder.
            assertEquals(48, ((BitmapDrawable) reused.logoView.getDrawable()).getBitmap().getWidth());
            assertEquals("", reused.addressView.getText().toString());
            assertEquals(View.GONE, reused.bodyLayout.getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void tripListShowsEmptyAndErrorViewsReloadsAndCloses() throws Exception {
        // Loading the rider first fills the list, so the next screen must clear rows left from the
        // previous user.
        RecyclerView before = open(LoadList.class, rider).findViewById(R.id.tripList);
        until(() -> before.getChildCount() == 2);
        // a user with no trips, on the same phone, sees none of the previous user's rows
        LoadList screen = open(LoadList.class, Backend.newUser());
        RecyclerView empty = screen.findViewById(R.id.tripList);
        until(() -> LoadList.emptyLayout.getVisibility() == View.VISIBLE);
        until(() -> empty.getChildCount() == 0);
        // With an unknown api stored, the reload that the tap on the error view starts gets an
        // error reply.
        G.preferences.edit().putString("api", "no-such-api").commit();
        // Hidden so the wait on the error view is not confused with the empty result just shown;
        // performClick works on the error view whether or not it is visible.
        LoadList.emptyLayout.setVisibility(View.GONE);
        LoadList.errorLayout.performClick();
        until(() -> LoadList.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, LoadList.loadingLayout.getVisibility());
        String server = G.baseUrl;
        G.baseUrl = "http://127.0.0.1:1/";
        try {
            LoadList.errorLayout.performClick();
            // The tap shows the loading view at once, before the failing request returns.
            assertEquals(View.VISIBLE, LoadList.loadingLayout.getVisibility());
            until(() -> LoadList.errorLayout.getVisibility() == View.VISIBLE);
        } finally {
            G.baseUrl = server;
        }
        // Signing in as the rider again gives a valid api, so the next reload fills the list with
        // the rider's two trips.
        AppRunner.signIn(rider);
        LoadList.errorLayout.performClick();
        RecyclerView list = screen.findViewById(R.id.tripList);
        until(() -> list.getChildCount() == 2);
        // The back button finishes the activity rather than going to another screen.
        screen.findViewById(R.id.bckbtn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void supportWalksCategoriesAndSendsATicket() throws Exception {
        Support screen = open(Support.class, rider);
        ListView list = screen.findViewById(R.id.category_list);
        until(() -> list.getVisibility() == View.VISIBLE);
        // titles joins the row titles with single spaces; these are the three top categories.
        assertEquals("مشکلات سفر کیف پول پیشنهادات", titles(list));
        // Tapping a category with children replaces the list's content with those children.
        list.performItemClick(null, 0, 0);
        assertEquals("رفتار راننده اشیای جا مانده", titles(list));
        // Tapping a leaf category opens the dialog for describing the problem.
        list.performItemClick(null, 1, 0);
        Dialog describe = ShadowDialog.getLatestDialog();
        assertEquals("درباره اشیای جا مانده", text(describe.getWindow().getDecorView(), R.id.d_category));
        // An empty description is refused with a toast and the dialog stays open.
        describe.findViewById(R.id.dialog_submit_button).performClick();
        assertEquals("لطفا توضیحات مورد نظر خود را بنویسید.", ShadowToast.getTextOfLatestToast());
        assertTrue(describe.isShowing());
        // nanoTime makes the title unique, so the state check below matches only this run's
        // ticket.
        String title = "کیف جا ماند " + System.nanoTime();
        ((EditText) describe.findViewById(R.id.text)).setText(title);
        describe.findViewById(R.id.dialog_submit_button).performClick();
        // A successful submission finishes the screen.
        until(screen::isFinishing);
        assertEquals("با موفقیت ثبت شد.", ShadowToast.getTextOfLatestToast());
        // The ticket must reach the backend under category 5 with this title; the check matches
        // the exact JSON text, so it depends on the key order the backend writes.
        assertTrue(Backend.post("control/state").contains("\"category_id\":5,\"title\":\"" + title + "\""));
    }

    @Test
    public void supportDialsItsNumbersAndReloadsAfterAnError() throws Exception {
        // The first load goes to a closed port so the screen starts on its error view; the URL is
        // restored before the tap that reloads.
        String server = G.baseUrl;
        G.baseUrl = "http://127.0.0.1:1/";
        Support screen;
        try {
            screen = open(Support.class, rider);
            until(() -> Support.errorLayout.getVisibility() == View.VISIBLE);
        } finally {
            G.baseUrl = server;
        }
        Support.errorLayout.performClick();
        ListView list = screen.findViewById(R.id.category_list);
        until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(3, list.getAdapter().getCount());
        int[] buttons = {R.id.moshkelfani, R.id.encar, R.id.hamkar};
        // The three buttons dial numbers that end in 0, 1 and 2, in the order of the buttons
        // array.
        for (int i = 0; i < 3; i++) {
            Intent dial = clickAndStart(screen, buttons[i]);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:0210000000" + i, dial.getDataString());
        }
        screen.findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        About about = open(About.class, rider);
        // allTexts gathers every TextView's text, so the name and version can sit in any view; the
        // gathered text is the failure message.
        String texts = allTexts(about.getWindow().getDecorView());
        assertTrue(texts, texts.contains(about.getString(R.string.app_name)) && texts.contains("نسخه 2.2.6"));
        about.findViewById(R.id.about_close).performClick();
        assertTrue(about.isFinishing());
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> screen, String api) {
        // Signing in before the services are bound and the activity is built means they start as
        // this user; setup runs the activity up to resumed and visible.
        AppRunner.signIn(api);
        AppRunner.bindServices();
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each call sees only what was
     * started since the last one; a click that starts nothing fails the test.
     */
    private static Intent clickAndStart(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /**
     * Checks the condition before any idling, then gives the main looper 50 ms of virtual time and
     * sleeps 10 ms of real time per round, so background network threads can reply; fails after 10
     * s.
     */
    private static void until(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Joins the title of every adapter row with a single space and no leading space; an empty
     * adapter gives an empty string.
     */
    private static String titles(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(i == 0 ? "" : " ").append(text(list.getAdapter().getView(i, null, list), R.id.title));
        }
        return out.toString();
    }

    /**
     * Walks the view tree depth first, adding each TextView's text and a newline; subclasses such
     * as buttons and edit texts count too, and their children are not visited.
     */
    private static String allTexts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.append(allTexts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** A finished trip as the rider's app and a driver would make it: requested, accepted, started, paid, stopped. */
    private static void trip(String api, boolean fromWallet) throws Exception {
        // The steps run in trip order: request and accept, start, a wallet payment while started,
        // stop, and a cash payment only after the stop and only for cash trips.
        String id = request(api);
        Backend.post("control/start", "travel_id", id);
        if (fromWallet) {
            Backend.post("app/user/payment/travel", "api", api, "travel_id", id);
        }
        Backend.post("control/stop", "travel_id", id);
        if (!fromWallet) {
            Backend.post("control/cash", "travel_id", id);
        }
    }

    /** A trip the rider's app requests and a driver accepts; returns its id. */
    private static String request(String api) throws Exception {
        // forceNew opens a connection separate from any the app holds, so this rider's request
        // does not share the app's socket.
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket socket = IO.socket(Backend.start(), options);
        BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        // The listener is registered before connecting, so a reply cannot arrive before it is in
        // place.
        socket.on("travel.send", args -> replies.add(args[0]));
        socket.connect();
        // The socket first identifies itself as this user, then asks for a trip from the first
        // point to the second.
        socket.emit("connect.start", new JSONObject().put("api", api).put("type", "user"));
        socket.emit("travel.send", new JSONObject().put("lat", "35.7575").put("lng", "51.4098")
                .put("lat2", "35.7000").put("lng2", "51.4000"));
        // Waits at most 10 s for the reply; its id sits under tr, then travel.
        Object reply = replies.poll(10, TimeUnit.SECONDS);
        socket.close();
        String id = new JSONObject(reply.toString()).getJSONObject("tr").getJSONObject("travel").getString("id");
        // The driver side accepts through the control endpoint, so the trip is ready to start when
        // the id is returned.
        Backend.post("control/accept", "travel_id", id);
        return id;
    }
}
