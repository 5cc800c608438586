/*
 * Robolectric tests of MainActivity's map screen for the signed-in seed user, with each expected
 * fare, driver count and festival value asked of the backend on a socket of the test's own and
 * compared with what the screen shows. open resets location and static state, starts SocketService
 * and waits for the user id, starts GPSTracker, then builds MainActivity with the festival extras
 * and waits for the map, the drivers and an origin address. Tests then move the camera with drag,
 * tap the main action button to pin origin, destination or stop, and work the dialogs through
 * ShadowDialog. MainActivity keeps its views and trip state in static fields, which the tests read
 * directly; main and map are set by each open.
 */
package ir.midanix.app.netcsetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.graphics.Paint;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.wooplr.spotlight.SpotlightView;

import io.socket.client.IO;
import io.socket.client.Socket;

import ir.midanix.app.netcsetra.util.SweetAlertDialog;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Favorite;
import unnamed.FavoriteDbHelper;
import unnamed.ItemViewHolder;
import unnamed.LastTravelStore;

/** The home map (MainActivity) as the signed-in seed user runs it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest extends WithBackend {
    /**
     * The text the address fields show while an address is being fetched.
     */
    static final String LOADING = "در حال دریافت اطلاعات ...";
    /**
     * The GPS fix resetDevice installs, so the camera opens here.
     */
    static final LatLng HOME = new LatLng(35.7575, 51.4098);
    static final LatLng DEST = new LatLng(35.7650, 51.4200);
    /**
     * Set by open for each test; map is the activity's GoogleMap once it exists.
     */
    MainActivity main;
    GoogleMap map;

    @Test
    public void mapShowsNearbyDriversAndAddressesFollowTheCamera() throws Exception {
        open("0", 0);
        // The same nearby-driver query the app makes, asked on a separate socket, gives the count
        // the label and the marker map must match.
        int near = ask("travel.list.driver", new JSONObject().put("lat", "" + HOME.latitude).put("lng", "" + HOME.longitude))
                .getJSONArray("entity").length();
        assertEquals("تعداد راننده های اطراف شما : " + near + " عدد", text(MainActivity.driverCountText));
        assertEquals(HOME, map.getCameraPosition().target);
        assertEquals(near, G.driverMarkers.size());
        // A point far from HOME: the origin text turns to loading at once, then the address comes
        // back and no drivers are listed there.
        drag(new LatLng(35.8000, 51.5000));
        assertEquals(LOADING, text(MainActivity.originText));
        until(() -> G.drivers.isEmpty() && text(MainActivity.originText).startsWith("تهران"));
        assertEquals("در این ناحیه راننده اطراف شما نیست.", text(MainActivity.driverCountText));
        String address = text(MainActivity.originText);
        drag(new LatLng(35.80001, 51.50001)); // about 1.4 m: under the threshold, nothing is asked again
        assertEquals(address, text(MainActivity.originText));
        // lastSentLatLng still holds the earlier point, showing the small move sent no new
        // request.
        assertEquals(new LatLng(35.8000, 51.5000), MainActivity.lastSentLatLng);
    }

    @Test
    public void pinTapsSetOriginThenDestinationAndShowTheFare() throws Exception {
        // Starting with no stored last location shows that pinning the destination is what stores
        // one.
        new LastTravelStore(RuntimeEnvironment.getApplication()).clear();
        assertEquals(null, new LastTravelStore(RuntimeEnvironment.getApplication()).getLastLocation());
        open("0", 0);
        LatLng origin = map.getCameraPosition().target;
        // The first tap pins the origin at the current camera target.
        MainActivity.mainActionButton.performClick();
        assertEquals(origin, MainActivity.originMarker.getPosition());
        drag(DEST);
        until(() -> text(MainActivity.destinationText).startsWith("تهران"));
        // Once the destination address has arrived, the second tap pins the destination and stores
        // DEST as the last location.
        MainActivity.mainActionButton.performClick();
        assertEquals(DEST, MainActivity.destinationMarker.getPosition());
        assertEquals(DEST, new LastTravelStore(RuntimeEnvironment.getApplication()).getLastLocation());
        // The expected fare has no stop, wait time 0, no return and no discount code.
        expectFare(fare(origin, DEST, null, "0", false, ""));
        // The shown fare must contain the character '،'.
        assertTrue(text(MainActivity.priceAllText).contains("،"));
    }

    @Test
    public void fareOptionsAskTheFareAgainWithTheirValues() throws Exception {
        LatLng origin = chooseTrip();
        // This layout toggles the stop: the first tap turns it on and the later tap turns it off
        // again.
        MainActivity.twoWayEnabledLayout.performClick();
        LatLng stop = new LatLng(35.7700, 51.4300);
        drag(stop);
        until(() -> text(MainActivity.thirdAddressText).startsWith("تهران"));
        // The stop is pinned at the camera target, which drag moved to the stop point.
        MainActivity.addStopLayout.performClick();
        assertEquals(stop, MainActivity.stopMarker.getPosition());
        expectFare(fare(origin, DEST, stop, "0", false, ""));
        // Each option change below asks for the fare again, and each expected quote adds that
        // option to the ones already chosen.
        MainActivity.timeOptionLayout.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.minutes_picker)).setValue(7); // "one hour"
        // discount_back closes the picker and applies the chosen value, so the fare is asked with
        // times 60.
        picker.findViewById(R.id.discount_back).performClick();
        expectFare(fare(origin, DEST, stop, "60", false, ""));
        // The return option adds back=true to the quote while the stop and the hour stay.
        MainActivity.backOptionLayout.performClick();
        expectFare(fare(origin, DEST, stop, "60", true, ""));
        MainActivity.twoWayEnabledLayout.performClick(); // the stop off again
        expectFare(fare(origin, DEST, null, "60", true, ""));
    }

    @Test
    public void validDiscountCodeIsConfirmedAndShowsTheDiscountedFare() throws Exception {
        LatLng origin = chooseTrip();
        // sendDiscount types the code and submits; the app then shows a dialog titled with the
        // validity result.
        sendDiscount("OFF20");
        SweetAlertDialog valid = sweet("معتبر است");
        valid.findViewById(R.id.confirm_button).performClick();
        JSONObject quote = fare(origin, DEST, null, "0", false, "OFF20");
        expectFare(quote);
        // The discounted price is waited for separately, since it can arrive after the full price
        // text is already right.
        until(() -> text(MainActivity.discountPriceText).equals(G.formatAmount(quote.optString("price_discount"))));
        // With a valid code the discounted price is shown and the full price is struck through.
        assertTrue(MainActivity.discountPriceText.getVisibility() == View.VISIBLE
                && (MainActivity.priceAllText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void waitPickerCancelAndInvalidDiscountCodeResetTheirOption() throws Exception {
        LatLng origin = chooseTrip();
        MainActivity.timeOptionLayout.performClick();
        // Cancelling the picker, rather than confirming it, must reset the wait option.
        ShadowDialog.getLatestDialog().cancel();
        // A short idle lets the cancel callbacks run before the fields are read.
        idle(10);
        assertEquals("0", MainActivity.timesValue);
        assertFalse(MainActivity.timeSelected);
        sendDiscount("NOPE");
        sweet("نامعتبر");
        // An invalid code shows its dialog and a toast, and clears the stored code and its
        // selection flag.
        assertEquals("کد تخفیف شما نا معتبر است.", ShadowToast.getTextOfLatestToast());
        assertEquals("", MainActivity.discountCode);
        assertFalse(MainActivity.discountSelected);
        // The fare falls back to the quote with no discount and the discounted price is hidden.
        expectFare(fare(origin, DEST, null, "0", false, ""));
        assertEquals(View.GONE, MainActivity.discountPriceText.getVisibility());
    }

    @Test
    public void tapWhileTheAddressLoadsOnlyAsksToWait() throws Exception {
        open("0", 0);
        // The tap comes right after the drag, while the new origin address is still loading.
        drag(new LatLng(35.7600, 51.4150));
        MainActivity.mainActionButton.performClick();
        assertEquals("در حال دریافت اطلاعات  ...", ShadowToast.getTextOfLatestToast());
        // The wait toast is all that happens: tripState stays 0 and no origin is pinned.
        assertEquals(0, MainActivity.tripState);
        until(() -> text(MainActivity.originText).startsWith("تهران"));
        MainActivity.mainActionButton.performClick();
        drag(DEST);
        // Reset so the assertion below sees a toast from this tap and not the one shown earlier.
        ShadowToast.reset();
        MainActivity.mainActionButton.performClick();
        assertEquals("در حال دریافت اطلاعات  ...", ShadowToast.getTextOfLatestToast());
        // The tap while the destination address loads also only shows the toast, and tripState
        // stays at the value it had with the origin pinned.
        assertEquals(2, MainActivity.tripState);
    }

    @Test
    public void backResetsTheTripThenASecondPressWithinTwoSecondsExits() throws Exception {
        chooseTrip();
        MainActivity.twoWayEnabledLayout.performClick();
        drag(new LatLng(35.7700, 51.4300));
        MainActivity.addStopLayout.performClick();
        // One back press clears the whole trip, stop included, back to tripState 0, the unset
        // destination text and the action button shown.
        main.onBackPressed();
        assertEquals(0, MainActivity.tripState);
        assertEquals("هنوز انتخاب نشده است .", text(MainActivity.destinationText));
        assertEquals(View.VISIBLE, MainActivity.mainActionButton.getVisibility());
        // A fare asked with no stop must match, so the stop chosen before the back press is gone.
        LatLng origin = map.getCameraPosition().target; // a new trip: its fare has no stop
        MainActivity.mainActionButton.performClick();
        drag(new LatLng(35.7450, 51.3950));
        until(() -> text(MainActivity.destinationText).startsWith("تهران"));
        MainActivity.mainActionButton.performClick();
        expectFare(fare(origin, new LatLng(35.7450, 51.3950), null, "0", false, ""));
        // The first press resets the trip; the second starts the exit window and shows the toast.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals("برای خروج مجددا کلیک کنید", ShadowToast.getTextOfLatestToast());
        // 2.1 s of looper time passes the two-second window, so the next press does not exit.
        idle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idle(1000);
        // This press comes 1 s after the previous one, inside its window, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void favouritePlacesListsConfirmedOnesAndTapMovesTheCamera() throws Exception {
        FavoriteDbHelper db = new FavoriteDbHelper(RuntimeEnvironment.getApplication());
        // Two favourites differ in the last constructor argument, 3 and 1; only the one stored
        // with 3 is listed in the dialog.
        db.insertFavorite(new Favorite(0, "35.7600", "51.4150", "خانه", 3));
        db.insertFavorite(new Favorite(0, "35.7000", "51.3000", "کار", 1));
        open("0", 0);
        MainActivity.driverListLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.item_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        ItemViewHolder home = row(list, 0);
        assertEquals("خانه", text(home.titleView));
        // Tapping the title moves the camera to that favourite and closes the dialog.
        home.titleView.performClick();
        assertEquals(new LatLng(35.7600, 51.4150), map.getCameraPosition().target);
        assertFalse(dialog.isShowing());
        // one helper used again: a far place is stored after a near one matched, both ways of adding
        SocketService.connectionListener = status -> { };
        // 35.7601,51.4151 lies about 14 m from the stored 35.7600,51.4150, so it matches and adds
        // nothing; the far point is stored, giving 3 rows in all.
        db.addNearbyFavorite(new Favorite(1, "35.7601", "51.4151", "ssss", 0));
        db.addNearbyFavorite(new Favorite(1, "35.9000", "51.9000", "ssss", 0));
        assertEquals(3, db.getFavoriteCount());
        // The same check through the prompting method: 35.7001,51.3001 is about 14 m from the
        // stored place at 35.7000,51.3000 and is not added, the far one is, giving 4.
        db.addFavoriteWithPrompt(new Favorite(1, "35.7001", "51.3001", "باغ", 3));
        db.addFavoriteWithPrompt(new Favorite(1, "35.5000", "51.1000", "کوه", 3));
        assertEquals(4, db.getFavoriteCount());
    }

    @Test
    public void favouriteAddAsksBeforeReplacingANearbyPlaceAndRenameDeleteStore() throws Exception {
        FavoriteDbHelper db = new FavoriteDbHelper(RuntimeEnvironment.getApplication());
        db.insertFavorite(new Favorite(0, "35.7600", "51.4150", "خانه", 3));
        open("0", 0);
        // The camera target is where the add button stores the new place.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.7800, 51.4400), 14));
        MainActivity.driverListLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.item_recycler);
        dialog.findViewById(R.id.add_favorite_place).performClick();
        // The name prompt's answer adds a second confirmed favourite at the camera target.
        answer(sweet("نام محل را وارد نمایید"), "پارک");
        assertEquals(2, list.getAdapter().getItemCount());
        Favorite park = db.getConfirmedFavorites().get(1);
        // The joined getters give the target 35.7800,51.4400 back as 35.78 and 51.44 with the
        // entered name last.
        assertEquals("35.78|51.44|پارک", park.getName() + "|" + park.getLat() + "|" + park.getLng());
        // A move of 0.0001 degrees keeps the new target close to the park, so adding here asks
        // before replacing it.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.7801, 51.4401), 14));
        dialog.findViewById(R.id.add_favorite_place).performClick();
        answer(sweet("نام محل را وارد نمایید"), "باغ");
        SweetAlertDialog replace = sweet("توجه");
        assertTrue(text(replace.findViewById(R.id.content_text)).contains("پارک"));
        replace.findViewById(R.id.confirm_button).performClick();
        // Confirming the replace prompt stores the new name in the park's place, read back through
        // the same getter that held the name above.
        assertEquals("باغ", db.getConfirmedFavorites().get(1).getLng());
        // The right icon renames a row and the list shows the new name; the left icon deletes it
        // after a confirm.
        row(list, 0).rightIconView.performClick();
        answer(sweet("نام محل را وارد نمایید"), "منزل");
        assertEquals("منزل", db.getConfirmedFavorites().get(0).getLng());
        assertEquals("منزل", text(row(list, 0).titleView));
        row(list, 0).leftIconView.performClick();
        sweet("توجه").findViewById(R.id.confirm_button).performClick();
        assertEquals(1, db.getConfirmedFavorites().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void myLocationTrafficAndPlaceSearchMoveTheMap() throws Exception {
        open("0", 0);
        LatLng here = new LatLng(35.7520, 51.4030);
        // A new last-known GPS fix, so the my-location button has a different point to move to.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(here));
        MainActivity.myLocationButton.performClick();
        assertEquals(here, map.getCameraPosition().target);
        assertEquals(LOADING, text(MainActivity.originText));
        until(() -> text(MainActivity.originText).startsWith("تهران"));
        MainActivity.trafficButton.performClick();
        assertTrue(map.isTrafficEnabled());
        MainActivity.trafficButton.performClick();
        assertFalse(map.isTrafficEnabled());
        LatLng place = new LatLng(35.7600, 51.4200);
        // The search button's result moves the camera, and the origin address is fetched again for
        // the new target.
        search(MainActivity.searchButton, place);
        assertEquals(place, map.getCameraPosition().target);
        assertEquals(LOADING, text(MainActivity.originText));
        // lastSentLatLng reaching the searched place shows the request for that point was sent.
        until(() -> text(MainActivity.originText).startsWith("تهران") && place.equals(MainActivity.lastSentLatLng));
    }

    @Test
    public void searchBoxesMoveTheOriginThenTheDestination() throws Exception {
        open("0", 0);
        LatLng place = new LatLng(35.7600, 51.4200);
        // The two autocomplete fragments' own views act as search buttons: the first before any
        // pin, the second after the origin is pinned.
        search(main.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView(), place);
        assertEquals(place, map.getCameraPosition().target);
        MainActivity.mainActionButton.performClick();
        search(main.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment_dest).getView(), DEST);
        assertEquals(DEST, map.getCameraPosition().target);
    }

    @Test
    public void searchForTheDestinationAndMyLocationWithGpsOffAskForSettings() throws Exception {
        open("0", 0);
        // With the origin pinned, the search result fills the destination address rather than the
        // origin's.
        MainActivity.mainActionButton.performClick();
        search(MainActivity.searchButton, DEST);
        assertEquals(LOADING, text(MainActivity.destinationText));
        until(() -> text(MainActivity.destinationText).startsWith("تهران"));
        // With GPS turned off, the my-location button opens the location settings screen and
        // leaves the camera where it was.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LatLng before = map.getCameraPosition().target;
        MainActivity.myLocationButton.performClick();
        idle(100);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertEquals(before, map.getCameraPosition().target);
    }

    @Test
    public void festivalIntroLeadsToTheChargeOperatorAndTheTour() throws Exception {
        // The festival's active flag and date come from the backend's reply, so the screen opens
        // with the same values the app would pass.
        JSONObject festival = ask("my.travel", new JSONObject().put("locale", "fa")).getJSONObject("jashnvare");
        open(festival.getString("active"), festival.getLong("date"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.discLayout).getVisibility());
        assertTrue(text(main.findViewById(R.id.labelText)).contains("جشنواره"));
        // The festival dialog leads to the operator dialog; choosing crdView3 stores operator 3
        // and sets the action image to the matching drawable.
        sweet("جشواره ویژه سفرینو").findViewById(R.id.confirm_button).performClick();
        SweetAlertDialog charge = sweet("اپراتور سیم کارتی که دوست داری رایگان شارژ بشه رو انتخاب کن");
        charge.findViewById(R.id.crdView3).performClick();
        assertEquals(3, main.getSharedPreferences("charge", Context.MODE_PRIVATE).getInt("operator", 0));
        assertEquals(R.drawable.rightell, shadowOf(((ImageView) main.findViewById(R.id.actionChargeImgView)).getDrawable()).getCreatedFromResId());
        charge.findViewById(R.id.confirm_button).performClick();
        // The alert1 flag turns true after the operator is confirmed, and the backend's first user
        // has chargeType 3.
        until(() -> G.preferences.getBoolean("alert1", false));
        assertTrue(new JSONObject(Backend.post("control/state")).getJSONArray("users").getJSONObject(0).getInt("chargeType") == 3);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The tour's SpotlightView is added as the last child of the window's decor view.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof SpotlightView);
    }

    @Test
    public void countdownEndHidesTheOverlayAndAChargeErrorShowsItsFirstError() throws Exception {
        // alert1 is set before opening, the flag the previous test saw turn true after the
        // operator was confirmed.
        G.preferences.edit().putBoolean("alert1", true).commit();
        // Active with date 60; after 61 s of looper time the overlay is gone.
        open("1", 60);
        View overlay = main.findViewById(R.id.over_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idle(61000);
        assertEquals(View.GONE, overlay.getVisibility());
        main.findViewById(R.id.discLayout).performClick();
        // An unknown api makes the operator confirm fail with the backend's error text in a dialog
        // titled with the error.
        G.preferences.edit().putString("api", "unknown-api").commit();
        sweet("اپراتور سیم کارتی که دوست داری رایگان شارژ بشه رو انتخاب کن").findViewById(R.id.confirm_button).performClick();
        SweetAlertDialog error = sweet("خطا");
        assertEquals("اطلاعات ارسال شده صحیح نیست", text(error.findViewById(R.id.content_text)));
        error.findViewById(R.id.confirm_button).performClick();
        main.findViewById(R.id.discLayout).performClick();
        String server = G.baseUrl;
        // With nothing listening, the same confirm shows the no-connection toast instead of a
        // dialog.
        G.baseUrl = "http://127.0.0.1:1/";
        try {
            sweet("اپراتور سیم کارتی که دوست داری رایگان شارژ بشه رو انتخاب کن").findViewById(R.id.confirm_button).performClick();
            until(() -> "دسترسی به اینترنت موجود نمی باشد.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            G.baseUrl = server;
        }
    }

    @Test
    public void newsShowsTheDialogAndPostsTheNotification() throws Exception {
        open("0", 0);
        // News pushed from the backend reaches the app over its socket, shows a dialog with title
        // and text on two lines, and posts a notification with the title.
        Backend.post("control/news", "title", "خبر", "text", "تخفیف ویژه", "mobile", "09120000000");
        SweetAlertDialog news = sweet("خبر جدید");
        assertEquals("خبر\nتخفیف ویژه", text(news.findViewById(R.id.content_text)));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("خبر", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void walletBalanceShowsInTheDrawerOnResume() throws Exception {
        open("0", 0);
        String balance = new JSONObject(Backend.post("control/state")).getJSONArray("users").getJSONObject(0).getString("balance");
        // The balance comes from the first user in the backend's state and must show in the
        // drawer's balance text, formatted.
        until(() -> text(MainActivity.walletBalanceText).equals(G.formatAmount(balance)));
    }

    // ---- helpers ----

    /** From the map as opened: origin pin, a drag to DEST, destination pin; waits for the fare. */
    LatLng chooseTrip() throws Exception {
        // The origin is read before the first tap, since that tap pins the origin at this camera
        // target.
        open("0", 0);
        LatLng origin = map.getCameraPosition().target;
        MainActivity.mainActionButton.performClick();
        drag(DEST);
        until(() -> text(MainActivity.destinationText).startsWith("تهران"));
        MainActivity.mainActionButton.performClick();
        expectFare(fare(origin, DEST, null, "0", false, ""));
        return origin;
    }

    /**
     * discount_back here submits the discount dialog, as it closes the time picker elsewhere.
     */
    void sendDiscount(String code) {
        MainActivity.discountOptionLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.code_edit_text)).setText(code);
        dialog.findViewById(R.id.discount_back).performClick();
    }

    /** Answers the place search screen the search button (or box) opens with this place. */
    void search(View button, LatLng place) {
        // The click must start the place search for a result; the test then feeds RESULT_OK with
        // the place's lat, lng and a name as that result.
        button.performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocomplete.ACTION_SEARCH, asked.getAction());
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("lat", place.latitude).putExtra("lng", place.longitude).putExtra("name", "میدان"));
    }

    /** Waits for the app's dialog with this title to show. */
    static SweetAlertDialog sweet(String title) throws Exception {
        // All three are required: the latest dialog is a SweetAlertDialog, it is showing, and its
        // title matches, so an older dialog with the same title is not taken.
        until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).equals(title));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog's input and confirms. */
    static void answer(SweetAlertDialog dialog, String input) {
        // The input is the first child of the first child of the dialog's custom view container.
        ViewGroup custom = dialog.findViewById(R.id.custom_view_container);
        ((EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setText(input);
        dialog.findViewById(R.id.confirm_button).performClick();
    }

    /**
     * An exact 800 by 1200 measure and layout creates the holders, without which
     * findViewHolderForAdapterPosition can return null.
     */
    static ItemViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        return (ItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** A device with location granted and a GPS fix at HOME; no socket left from an earlier test. */
    static void resetDevice() {
        // Static fields are cleared so the waits in open start from a known state and do not pass
        // on values left by another test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(HOME));
        GPSTracker.location = null;
        MainActivity.lastSentLatLng = null;
        G.userId = 0;
        G.drivers.clear();
        G.driverMarkers.clear();
        AppRunner.closeSocket();
    }

    /** Connects SocketService as the signed-in user, then opens MainActivity with Splash's extras. */
    void open(String active, long date) throws Exception {
        // G.userId was reset to 0, so the wait until it is 1 shows the new SocketService
        // connection has signed in.
        resetDevice();
        AppRunner.signIn("seed-api");
        Robolectric.buildService(SocketService.class).create();
        until(() -> G.userId == 1);
        Robolectric.buildService(GPSTracker.class).create(); // as Splash starts it
        AppRunner.bindServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("text", "جشنواره").putExtra("date", date).putExtra("active", active);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The map, at least one nearby driver and a resolved origin address must all be ready
        // before a test starts.
        until(() -> main.googleMap != null && !G.drivers.isEmpty() && text(MainActivity.originText).startsWith("تهران"));
        map = main.googleMap;
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A GPS fix with 5 m accuracy at the given point.
     */
    static Location location(LatLng at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        location.setAccuracy(5);
        return location;
    }

    /** A finger on the map while the camera moves to the point, then lifted. */
    void drag(LatLng to) {
        // The camera moves between a touch down and a touch up on the map fragment's parent, so
        // the move happens inside a touch.
        View wrapper = (View) MainActivity.mapFragment.getView().getParent();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(to, map.getCameraPosition().zoom));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Advances the main looper's virtual clock without any real wait.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Throws AssertionError after 10 s; each round runs 20 ms of looper time and sleeps 10 ms so
     * socket threads can reply.
     */
    static void until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(20);
            Thread.sleep(10);
        }
    }

    /**
     * price_all is formatted with G.formatAmount and compared with the shown price until they
     * match or the wait times out.
     */
    void expectFare(JSONObject quote) throws Exception {
        String shown = G.formatAmount(quote.getString("price_all"));
        until(() -> text(MainActivity.priceAllText).equals(shown));
    }

    /** What the stand-in quotes for these values, asked on a socket of the test's own. */
    static JSONObject fare(LatLng o, LatLng d, LatLng stop, String times, boolean back, String discount) throws Exception {
        // Coordinates are sent as strings built from the doubles, so 35.7575 is sent as "35.7575";
        // with no stop, lat3 and lng3 are empty strings.
        return ask("travel.calculation.cost", new JSONObject().put("lat", "" + o.latitude).put("lng", "" + o.longitude)
                .put("lat2", "" + d.latitude).put("lng2", "" + d.longitude)
                .put("lat3", stop == null ? "" : "" + stop.latitude).put("lng3", stop == null ? "" : "" + stop.longitude)
                .put("times", times).put("back", back).put("discount", discount));
    }

    /**
     * Connects, identifies as seed-api, sends the event after the connect.start reply, and returns
     * the first reply to it; returns null if none comes within 10 s, and always closes the socket.
     */
    static JSONObject ask(String event, JSONObject data) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket socket = IO.socket(Backend.start(), options);
        BlockingQueue<JSONObject> replies = new ArrayBlockingQueue<>(2);
        socket.on("connect", a -> {
            try {
                socket.emit("connect.start", new JSONObject().put("api", "seed-api").put("type", "user"));
            } catch (Exception ignored) {
            }
        }).on("connect.start", a -> socket.emit(event, data)).on(event, a -> replies.add((JSONObject) a[0]));
        socket.connect();
        try {
            return replies.poll(10, TimeUnit.SECONDS);
        } finally {
            socket.close();
        }
    }
}
