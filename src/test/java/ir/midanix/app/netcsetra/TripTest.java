/*
 * Robolectric tests that drive the ride screens end to end against Backend. Each test signs in a
 * new user and picks a route by sending synthetic drags to the home map. It then requests a ride
 * and plays the driver through Backend control posts such as accept, location, chat, start, stop,
 * deny, charge and cash. The helper until polls the app until the UI catches up. Checks compare
 * view texts, started intents, shown dialogs and the trip records read back through control/state.
 * freshUser resets MainActivity and DriverInfo statics before each test and endTrip releases the
 * trip after it, so no test depends on another's leftovers.
 */
package ir.midanix.app.netcsetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.midanix.app.netcsetra.JsonParse.Chat;
import ir.midanix.app.netcsetra.util.SweetAlertDialog;

/** The trip jobs: ride request, trip in progress (DriverInfo), chat, voice call, trip end (Accept). */
@RunWith(RobolectricTestRunner.class)
public class TripTest extends WithBackend {
    /**
     * Compared with equals, so it must match the waiting dialog's text character for character,
     * including the spaces before the punctuation.
     */
    private static final String RETRY = "درخواست سفر شما توسط هیچ کدام از راننده های اطراف پذیرفته نشد ، لطفا مجددا امتحان کنید .";
    /**
     * Robolectric's application for this test. Shadows of it give the location service, permission
     * grants and the queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The current user's API key, set in freshUser. The wallet test expects it in the charge URL
     * and charges that account through Backend.
     */
    private String api;
    /**
     * Set only by driverInfo, from the reply to control/accept. Tests compare its name, car,
     * color, plack and mobile with what DriverInfo shows or dials.
     */
    private static JSONObject driver; // as the stand-in's accept names it

    /** Each test is a fresh app process of a new user; the statics a process would start with are reset. */
    @Before
    public void freshUser() throws Exception {
        // These statics keep their values from the previous test in the same JVM, so each is set
        // back to its starting value; a leftover travelId or tripState would otherwise steer the
        // new test's screens.
        AppRunner.closeSocket();
        MainActivity.lastSentLatLng = null;
        MainActivity.travelId = 0;
        MainActivity.tripState = 0;
        MainActivity.giftDialog = null;
        DriverInfo.backTrip = DriverInfo.backTripEnabled = false;
        // no GPS fix: the home map opens at its default place, where the stand-in's drivers are
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Backend.newUser returns a fresh account's key, so balances, trips and favorites start
        // empty for every test.
        api = Backend.newUser();
        AppRunner.signIn(api);
    }

    /** Frees the driver of the test's trip, whatever state it was left in. */
    @After
    public void endTrip() throws Exception {
        // All three are posted whatever state the trip reached, since a test may stop at any step.
        // travelId is 0 when no ride was requested.
        for (String control : new String[]{"endtime", "deny", "stop"}) {
            Backend.post("control/" + control, "travel_id", "" + MainActivity.travelId);
        }
        AppRunner.closeSocket();
    }

    /**
     * Runs the app in steps of AppRunner.run(50), at most 200 of them (10 000 ms in all), until
     * condition holds. It then asserts the condition, so a timeout fails the test instead of
     * letting it go on. It returns AppRunner.current so callers can cast it to the screen they
     * waited for.
     */
    private static Activity until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            AppRunner.run(50);
        }
        assertTrue(condition.getAsBoolean());
        return AppRunner.current;
    }

    /**
     * Indexes the trips array of control/state by id - 1, so trip ids must start at 1 and follow
     * array order: travel 3 is element 2.
     */
    private static JSONObject trip(int id) throws Exception {
        JSONArray trips = new JSONObject(Backend.post("control/state")).getJSONArray("trips");
        return trips.getJSONObject(id - 1);
    }

    /** Drags the home map by dx, dy pixels, as a finger would. */
    private static void drag(float dx, float dy) {
        // The events go to the parent of the map fragment's view, not to the map itself.
        View wrapper = (View) MainActivity.mapFragment.getView().getParent();
        long t = SystemClock.uptimeMillis();
        // Down at (100, 100), move and up 50 ms apart at the shifted point; drag(-40, -40) ends at
        // (60, 60).
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /** Home map, origin and destination chosen by moving the map and tapping the pin. */
    private static void chooseRoute(float dx) throws Exception {
        AppRunner.launch();
        until(() -> AppRunner.current instanceof MainActivity);
        // Lets the home map settle for 1500 ms before the first drag.
        AppRunner.run(1500);
        // Shifts the map by dx on both axes to set the origin. Callers pass -40 to stay near the
        // drivers and -6000 to leave them all behind.
        drag(dx, dx);
        // Waits for an address with the expected prefix before tapping, so the pin confirms a
        // resolved place.
        until(() -> MainActivity.originText.getText().toString().startsWith("تهران"));
        // The first tap takes the origin. The second drag is always 40 px back on both axes, and
        // the second tap takes it as the destination.
        MainActivity.mainActionButton.performClick();
        drag(-40, -40);
        until(() -> MainActivity.destinationText.getText().toString().startsWith("تهران"));
        MainActivity.mainActionButton.performClick();
    }

    private static void requestRide() throws Exception {
        chooseRoute(-40);
        MainActivity.callDriverLayout.performClick();
        // travelId must be nonzero before returning, because trip() and every Backend control post
        // use it.
        until(() -> MainActivity.giftDialog != null && MainActivity.giftDialog.isShowing() && MainActivity.travelId != 0);
    }

    private static DriverInfo driverInfo() throws Exception {
        requestRide();
        // Backend's accept makes the driver take the request. Its reply's travel.driver is kept in
        // the static driver for later comparisons.
        driver = new JSONObject(Backend.post("control/accept", "travel_id", "" + MainActivity.travelId)).getJSONObject("travel").getJSONObject("driver");
        // Waits for DriverInfo's map to be set as well as the screen, because tests move and query
        // the map right away.
        until(() -> AppRunner.current instanceof DriverInfo && ((DriverInfo) AppRunner.current).map != null);
        return (DriverInfo) AppRunner.current;
    }

    private static SweetAlertDialog sweet(String title) throws Exception {
        // Only the latest dialog is checked, so a dialog opened after the wanted one makes this
        // time out.
        until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog(), R.id.title_text).equals(title));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        // findViewById gives null when no view has the id, and getText then throws
        // NullPointerException.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent started() {
        // Removes and returns the oldest intent not yet taken, or null. Each call consumes one, so
        // checks must follow the order of the clicks.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rideRequestWaitsAndSlideCancels() throws Exception {
        requestRide();
        JSONObject t = trip(MainActivity.travelId);
        // Status 1 is the record of a request waiting for a driver. The destination sent must
        // match the marker to within 1e-6 degrees.
        assertEquals(1, t.getInt("status"));
        assertEquals(MainActivity.destinationMarker.getPosition().latitude, t.getJSONObject("d").getDouble("lat"), 1e-6);
        assertTrue(MainActivity.slideToDeny.isShown());
        View slider = MainActivity.slideToDeny.getChildAt(0);
        android.graphics.Rect thumb = ((android.widget.SeekBar) slider).getThumb().getBounds();
        // Slides the seek bar's thumb from its centre to the slider's right edge in down, move and
        // up events. That cancels the request, and the loop below waits up to 100 steps for the
        // record to reach status 4.
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, thumb.centerX(), thumb.centerY(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), thumb.centerY(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, slider.getWidth(), thumb.centerY(), 0));
        until(() -> !MainActivity.giftDialog.isShowing());
        for (int i = 0; i < 100 && trip(MainActivity.travelId).getInt("status") != 4; i++) {
            AppRunner.run(50);
        }
        assertEquals(4, trip(MainActivity.travelId).getInt("status"));
    }

    @Test
    public void errorReplyOrNoDriverInTimeTurnsDialogToRetry() throws Exception {
        requestRide();
        // an error reply to travel.send, such as the stand-in's answer to a request without a route
        SocketService.socketClient.emit("travel.send", new JSONObject());
        // The error reply turns the waiting dialog into the retry state: slider hidden, close icon
        // shown.
        until(() -> MainActivity.dialogWaitText.getText().toString().equals(RETRY));
        assertEquals(View.GONE, MainActivity.slideToDeny.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.giftCloseImage.getVisibility());
        MainActivity.noDriverLayout.performClick(); // back to waiting
        assertEquals(View.VISIBLE, MainActivity.slideToDeny.getVisibility());
        // endtime plays the case where no driver accepted in time. It must lead to the same retry
        // text, this time with the gift animation hidden.
        Backend.post("control/endtime", "travel_id", "" + MainActivity.travelId);
        until(() -> MainActivity.dialogWaitText.getText().toString().equals(RETRY));
        assertEquals(View.GONE, MainActivity.giftAnimation.getVisibility());
    }

    @Test
    public void noDriverNearShowsToastAndSendsNothing() throws Exception {
        chooseRoute(-6000); // far from every driver
        // With no driver known nearby, the tap must not reach Backend: the trip count stays the
        // same even after 1000 ms.
        assertEquals(0, G.drivers.size());
        int before = new JSONObject(Backend.post("control/state")).getJSONArray("trips").length();
        MainActivity.callDriverLayout.performClick();
        assertEquals("اطراف شما راننده ای وجود ندارد.", ShadowToast.getTextOfLatestToast());
        AppRunner.run(1000);
        assertEquals(before, new JSONObject(Backend.post("control/state")).getJSONArray("trips").length());
    }

    @Test
    public void thirdRepeatNearTheSamePlaceAsksItsName() throws Exception {
        requestRide(); // first request: the place is stored
        // Taps 2 and 3 must not bring up the name dialog and tap 4 must. getShownDialogs keeps
        // every dialog shown so far, so once the dialog appears it stays matched.
        for (int i = 2; i <= 4; i++) {
            MainActivity.callDriverLayout.performClick();
            AppRunner.run(300);
            assertEquals(i == 4, ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SweetAlertDialog
                    && text(d, R.id.title_text).equals("نام محل را وارد نمایید")));
        }
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SweetAlertDialog
                && text(d, R.id.title_text).equals("نام محل را وارد نمایید")).findFirst().get();
        // The custom view's first child is the form, whose first child is the name field.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) ask.findViewById(R.id.custom_view_container)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("خانه");
        ask.findViewById(R.id.confirm_button).performClick();
        // The entered name is read back through getLng of the first confirmed favorite.
        assertEquals("خانه", new unnamed.FavoriteDbHelper(app).getConfirmedFavorites().get(0).getLng());
    }

    @Test
    public void acceptedTripOpensDriverInfoWithDriverAndPhoto() throws Exception {
        DriverInfo info = driverInfo();
        JSONObject t = trip(MainActivity.travelId);
        String[] plate = driver.getString("plack").split("\\."); // such as "12.ب.345.67"
        assertEquals(driver.getString("name"), text(info, R.id.driverNameView));
        assertEquals(driver.getString("car") + " " + driver.getString("color"), text(info, R.id.carView));
        // The plate splits into four parts on dots; "12.ب.345.67" shows "345ب12" in
        // plaqueFirstView and "67" in plaqueLastView.
        assertEquals(plate[2] + plate[1] + plate[0], text(info, R.id.plaqueFirstView));
        assertEquals(plate[3], text(info, R.id.plaqueLastView));
        assertEquals(t.getInt("price_all") + " تومان", text(info, R.id.priceView));
        assertEquals("شماره سفر : " + MainActivity.travelId, text(info, R.id.tripIdView));
        // The photo arrives later than the texts, so the test polls until the image view holds a
        // bitmap.
        until(() -> ((ImageView) info.findViewById(R.id.driverImageView)).getDrawable() instanceof BitmapDrawable);
        // no location grant yet: the map asks for it, and the grant turns the my-location layer on
        assertEquals(11, shadowOf(info).getLastRequestedPermission().requestCode);
        assertFalse(info.map.isMyLocationEnabled());
        // The test grants the permission and then delivers the result itself, with the same
        // request code 11, before checking the layer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        info.onRequestPermissionsResult(11, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(info.map.isMyLocationEnabled());
    }

    @Test
    public void tripInProgressFollowsTheDriversEvents() throws Exception {
        DriverInfo info = driverInfo();
        String id = "" + MainActivity.travelId;
        Backend.post("control/location", "travel_id", id, "lat", "35.7601", "lng", "51.4102");
        // Compared with ==, so the camera target must be the exact double that Backend sent.
        until(() -> info.map.getCameraPosition().target.latitude == 35.7601);
        Backend.post("control/closer", "travel_id", id);
        // Confirming the closer-driver notice clears it, so the chat dialog that follows becomes
        // the latest one.
        sweet("نزدیک شدن راننده").findViewById(R.id.confirm_button).performClick();
        Backend.post("control/chat", "travel_id", id, "msg", "رسیدم");
        SweetAlertDialog chat = sweet("پیام از طرف راننده");
        assertEquals("رسیدم", text(chat, R.id.content_text));
        chat.findViewById(R.id.confirm_button).performClick();
        // Confirming the driver's message opens ChatActivity.
        assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
        info.callButton.performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + driver.getString("mobile"), dial.getDataString());
        info.shareButton.performClick();
        // Share goes through a chooser; the share intent itself is the chooser's EXTRA_INTENT and
        // its text begins with the trip code.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("کد سفر : " + id));
        JSONObject t = trip(MainActivity.travelId), o = t.getJSONObject("o"), d = t.getJSONObject("d");
        // The expected fare comes from Backend.roundTripFare with the trip's origin and
        // destination. The back button must make the price view show exactly that.
        String fare = Backend.roundTripFare(o.getDouble("lat"), o.getDouble("lng"), d.getDouble("lat"), d.getDouble("lng")) + " تومان";
        info.backButton.performClick(); // the fare asked again with the way back
        until(() -> text(info, R.id.priceView).equals(fare));
        Backend.post("control/start", "travel_id", id);
        sweet("سوار شدن مسافر");
        // After the passenger is picked up, the pay button becomes visible.
        assertEquals(View.VISIBLE, info.payLayout.getVisibility());
        // Menu items and screens pair by index, so both arrays must keep the same order and
        // length.
        int[] menu = {R.id.myWallet, R.id.travelList, R.id.supports, R.id.aboutUs};
        Class<?>[] screens = {Wallet.class, LoadList.class, Support.class, About.class};
        for (int i = 0; i < menu.length; i++) {
            info.findViewById(menu[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
        info.findViewById(R.id.shareFriend).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }

    @Test
    public void cancellingIsSentBeforeStartAndRefusedAfter() throws Exception {
        DriverInfo info = driverInfo();
        info.cancelButton.performClick();
        sweet("هشدار لغو سفر").findViewById(R.id.confirm_button).performClick();
        // Confirming the warning sends the cancel and restarts at Splash. The loop then waits for
        // the record to reach status 4.
        assertEquals(Splash.class.getName(), started().getComponent().getClassName());
        for (int i = 0; i < 100 && trip(MainActivity.travelId).getInt("status") != 4; i++) {
            AppRunner.run(50);
        }
        assertEquals(4, trip(MainActivity.travelId).getInt("status"));
        // a second trip, started by the driver: cancelling is refused; a driver's cancel goes to Splash
        freshUser();
        // freshUser is called directly for a new user and clean statics. @After runs once at the
        // end, for this second trip's travelId.
        DriverInfo second = driverInfo();
        Backend.post("control/start", "travel_id", "" + MainActivity.travelId);
        sweet("سوار شدن مسافر").dismiss();
        second.cancelButton.performClick();
        sweet("عدم لغو سفر");
        // The refused cancel leaves the started trip at status 6.
        assertEquals(6, trip(MainActivity.travelId).getInt("status"));
    }

    @Test
    public void driverCancelShowsDialogAndGoesToSplash() throws Exception {
        driverInfo();
        Backend.post("control/deny", "travel_id", "" + MainActivity.travelId);
        // The driver's deny brings up a dialog whose confirm restarts at Splash.
        sweet("لغو سفر").findViewById(R.id.confirm_button).performClick();
        assertEquals(Splash.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void payingByWalletChargesShortBalanceThenPaysOnce() throws Exception {
        DriverInfo info = driverInfo();
        String id = "" + MainActivity.travelId;
        int price = trip(MainActivity.travelId).getInt("price_all");
        Backend.post("control/start", "travel_id", id);
        sweet("سوار شدن مسافر").dismiss();
        info.payLayout.performClick(); // balance 0
        sweet("موجودی ناکافی").findViewById(R.id.confirm_button).performClick();
        Intent charge = started();
        assertEquals(Intent.ACTION_VIEW, charge.getAction());
        // With balance 0, the confirm opens a charge page whose URL ends with this user's key and
        // the exact trip price.
        assertTrue(charge.getDataString().endsWith("api=" + api + "&price=" + price));
        // Charging exactly the price lets the next payment cover it; the test waits until
        // DriverInfo sees the new balance.
        Backend.post("control/charge", "api", api, "amount", "" + price);
        until(() -> DriverInfo.walletBalance == price);
        info.payLayout.performClick();
        sweet("پرداخت با کیف پول").findViewById(R.id.confirm_button).performClick();
        sweet("پرداخت موفق");
        // pay 2 marks a wallet payment, while the cash path in tripEndShowsFareRatesAndPaysCash
        // gives 1.
        assertEquals(2, trip(MainActivity.travelId).getInt("pay"));
        // The balance is topped up again so that the second attempt is refused as already paid
        // rather than as short of funds.
        Backend.post("control/charge", "api", api, "amount", "" + price);
        until(() -> DriverInfo.walletBalance == price);
        info.payLayout.performClick();
        sweet("پرداخت با کیف پول").findViewById(R.id.confirm_button).performClick();
        until(() -> "پرداخت قبلا انجام شده است.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chatShowsHistorySendsAndReceives() throws Exception {
        DriverInfo info = driverInfo();
        Backend.post("control/chat", "travel_id", "" + MainActivity.travelId, "msg", "کجا هستید؟");
        // A message that comes in while on DriverInfo shows as a dialog first. The chat list must
        // still hold it as history when ChatActivity opens.
        sweet("پیام از طرف راننده").dismiss();
        info.chatButton.performClick();
        ChatActivity chat = (ChatActivity) until(() -> AppRunner.current instanceof ChatActivity);
        ListView list = chat.findViewById(R.id.chat_list);
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("جلوی در");
        chat.findViewById(R.id.chat_send).performClick();
        // The sent message and the driver's reply each add one row, and the loop checks the three
        // messages in the order they came.
        until(() -> list.getAdapter().getCount() == 2);
        Backend.post("control/chat", "travel_id", "" + MainActivity.travelId, "msg", "آمدم");
        until(() -> list.getAdapter().getCount() == 3);
        String[] texts = {"کجا هستید؟", "جلوی در", "آمدم"};
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], ((Chat) list.getAdapter().getItem(i)).getMsg());
        }
    }

    @Test
    public void voiceCallPlacedAndReceived() throws Exception {
        // Granted before DriverInfo opens, because the test then waits for the call client to
        // start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DriverInfo info = driverInfo();
        String id = "" + MainActivity.travelId;
        until(() -> info.getSinchService().isClientStarted());
        // Call ids come from the travel id: this side is "user" + id, and the driver is "driver" +
        // id.
        assertEquals("user" + id, info.getSinchService().getUserId());
        info.connectButton.performClick();
        CallScreenActivity call = (CallScreenActivity) until(() -> AppRunner.current instanceof CallScreenActivity);
        until(() -> text(call, R.id.remoteUser).equals("driver" + id));
        // Right after placing the call, the state reads INITIATING.
        assertEquals("INITIATING", text(call, R.id.callState));
        call.findViewById(R.id.hangupButton).performClick();
        assertTrue(call.isFinishing());
        // the driver calls back
        java.lang.reflect.Field outer = info.getSinchService().getClass().getDeclaredField("this$0");
        java.lang.reflect.Field client = SinchService.class.getDeclaredField("client");
        outer.setAccessible(true);
        client.setAccessible(true);
        ((com.sinch.android.rtc.SinchClient) client.get(outer.get(info.getSinchService()))).getCallClient().receiveCall("driver" + id);
        IncomingCallScreenActivity ring = (IncomingCallScreenActivity) until(() -> AppRunner.current instanceof IncomingCallScreenActivity);
        until(() -> text(ring, R.id.remoteUser).equals("driver" + id));
        ring.findViewById(R.id.answerButton).performClick();
        // Waits for a different CallScreenActivity than the finished outgoing one, then for the
        // answered call to read ESTABLISHED.
        CallScreenActivity talk = (CallScreenActivity) until(() -> AppRunner.current.getClass() == CallScreenActivity.class && AppRunner.current != call);
        until(() -> text(talk, R.id.callState).equals("ESTABLISHED"));
    }

    @Test
    public void tripEndShowsFareRatesAndPaysCash() throws Exception {
        driverInfo();
        int id = MainActivity.travelId;
        Backend.post("control/start", "travel_id", "" + id);
        Backend.post("control/stop", "travel_id", "" + id);
        // stop after start ends the trip and opens Accept with the record's addresses and price.
        Accept end = (Accept) until(() -> AppRunner.current instanceof Accept);
        JSONObject t = trip(id);
        assertEquals(t.getString("origin_addresses"), text(end, R.id.origin));
        assertEquals(t.getString("destination_addresses"), text(end, R.id.destination));
        assertEquals("" + t.getInt("price_all"), text(end, R.id.price));
        end.findViewById(R.id.rate).performClick();
        end.findViewById(R.id.rate4).performClick();
        // Picking 4 stars hides the rating panel once the rate is sent, and the record then holds
        // 4.
        until(() -> Accept.ratingContainer.getVisibility() == View.GONE);
        assertEquals(4, trip(id).getInt("rate"));
        // Paying cash finishes Accept, goes to Splash and sets pay to 1.
        end.findViewById(R.id.pay).performClick();
        until(() -> end.isFinishing() && AppRunner.current instanceof Splash);
        assertEquals(1, trip(id).getInt("pay"));
    }

    @Test
    public void tripEndFromSplashClosesTripListAndTakesCashNotice() throws Exception {
        DriverInfo info = driverInfo();
        int id = MainActivity.travelId;
        info.findViewById(R.id.travelList).performClick();
        until(() -> AppRunner.current instanceof LoadList);
        Backend.post("control/start", "travel_id", "" + id);
        Backend.post("control/stop", "travel_id", "" + id);
        // The stop must open Accept even while the trip list is in front, and must also finish
        // that list.
        until(() -> AppRunner.current instanceof Accept && LoadList.activity.isFinishing());
        // the app started again: Splash opens Accept for the stopped trip
        AppRunner.launch();
        // Checks that G.currentActivity also points at the new Accept, so the cash notice is shown
        // on it.
        Accept end = (Accept) until(() -> AppRunner.current instanceof Accept && G.currentActivity == AppRunner.current);
        // Accept.travelId holds the id as a String.
        assertEquals("" + id, Accept.travelId);
        Backend.post("control/cash", "travel_id", "" + id);
        // Backend's cash notice shows a dialog whose confirm closes Accept.
        sweet("پرداخت نقدی").findViewById(R.id.confirm_button).performClick();
        assertTrue(end.isFinishing());
    }
}
