/*
 * Robolectric tests of the launch path (Splash starts or reuses SocketService, asks my.travel, and
 * the reply picks the next screen) and of the routes the service takes on its own when a trip
 * changes in the background. Each test runs against a live backend from WithBackend, moving trips
 * through their states with Backend.post on control endpoints, while AppRunner steps the app's
 * main looper. SocketService keeps its socket and listeners in statics, so they are cleared before
 * each test. The helpers poll under a 10 s deadline because replies arrive on socket threads, not
 * on the test's thread.
 */
package ir.midanix.app.netcsetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Launch (Splash -> SocketService -> my.travel -> next screen) and the background socket routes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends WithBackend {
    /** SocketService keeps its socket and listeners in statics: drop what an earlier test left. */
    @Before
    public void resetSocket() {
        AppRunner.closeSocket();
        SocketService.readyListener = null;
        SocketService.myTravelListener = null;
        SocketService.acceptListener = null;
        SocketService.stopListener = null;
        // Cleared as well, so no Splash from an earlier test still counts as showing.
        Splash.inForeground = false;
    }

    @Test
    public void signedInWithoutTripOpensMain() throws Exception {
        AppRunner.signIn("seed-api");
        Activity main = AppRunner.launch();
        assertEquals(MainActivity.class, (main = until(MainActivity.class)).getClass());
        // run(1500) returns the screen showing after 1.5 s; being the same MainActivity shows that
        // nothing else was opened in that time.
        assertSame("one reply routes, not each connect.start's", main, AppRunner.run(1500));
        // no location grant yet: the map asks for it, and the grant turns the my-location layer on
        GoogleMap map = ((MainActivity) main).googleMap;
        // The map asks with request code 11, and the test answers with the same code below.
        assertEquals(11, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(map.isMyLocationEnabled());
        // The grant goes into the shadow first, so any check of the permission made while handling
        // the result sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(11, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());

        // opened again while the service runs: Splash asks my.travel on the service's socket, and
        // the reply routes even when it comes before onResume
        Socket socket = SocketService.socketClient;
        // ActivityManager now reports SocketService as running, so Splash reuses it rather than
        // starting it; the assertSame below checks that the socket was not replaced.
        serviceRunning();
        AppRunner.current = Robolectric.buildActivity(Splash.class).create().get();
        assertEquals(MainActivity.class, until(MainActivity.class).getClass());
        assertSame(socket, SocketService.socketClient);
    }

    @Test
    public void festivalThatIsNoObjectOrMissingOpensMainAndAnUnreadableReplyIsTold() throws Exception {
        AppRunner.signIn("seed-api");
        AppRunner.launch();
        // jashnvare is false here, not an object: the screen still opens, with active "0" and an
        // empty text.
        SocketService.myTravelListener.onMessage("{\"error\":false,\"block\":false,\"update\":\"66\",\"travel\":null,\"jashnvare\":false}");
        Intent main = started(MainActivity.class);
        assertEquals("0", main.getStringExtra("active"));
        assertEquals("", main.getStringExtra("text"));

        // no festival at all: no extras, and MainActivity still sets itself up
        AppRunner.launch();
        SocketService.myTravelListener.onMessage("{\"error\":false,\"block\":false,\"update\":\"66\",\"travel\":null}");
        Intent intent = started(MainActivity.class);
        // With the key missing entirely, Splash puts no extras at all on the intent.
        assertNull(intent.getExtras());
        AppRunner.bindServices();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(home.findViewById(R.id.main_action_button).hasOnClickListeners());
        // With no festival extras the discount layout stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.discLayout).getVisibility());

        // a reply Splash cannot route (an update that is no number) is told, and closing leaves
        Splash splash = (Splash) AppRunner.launch();
        SocketService.myTravelListener.onMessage("{\"error\":false,\"block\":false,\"update\":\"new\",\"travel\":null}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("خطا", text(dialog, R.id.title_text));
        dialog.findViewById(R.id.confirm_button).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void openTripOpensDriverInfoAndStoppedTripOpensAccept() throws Exception {
        // A fresh user, so trips left by other tests cannot be the open trip this launch finds.
        String api = Backend.newUser();
        int trip = request(api);
        JSONObject driver = accept(trip);
        AppRunner.signIn(api);
        MainActivity.originMarker = MainActivity.destinationMarker = null; // a new process
        // Both flags are cleared so DriverInfo starts from its default state.
        DriverInfo.backTrip = DriverInfo.backTripEnabled = false;
        AppRunner.launch();
        DriverInfo info = (DriverInfo) until(DriverInfo.class);
        Intent shown = info.getIntent();
        assertEquals("" + trip, shown.getStringExtra("id"));
        // Status "2" is what an accepted trip carries when Splash routes it to DriverInfo.
        assertEquals("2", shown.getStringExtra("status"));
        assertEquals(driver.getString("name"), shown.getStringExtra("drivername"));
        assertEquals(driver.getString("plack"), shown.getStringExtra("plaque"));
        stopExtras(shown);
        info.backButton.performClick(); // the fare asked again from the trip's points
        // The expected text is the backend's round-trip fare for origin (35.7575, 51.4098) and
        // destination (35.70, 51.42), followed by the currency word; the loop gives the reply up
        // to 100 × 50 ms = 5 s.
        String fare = Backend.roundTripFare(35.7575, 51.4098, 35.70, 51.42) + " تومان";
        for (int i = 0; i < 100 && !info.priceView.getText().toString().equals(fare); i++) {
            AppRunner.run(50);
        }
        assertEquals(fare, info.priceView.getText().toString());

        resetSocket(); // the stop below reaches the app only through the next launch
        Backend.post("control/start", "travel_id", "" + trip);
        Backend.post("control/stop", "travel_id", "" + trip);
        AppRunner.launch();
        shown = until(Accept.class).getIntent();
        assertEquals("" + trip, shown.getStringExtra("id"));
        // A stopped trip arrives with status "7" and pay "0", and Splash sends it to Accept.
        assertEquals("7", shown.getStringExtra("status"));
        assertEquals("0", shown.getStringExtra("pay"));
        stopExtras(shown);
        // Paying cash is the last step after stop in both trip tests.
        Backend.post("control/cash", "travel_id", "" + trip);
    }

    /** The trip's stop, as request() asks it, goes on with the screen Splash opens. */
    private static void stopExtras(Intent shown) {
        // These are the stop coordinates request() sent (lat3 35.73, lng3 51.415), handed on as
        // strings.
        assertEquals("35.73", shown.getStringExtra("lat3"));
        assertEquals("51.415", shown.getStringExtra("lng3"));
        // The stop's address is expected to begin with the city name.
        assertTrue(shown.getStringExtra("twoaddress").startsWith("تهران"));
    }

    @Test
    public void blockedUserGetsBlockedDialogAndStays() throws Exception {
        AppRunner.signIn("blocked-api");
        Splash splash = (Splash) AppRunner.launch();
        Dialog dialog = dialog();
        assertEquals("غیر فعال هستید", text(dialog, R.id.title_text));
        // After 300 ms of further running, Splash is still the current screen, so a blocked user
        // is routed nowhere.
        AppRunner.run(300);
        assertEquals(splash, AppRunner.current);
    }

    @Test
    public void newerVersionAsksToUpdateCancelOpensLinkConfirmGoesOn() throws Exception {
        // The backend now reports version 67 against the app's 66; the finally block puts 66 back
        // so later tests do not see a newer version.
        Backend.post("control/update", "update", "67");
        try {
            AppRunner.signIn("seed-api");
            AppRunner.launch();
            Dialog dialog = dialog();
            assertEquals("بروز رسانی", text(dialog, R.id.title_text));
            assertEquals("بله", text(dialog, R.id.cancel_button)); // yes opens the link, no goes on
            assertEquals("خیر", text(dialog, R.id.confirm_button));
            dialog.findViewById(R.id.cancel_button).performClick();
            Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // The link opened is the backend's root URL with a trailing slash.
            assertEquals(Backend.start() + "/", browser.getDataString());
            dialog.findViewById(R.id.confirm_button).performClick();
            assertEquals(MainActivity.class, until(MainActivity.class).getClass());
        } finally {
            Backend.post("control/update", "update", "66");
        }
    }

    @Test
    public void rejectedKeyLogsOut() throws Exception {
        AppRunner.signIn("no-such-api");
        AppRunner.launch();
        assertEquals(GetCard.class, until(GetCard.class).getClass());
        // A key the backend rejects is cleared to an empty string rather than removed, and the app
        // goes to GetCard.
        assertEquals("", G.preferences.getString("api", null));
        assertEquals("اطلاعات ارسال شده صحیح نیست", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsDialogAndSendsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null active network info is how the app is made to see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRunner.signIn("seed-api");
        AppRunner.launch();
        Dialog dialog = dialog();
        assertEquals("اینترنت موجود نیست", text(dialog, R.id.title_text));
        // Every started service is checked, so SocketService must not appear among them at all.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            assertNotEquals(SocketService.class.getName(), started.getComponent().getClassName());
        }
        assertNull(SocketService.socketClient);
        assertNull(SocketService.myTravelListener);
        dialog.findViewById(R.id.cancel_button).performClick();
        // Cancelling the no-network dialog finishes the Splash that showed it.
        assertTrue(AppRunner.current.isFinishing());
    }

    @Test
    public void backgroundAcceptOpensDriverInfoStopOpensAcceptWithNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String api = Backend.newUser();
        AppRunner.signIn(api);
        // Zeroed here, so the loop below can wait (up to 10 s, polling every 20 ms) until the
        // service's connection sets G.userId again.
        G.userId = 0;
        // Only the service is created; no Splash or other screen is in front, so the accept and
        // stop below take the service's background routes.
        Robolectric.buildService(SocketService.class).create();
        for (long end = System.currentTimeMillis() + 10000; G.userId == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        int trip = request(api);
        JSONObject driver = accept(trip);
        // The accept reaches the service on its socket, which starts DriverInfo from the socket's
        // thread, so started() polls for the intent.
        Intent accepted = started(DriverInfo.class);
        assertEquals("" + trip, accepted.getStringExtra("id"));
        assertEquals(driver.getString("name"), accepted.getStringExtra("drivername"));
        assertEquals(driver.getString("car"), accepted.getStringExtra("car"));
        assertEquals(driver.getString("mobile"), accepted.getStringExtra("mobile"));
        AppRunner.bindServices();
        Robolectric.buildActivity(DriverInfo.class, accepted).setup();

        // start and then stop move the trip into the stopped state, which makes the service start
        // Accept and post both notifications.
        Backend.post("control/start", "travel_id", "" + trip);
        Backend.post("control/stop", "travel_id", "" + trip);
        Intent stopped = started(Accept.class);
        assertEquals("" + trip, stopped.getStringExtra("id"));
        assertEquals("7", stopped.getStringExtra("status"));
        assertNotNull(stopped.getStringExtra("Origin_addresses"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification is looked up by its tag ("userstart", "userstop") and id 0.
        assertNotNull(shadowOf(nm).getNotification("userstart", 0));
        Notification stop = shadowOf(nm).getNotification("userstop", 0);
        assertEquals("سفر شما با موفقیت به پایان رسید", stop.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the stop notification goes through Splash, so the launch path routes the trip
        // again.
        assertEquals(Splash.class.getName(),
                shadowOf(stop.contentIntent).getSavedIntent().getComponent().getClassName());
        Backend.post("control/cash", "travel_id", "" + trip);
    }

    @Test
    public void repliesNoScreenListensForAreDropped() throws Exception {
        AppRunner.signIn("seed-api");
        // With these listeners null, no screen is listening for the four replies below.
        SocketService.travelSendListener = null;
        SocketService.travelLocationListener = null;
        SocketService.driverListListener = null;
        SocketService.costListener = null;
        // As in the test above: waits until the service's connection has set the user id.
        G.userId = 0;
        Robolectric.buildService(SocketService.class).create();
        for (long end = System.currentTimeMillis() + 10000; G.userId == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // a listener of the test's own, after the service's, hears each reply only if the service's did not throw
        ArrayBlockingQueue<String> heard = new ArrayBlockingQueue<>(4);
        // Coordinates go as strings here; travel.send is sent with an empty object instead.
        JSONObject here = new JSONObject().put("lat", "35.7575").put("lng", "51.4098");
        for (String event : new String[]{"travel.send", "travel.location", "travel.list.driver", "travel.calculation.cost"}) {
            SocketService.socketClient.on(event, args -> heard.add(event));
            SocketService.socketClient.emit(event, event.equals("travel.send") ? new JSONObject() : here);
            // poll returns null after 10 s with nothing heard, which fails the comparison with the
            // event name.
            assertEquals(event, heard.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void connectivityChangeStartsSocketServiceOnlyWhenNotRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the app's receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        serviceRunning();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the service is listed as running, the same broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Lists SocketService among the running services, as Android would once it has started. */
    private static void serviceRunning() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SocketService.class);
        // setServices replaces the shadow's whole list with this one entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /** Runs the app until the screen showing is of the class, up to 10 s. */
    private static Activity until(Class<?> screen) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // run(50) steps the app 50 ms and returns the screen now showing.
            if (screen.isInstance(AppRunner.run(50))) {
                break;
            }
        }
        // Returns whatever is current even on timeout, so the caller's class check fails rather
        // than this method throwing.
        return AppRunner.current;
    }

    /** Runs the app until a dialog shows, up to 10 s. */
    private static Dialog dialog() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            AppRunner.run(50);
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog may already be dismissed, so it counts only while showing.
            if (d != null && d.isShowing()) {
                return d;
            }
        }
        // Ten seconds with no showing dialog fails the test here.
        throw new AssertionError("no dialog");
    }

    private static String text(Dialog dialog, int id) {
        // The view under the id must be a TextView, or the cast throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The next screen the service started, waiting up to 10 s (it starts them on the socket's thread). */
    private static Intent started(Class<?> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sleep in the loop's update paces polling at 20 ms; a sleep after the last try only
        // delays the failure.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so screens started before the
            // wanted one are skipped and used up.
            if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** A driver accepts the trip; gives the driver. */
    private static JSONObject accept(int trip) throws Exception {
        // The accept response nests the driver under travel.driver.
        return new JSONObject(Backend.post("control/accept", "travel_id", "" + trip)).getJSONObject("travel").getJSONObject("driver");
    }

    /** Requests a ride as the user's other device would (travel.send); gives the trip id. */
    private static int request(String api) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives this socket its own connection instead of sharing a cached one with the
        // app's socket to the same URL.
        options.forceNew = true;
        Socket socket = IO.socket(Backend.start(), options);
        ArrayBlockingQueue<JSONObject> reply = new ArrayBlockingQueue<>(1);
        // The listener is registered before connecting so the reply cannot be missed.
        socket.on("travel.send", args -> reply.offer((JSONObject) args[0]));
        // The socket.io client buffers these emits until connect() below, then sends them in
        // order: sign in as the user first, then the request.
        socket.emit("connect.start", new JSONObject().put("api", api).put("type", "user"));
        socket.emit("travel.send", new JSONObject().put("lat", 35.7575).put("lng", 51.4098).put("lat2", 35.70).put("lng2", 51.42)
                .put("lat3", 35.73).put("lng3", 51.415));
        socket.connect();
        // If no reply comes within 10 s, sent is null and the next line but one throws.
        JSONObject sent = reply.poll(10, TimeUnit.SECONDS);
        socket.close();
        // The trip id sits under tr.travel in the travel.send reply.
        return sent.getJSONObject("tr").getJSONObject("travel").getInt("id");
    }
}
