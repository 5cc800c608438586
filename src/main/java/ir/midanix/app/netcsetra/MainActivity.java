/*
 * Runs the ride-request map screen: the user pans the map under the center button and taps it to
 * drop origin, destination and optional stop markers, then sends the trip to nearby drivers. The
 * static tripState holds the step (0 origin, 2 destination, 3 stop, 5 destination set, 6 stop
 * set), and camera stops, button taps and search results all branch on it. Requests go out as
 * events on SocketService.socketClient or as Ion posts, and listeners that onCreate assigns on
 * SocketService write the replies back into static views. onCreate must bind those views first,
 * and the googleMap field is set only at the end of onMapReady.
 */
package ir.midanix.app.netcsetra;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightSequence;

import io.socket.client.IO;
import io.socket.emitter.Emitter;

import ir.midanix.app.netcsetra.JsonParse.AcceptTrip;
import ir.midanix.app.netcsetra.JsonParse.ChargeModel;
import ir.midanix.app.netcsetra.JsonParse.LocationAddress;
import ir.midanix.app.netcsetra.JsonParse.RequestTrip;
import ir.midanix.app.netcsetra.util.SweetAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.CameraMoveDebouncer;
import unnamed.Favorite;
import unnamed.FavoriteDbHelper;
import unnamed.ItemViewHolder;
import unnamed.LastTravelStore;
import unnamed.PlaceLocation;
import unnamed.RouteParser;
import unnamed.SocketClient;

/**
 * Registered through mapFragment.getMapAsync in onCreate, so onMapReady runs only after onCreate
 * has bound the views. Until then the googleMap field is null, so anything that reads it must be
 * reached later or catch its own errors, as the traffic toggle does.
 */
public class MainActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * The static view fields are assigned in onCreate and read by static helpers such as
     * checkRequestStatus, resetToOrigin and showTripRequestDialog, so those helpers work only
     * after an instance has run onCreate. Because the fields are static, a later instance's
     * onCreate overwrites what an earlier one bound.
     */
    static TextView priceText;
    static TextView driverNameText;
    static TextView plaqueNumberText;
    static TextView plaqueSeriesText;
    static TextView carModelText;
    static TextView walletBalanceText;
    static TextView countdownText;
    static TextView durationText;
    static TextView distanceText;
    static TextView originText;
    static TextView destinationText;
    static TextView thirdAddressText;
    static TextView driverCountText;
    static LinearLayout timeOptionLayout;
    static LinearLayout driverListLayout;
    static LinearLayout backOptionLayout;
    static LinearLayout discountOptionLayout;
    static LinearLayout twoWayEnabledLayout;
    static LinearLayout routeSummaryLayout;
    static LinearLayout requestLayout;
    static LinearLayout originPromptLayout;
    static LinearLayout waitingLayout;
    static LinearLayout originInfoLayout;
    static LinearLayout priceInfoLayout;
    static LinearLayout noDriverLayout;
    static LinearLayout loadingLayout;
    /**
     * Markers dropped at the camera center by the main button: origin in state 0, destination in
     * state 2, stop in state 3 or through addStopLayout. sendCostRequest and the travel.send
     * handler read the origin and destination positions without null checks, and treat a null
     * stopMarker as no stop by sending empty lat3 and lng3.
     */
    static Marker originMarker;
    static Marker destinationMarker;
    static Marker stopMarker;
    /**
     * Created by startDriverCountdown; its onFinish restarts this same timer for the next entry of
     * G.drivers, so the field must keep pointing at the running timer.
     */
    public static CountDownTimer driverCountdown;
    static Switch serviceSwitch;
    static Switch trafficSwitch;
    static Switch gpsSwitch;
    static Switch notifySwitch;
    static Switch backSwitch;
    /**
     * Set by drawRoute and removed by calculateTrip, resetToOrigin and the countdown's last
     * onFinish before a new route is drawn or the screen goes back to origin selection.
     */
    public static Polyline routePolyline;
    /**
     * Assigned by SocketReadTask on its background thread.
     */
    static Socket tcpSocket;
    /**
     * Shown by showDiscountDialog while a code is checked and dismissed by discountListener when
     * the verdict arrives.
     */
    static ProgressDialog discountProgressDialog;
    static ProgressWheel loadingWheel;
    static TextView tripStatusText;
    static TextView dialogWaitText;
    /**
     * True between onResume and onStop.
     */
    static boolean isResumed;
    static LottieAnimationView giftAnimation;
    static LinearLayout driverInfoLayout;
    static LinearLayout sheetLayout;
    static LinearLayout bottomSheetLayout;
    static LinearLayout searchLayout;
    static LinearLayout addStopLayout;
    static LinearLayout cancelLayout;
    static LinearLayout confirmLayout;
    static LinearLayout routeOptionsLayout;
    static LinearLayout callDriverLayout;
    static LinearLayout stopsLayout;
    static LinearLayout pickupLayout;
    static LinearLayout dropoffLayout;
    static LinearLayout stopOptionsLayout;
    /**
     * Spinner shown by showTripRequestDialog while the animation JSON downloads; dismissed as soon
     * as the download callback runs.
     */
    static ProgressDialog giftProgressDialog;
    /**
     * Request code for both the location-settings screen opened by showLocationDisabledDialog and
     * the resolution dialog started by requestLocationSettings. onActivityResult acts only on
     * placeRequestCode, so results returned under this code get no handling in this class.
     */
    private final static int REQUEST_GPS = 1;
    static ImageView giftCloseImage;
    static ImageView backOptionIcon;
    static ImageView discountIcon;
    static ImageView twoWayIcon;
    static ImageView timeIcon;
    static ImageView spotlightTarget;
    static LinearLayout shareLayout;
    static LinearLayout denyLayout;
    static LinearLayout dialogActionsLayout;
    static SlideView slideToDeny;
    static Animation blinkAnimation;
    static TouchableMapFragment mapFragment;
    static View overlayView;
    /**
     * Trip-request dialog; it stays null until showTripRequestDialog has finished loading its
     * animation, which is why endTimeListener checks it before touching the dialog's views.
     */
    static Dialog giftDialog;
    /**
     * The code-entry dialog most recently built by showDiscountDialog; discountListener dismisses
     * it after the server's verdict on the code.
     */
    static Dialog discountCodeDialog;
    static ImageView driverPhoto;
    static ImageView mainActionButton;
    static ImageView myLocationButton;
    static ImageView trafficButton;
    static ImageView searchButton;
    static LatLng lastLatLng;
    static TextView statusTitleText;
    static TextView discountPriceText;
    static TextView priceAllText;
    static TextView originHintText;
    /**
     * Empty means no discount. showDiscountDialog fills it, the cost and trip payloads send it as
     * discount, and costListener strikes through the full price whenever it is non-empty at the
     * moment a cost reply arrives.
     */
    static String discountCode = "";
    /**
     * Travel id taken from the latest successful travel.send reply by travelSendListener; the
     * slide-to-deny gesture in the trip dialog sends it back as travel.user.deny.
     */
    static int travelId = 0;
    public static Handler mainHandler = new Handler();
    /**
     * Last point sent for a driver-list or address query. Most senders skip a new request unless
     * G.distance from this point exceeds 0.003, and the first send while it is null always goes
     * out. One value gates origin, destination and search-result lookups alike, so a point sent in
     * one step also affects the next step's gate.
     */
    static LatLng lastSentLatLng = null;
    /**
     * Camera target and driver-list query point that onMapReady uses when the GPS provider is
     * switched off.
     */
    static LatLng defaultLatLng = new LatLng(35.757541, 51.409833);
    /**
     * tickCount goes to 1 on a countdown tick and back to 0 when the countdown moves to the next
     * driver; driverIndex selects the entry of G.drivers whose code the countdown text shows.
     */
    static int tickCount = 0;
    static int driverIndex = 0;
    /**
     * Step of the request flow: 0 choosing origin, 2 choosing destination, 3 choosing a stop, 5
     * destination confirmed or driver found, 6 stop placed. Camera stops, the main button, search
     * results, address replies and the back button all branch on it, and values a branch does not
     * list fall through it without action.
     */
    static int tripState = 0;
    static int tempCounter = 0;
    static boolean pendingState = false;
    /**
     * Each flag mirrors whether its option icon shows the selected image. The option toggles in
     * onCreate flip them, and clearTripState, onBackPressed and the deny button in the trip dialog
     * reset all four to false.
     */
    static boolean timeSelected = false;
    static boolean discountSelected = false;
    static boolean stopSelected = false;
    static boolean backSelected = false;
    static String pendingRequestId = "";
    static String defaultTimes = "0";
    /**
     * Formatted addresses last received by travelLocationListener for the origin, destination and
     * stop; sendCostRequest sends them as origin, destination and destination2.
     */
    static String currentAddress = "";
    static String originAddress = "";
    static String destinationAddress = "";
    static String thirdAddress = "";
    static Gson gson = new Gson();
    /**
     * Last parsed travel.send reply; travelSendListener replaces it on each message.
     */
    static RequestTrip tripRequest = new RequestTrip();
    /**
     * Trip options sent with every cost and trip request: twoWayEnabled as twotravel (set when the
     * stop flow starts), backEnabled as back, and timesValue as times, a minute count from the
     * time picker with "0" meaning none.
     */
    static boolean twoWayEnabled = false;
    static boolean backEnabled = false;
    static String timesValue = "0";
    Thread socketThread;
    OutputStream socketOutput;
    ObjectInputStream socketInput;
    String lastSocketLine;
    LinearLayout menuButton;
    DrawerLayout drawerLayout;
    CardView operatorCardOne;
    CardView operatorCardTwo;
    CardView operatorCardThree;
    private BroadcastReceiver receiver;
    private SocketClient locationTracker;
    private GoogleApiClient apiClient;
    private CountdownView countdownView;
    /**
     * socket.io client created by connectSocket; it is separate from SocketService.socketClient,
     * which the rest of the request flow emits on.
     */
    io.socket.client.Socket innerSocket;
    Bitmap driverMarkerBitmap;
    PlaceAutocompleteFragment originSearchFragment;
    RelativeLayout mapContainer;
    /**
     * Reassigned by getBestLastLocation on every call.
     */
    LocationManager locationManager;
    GoogleMap googleMap;
    /**
     * Camera center recorded at each camera idle after onMapReady; null until the first idle. The
     * favorites dialog saves it as the position of a new or renamed place.
     */
    LatLng centerLatLng = null;
    /**
     * Operator choice 1, 2 or 3, each with its own image on actionChargeImgView. Card taps store
     * it under "operator" in the "charge" preferences, and onCreate and the share link read it
     * back with 1 as the default.
     */
    int chargeOperator = 1;
    /**
     * Backing list for the favorites dialog's adapter. The adapter reads this field on every call,
     * so code that reassigns it must call notifyDataSetChanged afterwards, as the delete and
     * rename handlers do.
     */
    ArrayList<Favorite> savedPlaces = new ArrayList<Favorite>();
    String[] requiredPermissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    int pendingRequest = 1;
    /**
     * Set by a first back press in state 0 and cleared 2000 ms later; a second press while it is
     * still set leaves the screen.
     */
    boolean exitPending = false;
    int retryCount = 0;
    String serverLine = "";
    /**
     * The point that AddressTask reverse-geocodes.
     */
    LatLng emptyLatLng = new LatLng(0, 0);
    /**
     * Request code for the place-autocomplete activity started by searchButton; onActivityResult
     * matches on it before reading the place.
     */
    int placeRequestCode = 2;
    /**
     * Filled in onCreate from the default display's size.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    int refreshIntervalMs = 1000;
    int retryLimit = 5;
    float lastTouchX = 0.0F;
    float lastTouchY = 0.0F;
    /**
     * Handles an intent whose SocketMSG extra is a comma-separated message. For a GetListDriver
     * message with DriverExist it replaces the driver markers with one per JSON entry; with
     * DriverNotExist it removes them and shows the empty-area text. The message needs at least two
     * comma-separated fields for parts[1] to exist.
     */
    private BroadcastReceiver socketMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("SocketMSG");
            String[] parts = message.split(",");
            System.out.println(message);
            // Only the GetListDriver type is handled here; any other first field leaves the map
            // and G.drivers unchanged.
            if (parts[0].equals("GetListDriver")) {
                if (parts[1].equals("DriverExist")) {
                    // Markers from the previous list come off the map before the new set is drawn,
                    // so each update replaces the shown drivers rather than adding to them.
                    for (Marker marker : G.driverMarkers) {
                        marker.remove();
                    }
                    try {
                        // the driver list JSON follows the "GetListDriver,DriverExist," prefix
                        String driversJson = message.substring(26, message.length());
                        System.out.println(driversJson);
                        // Each array entry needs numeric lat and lng; a missing or non-numeric
                        // value throws JSONException, which ends the loop with only the earlier
                        // entries drawn and counted.
                        JSONArray mJsonArray = new JSONArray(driversJson);
                        G.drivers.clear();
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject oneObject = mJsonArray.getJSONObject(i);
                            PlaceLocation location = new PlaceLocation();
                            location.latitude = oneObject.getDouble("lat");
                            location.longitude = oneObject.getDouble("lng");
                            if (new Random().nextInt(2) + 1 == 1) {
                                G.driverMarkers.add(googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(location.latitude, location.longitude))
                                        .title("تاکسی " + location.code)
                                        .icon(BitmapDescriptorFactory.fromBitmap(driverMarkerBitmap))));
                            } else {
                                G.driverMarkers.add(googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(location.latitude, location.longitude))
                                        .title("تاکسی " + location.code)
                                        .icon(BitmapDescriptorFactory.fromBitmap(driverMarkerBitmap))));
                            }
                            G.drivers.add(location);
                            // Written inside the loop, so after the last entry it shows the full
                            // count; three entries end with 3 in the text.
                            driverCountText.setText("تعداد راننده های اطراف شما : " + G.drivers.size() + " عدد");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (parts[1].equals("DriverNotExist")) {
                    // This branch removes the markers and empties G.drivers, so a later tap on
                    // callDriverLayout refuses the request with its no-driver toast.
                    for (Marker marker : G.driverMarkers) {
                        marker.remove();
                    }
                    G.drivers.clear();
                    driverCountText.setText("در این ناحیه راننده اطراف شما نیست.");
                }
            }
        }
    };

    /**
     * Renders the drawable into a new ARGB_8888 square bitmap whose sides are G.dpToPx(64) pixels;
     * onCreate uses it once to build the driver marker icon. Before Lollipop the drawable is first
     * wrapped by DrawableCompat and mutated.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        Bitmap bitmap = Bitmap.createBitmap(G.dpToPx(64.0F), G.dpToPx(64.0F), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the canvas size makes the drawable fill the whole square whatever
        // its intrinsic size, so icons of any size come out the same.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Shows the loading placeholder on originText and emits travel.location with the point; the
     * reply reaches travelLocationListener, which writes the address into originText while
     * tripState is 0. This variant has no distance check, so its callers gate it on lastSentLatLng
     * themselves. The placeholder is also the text mainActionButton refuses to confirm, so the
     * origin cannot be set until a reply replaces it; with no socket client nothing is sent and
     * the placeholder stays.
     */
    private void sendOriginLocation(final double lat, final double lon) {
        try {
            // The view changes go through runOnUiThread, so callers need not be on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingWheel.setVisibility(View.VISIBLE);
                    originText.startAnimation(blinkAnimation);
                    originText.setText("در حال دریافت اطلاعات ...");
                }
            });
            // The body is a JSON object holding lat and lng as numbers, unlike the driver-list
            // payloads, which send them as strings.
            JSONObject data = new JSONObject();
            data.put("lat", lat);
            data.put("lng", lon);
            if (SocketService.socketClient != null) {
                SocketService.socketClient.emit("travel.location", data);
            }
        } catch (Exception e) {
        }
    }

    // requests driving directions between the two points and draws them on the map
    private void drawRoute(LatLng src, LatLng dst) {

        // Both points go in as latitude,longitude pairs, giving for example
        // origin=10.5,20.25&destination=10.6,20.3&sensor=false.
        String str_origin = "origin=" + src.latitude + "," + src.longitude;

        String str_dest = "destination=" + dst.latitude + "," + dst.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String directionsUrl = "https://maps.googleapis.com/maps/api/directions/json?";
        final String url = directionsUrl + parameters;
        // The stored api preference goes along as a body parameter, and the reply is read as UTF-8
        // text and handled in the callback.
        Ion.with(G.context).load(url)
                .setBodyParameter("api", G.preferences.getString("api", ""))
                .asString(Charset.forName("UTF8")).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                System.out.println(url);
                // Only a reply whose first non-blank character is { is parsed; a null result or
                // any other text leaves the map as it was.
                if (result != null && result.trim().substring(0, 1).equals("{")) {
                    try {
                        final JSONObject json = new JSONObject(result);
                        RouteParser lineParser = new RouteParser();
                        // parseDirections yields one list per route, each a list of maps holding
                        // lat and lng as strings.
                        List<List<HashMap<String, String>>> routes = lineParser.parseDirections(json);
                        // lineOptions stays null only when no routes come back, and that case
                        // takes the toast branch, so addPolyline below always receives options
                        // built in the loop.
                        PolylineOptions lineOptions = null;
                        if (routes.size() < 1) {
                            Toast.makeText(getBaseContext(), "No Points", Toast.LENGTH_SHORT).show();
                        } else {
                            // A fresh PolylineOptions is made for each route, so when several
                            // routes come back only the points of the last one reach addPolyline.
                            for (int i = 0; i < routes.size(); i++) {
                                ArrayList<LatLng> points = new ArrayList<LatLng>();
                                lineOptions = new PolylineOptions();
                                List<HashMap<String, String>> segments = routes.get(i);
                                for (int j = 0; j < segments.size(); j++) {
                                    HashMap<String, String> point = segments.get(j);
                                    // The first two entries of every route, j = 0 and j = 1, are
                                    // skipped and never added to the line.
                                    if (j == 0) {
                                        continue;
                                    } else if (j == 1) {
                                        continue;
                                    }
                                    // The values are strings parsed here; a non-numeric one
                                    // throws, the catch below logs it, and no line is drawn for
                                    // that reply.
                                    double lat = Double.parseDouble(point.get("lat"));
                                    double lon = Double.parseDouble(point.get("lng"));
                                    LatLng position = new LatLng(lat, lon);
                                    points.add(position);
                                    System.out.println(position.latitude + "  " + position.longitude);
                                }
                                System.out.println(points.size());
                                lineOptions.addAll(points);
                                // Width 18, color #d500f9 and zIndex 10 are applied to the line
                                // before it is added.
                                lineOptions.width(18.0F);
                                lineOptions.color(Color.parseColor("#d500f9")).zIndex(10.0F);
                            }
                            routePolyline = googleMap.addPolyline(lineOptions);
                            // The camera fits the origin and destination markers, not the route
                            // points, so both markers must still exist when the reply arrives.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(originMarker.getPosition());
                            builder.include(destinationMarker.getPosition());

                            LatLngBounds bounds = builder.build();
                            int width = getResources().getDisplayMetrics().widthPixels;
                            // The bounds fit a box of full screen width and the height less 550
                            // pixels, padded by a tenth of the width; on a 1080x1920 screen that
                            // is 1080x1370 with 108 pixels of padding.
                            int height = getResources().getDisplayMetrics().heightPixels - 550;
                            int padding = (int) (width * 0.1);
                            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                            // newLatLngBounds with an explicit width and height can be used before
                            // the map view has been laid out.
                            googleMap.animateCamera(cu);
                        }
                    } catch (Exception jsonEx) {
                        jsonEx.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Posts the request id to web/user/check/request. On a JSON reply without a true error flag it
     * moves to tripState 5, fills the driver name, plate and car views, loads the photo from pic,
     * and swaps the waiting panel for the driver panel. Any other reply leaves the screen
     * unchanged.
     */
    public static void checkRequestStatus(String id) {
        Ion.with(G.context)
                .load(G.baseUrl + "web/user/check/request")
                .setBodyParameter("api", G.preferences.getString("api", "0"))
                .setBodyParameter("request_id", id)
                .asString(Charset.forName("UTF8")).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                System.out.println(result);
                if (result != null && result.trim().substring(0, 1).equals("{")) {
                    try {
                        // The leading { check in the line above makes nextValue return a
                        // JSONObject, so the cast holds for replies that reach this point.
                        JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                        // optBoolean gives false when error is missing, so a reply without the key
                        // counts as success here and in the other JSON callbacks of this class.
                        if (!json.optBoolean("error")) {
                            tripState = 5;
                            driverNameText.setText(json.getString("name"));
                            // The plate is split at its last two characters: for "12ABC34" pNumber
                            // is "34" and pSeries is "12ABC". pSeries goes to plaqueNumberText and
                            // pNumber to plaqueSeriesText. The plate needs at least two characters
                            // for these substrings.
                            String pNumber = json.getString("plaque_car").substring(json.getString("plaque_car").length() - 2, json.getString("plaque_car").length());
                            String pSeries = json.getString("plaque_car").substring(0, json.getString("plaque_car").length() - 2);
                            plaqueNumberText.setText(pSeries);
                            plaqueSeriesText.setText(pNumber);
                            carModelText.setText(json.getString("car"));
                            // The photo is fetched separately and set whenever its own callback
                            // runs, which can be after the driver panel is already visible.
                            Ion.with(G.context)
                                    .load(json.getString("pic"))
                                    .withBitmap()
                                    .asBitmap()
                                    .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap result) {
                                    driverPhoto.setImageBitmap(result);
                                }
                            });
                            waitingLayout.setVisibility(View.GONE);
                            driverInfoLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Emits travel.list.driver for the given point unless lastSentLatLng is set and G.distance to
     * it is 0.003 or less; the first call while lastSentLatLng is null always sends. It needs
     * SocketService.socketClient to be set and both strings to parse as numbers, since only
     * JSONException is caught.
     */
    public static void requestDriverList(final String lat, final String lng) {
        System.out.println(lat + " ," + lng);
        // The values are sent as the strings passed in, not as numbers.
        final JSONObject data = new JSONObject();
        try {
            data.put("lat", lat);
            data.put("lng", lng);
            if (lastSentLatLng == null) {
                SocketService.socketClient.emit("travel.list.driver", data);
                lastSentLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            } else {
                // only ask again once the position has moved noticeably
                if (G.distance(Double.parseDouble(lat), Double.parseDouble(lng), lastSentLatLng.latitude, lastSentLatLng.longitude) > 0.003) {
                    SocketService.socketClient.emit("travel.list.driver", data);
                    lastSentLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the operator picker dialog. Taps highlight a card, store its number and change the
     * banner image at once, before any confirm. Confirm posts the choice to
     * app/user/set/charge_type: a null result shows the no-internet toast, an error reply shows
     * its first message, and otherwise, when showGuide is true, the four-step spotlight tour runs
     * and alert1 is recorded.
     */
    private void showChargeDialog(final boolean showGuide) {
        // The choice starts at 2, so confirming without a tap sends 2 while the "charge"
        // preference keeps whatever value it held before.
        chargeOperator = 2;
        final SweetAlertDialog dialog = new SweetAlertDialog(G.currentActivity, 0);
        dialog.setTitleText("اپراتور سیم کارتی که دوست داری رایگان شارژ بشه رو انتخاب کن");
        dialog.setConfirmText("ارسال");
        // view_charge supplies the three cards; each handler below turns its own card yellow and
        // the other two white, so exactly one stays highlighted.
        View view = getLayoutInflater().inflate(R.layout.view_charge, null, false);
        operatorCardOne = (CardView) view.findViewById(R.id.crdView1);
        operatorCardTwo = (CardView) view.findViewById(R.id.crdView2);
        operatorCardThree = (CardView) view.findViewById(R.id.crdView3);
        // The three card handlers differ only in which card turns yellow (#fff9e10b), the number
        // 1, 2 or 3 stored, and the image shown on actionChargeImgView.
        operatorCardOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operatorCardOne.setCardBackgroundColor(Color.parseColor("#fff9e10b"));
                operatorCardTwo.setCardBackgroundColor(Color.parseColor("#ffffffff"));
                operatorCardThree.setCardBackgroundColor(Color.parseColor("#ffffffff"));
                chargeOperator = 1;
                SharedPreferences chargePreferences = getSharedPreferences("charge", MODE_PRIVATE);
                SharedPreferences.Editor editor = chargePreferences.edit();
                editor.putInt("operator", chargeOperator);
                editor.apply();
                editor.commit();
                ((ImageView) findViewById(R.id.actionChargeImgView)).setImageResource(R.drawable.mc);
            }
        });
        operatorCardTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operatorCardTwo.setCardBackgroundColor(Color.parseColor("#fff9e10b"));
                operatorCardOne.setCardBackgroundColor(Color.parseColor("#ffffffff"));
                operatorCardThree.setCardBackgroundColor(Color.parseColor("#ffffffff"));
                chargeOperator = 2;
                SharedPreferences chargePreferences = getSharedPreferences("charge", MODE_PRIVATE);
                SharedPreferences.Editor editor = chargePreferences.edit();
                editor.putInt("operator", chargeOperator);
                editor.apply();
                editor.commit();
                ((ImageView) findViewById(R.id.actionChargeImgView)).setImageResource(R.drawable.irancell);
            }
        });
        operatorCardThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operatorCardThree.setCardBackgroundColor(Color.parseColor("#fff9e10b"));
                operatorCardOne.setCardBackgroundColor(Color.parseColor("#ffffffff"));
                operatorCardTwo.setCardBackgroundColor(Color.parseColor("#ffffffff"));
                chargeOperator = 3;
                SharedPreferences chargePreferences = getSharedPreferences("charge", MODE_PRIVATE);
                SharedPreferences.Editor editor = chargePreferences.edit();
                editor.putInt("operator", chargeOperator);
                editor.apply();
                editor.commit();
                ((ImageView) findViewById(R.id.actionChargeImgView)).setImageResource(R.drawable.rightell);
            }
        });
        dialog.setCustomView(view);
        dialog.setCancelable(false);
        // The picker dialog is dismissed before the request starts, so the outcome is reported in
        // a fresh dialog or toast.
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog sd) {
                dialog.dismiss();
                // The api preference defaults to "0" when nothing is stored.
                String api = G.preferences.getString("api", "0");
                // The reply is parsed straight into ChargeModel through Ion's Gson support.
                Ion.with(G.context)
                        .load(G.baseUrl + "app/user/set/charge_type")
                        .setBodyParameter("charge_type", String.valueOf(chargeOperator))
                        .setBodyParameter("api", api)
                        .as(new TypeToken<ChargeModel>() {})
                        .setCallback(new FutureCallback<ChargeModel>() {
                            @Override
                            public void onCompleted(Exception e, ChargeModel result) {
                                if (result == null) { // the request failed
                                    Toast.makeText(MainActivity.this, "دسترسی به اینترنت موجود نمی باشد.", Toast.LENGTH_SHORT).show();
                                } else if (result.isError()) {
                                    SweetAlertDialog errorDialog = new SweetAlertDialog(G.currentActivity, 1);
                                    errorDialog.setTitle("خطا");
                                    // Only the first message of the error list is shown.
                                    errorDialog.setContentText(result.getErrors().get(0));
                                    errorDialog.setConfirmText("بستن");
                                    errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    });
                                    errorDialog.show();
                                } else if (showGuide) {
                                    SpotlightSequence.getInstance(MainActivity.this, null)
                                            .addSpotlight(mainActionButton, "مبدا", "با جابه جایی پین می توانید مبدا خود را انتخاب کنید و سپس روی پین فشار دهید", "21")
                                            .addSpotlight(myLocationButton, "محل شما", "جایی که شما هستید را روی نقشه نشان می دهد", "22")
                                            .addSpotlight(searchButton, "جستجو", "مکان مورد نظر خود را می توانید جستجو کنید", "23")
                                            .addSpotlight(menuButton, "منوی نرم افزار", "به بخش های مختلفی مانند کیف پول ، گزارشات سفر و ... دسترسی داشته باشید.", "24")
                                            .startSequence();
                                    // onCreate plays the festival intro only while alert1 is
                                    // false, so the intro repeats on every launch until a charge
                                    // choice has been sent successfully with showGuide true.
                                    G.preferences.edit().putBoolean("alert1", true).commit();
                                }
                            }
                        });
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns false at the first permission not granted. Below Marshmallow, or with a null context
     * or a null array, it returns true without checking, and an empty list also returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Blocking download and decode of an image URL; it has to run off the main thread, where
     * Android forbids network calls. Returns null when an IOException occurs or the stream does
     * not decode as an image.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Destination variant of sendOriginLocation: the placeholder goes on destinationText, and
     * travel.location is sent on the first call or when G.distance from lastSentLatLng exceeds
     * 0.003, which also moves lastSentLatLng to this point. travelLocationListener writes the
     * reply into destinationText while tripState is 2.
     */
    private void sendDestinationLocation(double lat, double lon) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingWheel.setVisibility(View.VISIBLE);
                    destinationText.startAnimation(blinkAnimation);
                    destinationText.setText("در حال دریافت اطلاعات ...");
                }
            });
            JSONObject data = new JSONObject();
            data.put("lat", lat);
            data.put("lng", lon);
            if (SocketService.socketClient != null) {
                if (lastSentLatLng == null) {
                    SocketService.socketClient.emit("travel.location", data);
                    lastSentLatLng = new LatLng(lat, lon);
                } else {
                    if (G.distance(lat, lon, lastSentLatLng.latitude, lastSentLatLng.longitude) > 0.003) {
                        SocketService.socketClient.emit("travel.location", data);
                        lastSentLatLng = new LatLng(lat, lon);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stop variant: the placeholder goes on thirdAddressText and travelLocationListener writes the
     * reply there while tripState is 3. The send is gated on lastSentLatLng like the destination
     * variant, but only the first send records the point.
     */
    private void sendThirdLocation(double lat, double lon) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingWheel.setVisibility(View.VISIBLE);
                    thirdAddressText.startAnimation(blinkAnimation);
                    thirdAddressText.setText("در حال دریافت اطلاعات ...");
                }
            });
            JSONObject data = new JSONObject();
            data.put("lat", lat);
            data.put("lng", lon);
            if (SocketService.socketClient != null) {
                if (lastSentLatLng == null) {
                    SocketService.socketClient.emit("travel.location", data);
                    lastSentLatLng = new LatLng(lat, lon);
                } else {
                    if (G.distance(lat, lon, lastSentLatLng.latitude, lastSentLatLng.longitude) > 0.003) {
                        SocketService.socketClient.emit("travel.location", data);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // groups the digits in threes with an Arabic comma
    private static String formatPrice(final String originalPrice) {
        // Inserts the Arabic comma before each group of three characters from the right, by
        // recursion: "1250000" becomes formatPrice("1250") + "،000", then "1" + "،250", ending as
        // "1،250،000". Strings of three characters or fewer, including empty ones, come back
        // unchanged, and characters are not checked to be digits.
        if (originalPrice.length() >= 4) {
            final String primary = originalPrice.substring(0, originalPrice.length() - 3);
            final String secondary = originalPrice.substring(originalPrice.length() - 3, originalPrice.length());

            return formatPrice(primary) + "،" + secondary;
        } else {
            return originalPrice;
        }
    }

    /**
     * overlayView is bound at the start of onCreate; onBackPressed shows it on every press, and
     * the countdown end, the destination confirm and the no-banner paths hide it.
     */
    public static void showOverlay() {
        overlayView.setVisibility(View.VISIBLE);
    }

    public static void hideOverlay() {
        overlayView.setVisibility(View.GONE);
    }

    /**
     * Puts the panels back to origin selection after a trip attempt: tripState becomes 0, the
     * destination marker is hidden rather than removed, and the route line is removed.
     * destinationMarker must be non-null.
     */
    public static void resetToOrigin() {
        requestLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        priceInfoLayout.setVisibility(View.GONE);
        driverInfoLayout.setVisibility(View.GONE);
        originHintText.setVisibility(View.VISIBLE);
        originInfoLayout.setVisibility(View.VISIBLE);
        tripState = 0;
        destinationMarker.setVisible(false);
        if (routePolyline != null)
            routePolyline.remove();
        // The title and hint go back to the origin-selection wording.
        statusTitleText.setText("تایید مبدا");
        originHintText.setText("لطفا مبدا را انتخاب کنید و تایید کنید");
        originPromptLayout.setVisibility(View.VISIBLE);
        requestLayout.setVisibility(View.GONE);
    }

    /**
     * Posts web/wallet/status with apitype 1 and shows the balance in walletBalanceText when the
     * reply is JSON without a true error flag; a missing balance key shows as an empty value.
     */
    public static void fetchWalletStatus() {
        Ion.with(G.context)
                .load(G.baseUrl + "web/wallet/status")
                .setBodyParameter("api", G.preferences.getString("api", "0"))
                .setBodyParameter("apitype", "1")
                .asString(Charset.forName("UTF8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        System.out.println("wallet" + result);
                        if (result != null && result.trim().substring(0, 1).equals("{")) {
                            try {
                                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                                if (!json.optBoolean("error")) {
                                    walletBalanceText.setText("اعتبار : " + json.optString("balance"));
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Non-cancelable dialog from activity_update whose button finishes G.currentActivity;
     * refreshUserInfo shows it when the update check does not return JSON.
     */
    public static void showUpdateDialog() {
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_update);
        LinearLayout backBtn = (LinearLayout) dialog.findViewById(R.id.close_btn);
        dialog.setCancelable(false);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.currentActivity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Saves the typed code in discountCode, shows a progress dialog and emits user.discount.
     * discountListener, set in onCreate, dismisses that progress dialog and this dialog when the
     * verdict comes. Cancelling this dialog clears the code and puts the price and the discount
     * icon back to the unselected look.
     */
    public static void showDiscountDialog() {
        discountCodeDialog = new Dialog(G.currentActivity);
        discountCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        discountCodeDialog.setContentView(R.layout.discount_dialog);
        LinearLayout backBtn = (LinearLayout) discountCodeDialog.findViewById(R.id.discount_back);
        final EditText discountText = (EditText) discountCodeDialog.findViewById(R.id.code_edit_text);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discountCode = discountText.getText().toString();
                // The progress dialog is indeterminate and not cancelable (last argument false),
                // so the user waits for discountListener to close it.
                discountProgressDialog = ProgressDialog.show(G.currentActivity, "ارسال اطلاعات", "در حال ارسال اطلاعات \n لطفا صبر نمایید", true, false);
                try {
                    JSONObject disc = new JSONObject();
                    disc.put("discount", discountText.getText().toString());
                    if (disc != null && SocketService.socketClient != null) {
                        SocketService.socketClient.emit("user.discount", disc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        discountCodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                priceAllText.setPaintFlags(0);
                discountPriceText.setVisibility(View.GONE);
                priceAllText.setTextColor(Color.parseColor("#27ae60"));
                discountCode = "";
                discountIcon.setBackgroundResource(R.drawable.select_discount);
                discountSelected = false;
            }
        });
        discountCodeDialog.show();
    }

    public static void showCloseDialog() {
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_got_it);
        LinearLayout backBtn = (LinearLayout) dialog.findViewById(R.id.discount_back);
        dialog.setCancelable(false);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.currentActivity.finish();
            }
        });
    }

    /**
     * Same activity_vip dialog that checkPlayServices builds; here the close button only dismisses
     * it.
     */
    public static void showPlayServicesDialog() {
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_vip);
        LinearLayout backBtn = (LinearLayout) dialog.findViewById(R.id.close_btn);
        dialog.setCancelable(false);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a spinner, downloads the animation JSON, builds a Lottie composition from it and only
     * then shows the trip-request dialog with that animation. callDriverLayout calls this just
     * before emitting travel.send, so the dialog appears while the request is pending, and
     * travelSendListener and endTimeListener later switch it to the no-driver message. The
     * dialog's views go into static fields so those listeners can reach them.
     */
    public static void showTripRequestDialog() {
        giftProgressDialog = new ProgressDialog(G.currentActivity);
        // The spinner can be cancelled by the user, unlike the trip dialog built later.
        giftProgressDialog.setCancelable(true);
        giftProgressDialog.show();
        Ion.with(G.context)
                .load(G.address("http://assets.example/animation/gift.json"))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            // The spinner is dismissed before parsing, so a bad reply still
                            // removes it and simply shows no trip dialog.
                            giftProgressDialog.dismiss();
                            JSONObject giftJsonObject = new JSONObject(result);
                            // fromJson builds the composition asynchronously; the dialog and its
                            // view fields are created only in the loaded callback, so until then
                            // giftDialog and those fields keep their earlier values.
                            LottieComposition.Factory.fromJson(G.currentActivity.getResources(), giftJsonObject, new OnCompositionLoadedListener() {
                                @Override
                                public void onCompositionLoaded(@Nullable LottieComposition composition) {
                                    giftDialog = new Dialog(G.currentActivity);
                                    giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    giftDialog.setCancelable(false);
                                    giftDialog.setContentView(R.layout.dialog_request_trip);
                                    dialogActionsLayout = (LinearLayout) giftDialog.findViewById(R.id.actions);
                                    dialogWaitText = (TextView) giftDialog.findViewById(R.id.dialog_text);
                                    giftAnimation = (LottieAnimationView) giftDialog.findViewById(R.id.gift);
                                    giftAnimation.setComposition(composition);
                                    giftCloseImage = (ImageView) giftDialog.findViewById(R.id.dialog_action_close);
                                    denyLayout = (LinearLayout) giftDialog.findViewById(R.id.denyLayout);
                                    slideToDeny = ((SlideView) giftDialog.findViewById(R.id.askForTaxi));
                                    giftDialog.setCancelable(false);
                                    // Deny cancels the whole selection: it repeats the reset done
                                    // by clearTripState (markers, option flags and icons, panels,
                                    // full-size map, trip options) and closes the dialog, without
                                    // emitting anything to the server.
                                    denyLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (originMarker != null) {
                                                originMarker.remove();
                                            }
                                            if (destinationMarker != null) {
                                                destinationMarker.remove();
                                            }
                                            if (stopMarker != null) {
                                                stopMarker.remove();
                                            }
                                            timeSelected = false;
                                            discountSelected = false;
                                            stopSelected = false;
                                            backSelected = false;
                                            originText.setText("لطفا مبدا را انتخاب و روی پین بزنید");
                                            destinationText.setText("هنوز انتخاب نشده است .");
                                            mainActionButton.setBackgroundResource(R.drawable.select_origin);
                                            tripState = 0;
                                            discountIcon.setBackgroundResource(R.drawable.select_discount);
                                            timeIcon.setBackgroundResource(R.drawable.select_time);
                                            twoWayIcon.setBackgroundResource(R.drawable.select_two);
                                            backOptionIcon.setBackgroundResource(R.drawable.not_back);
                                            pickupLayout.setVisibility(View.GONE);
                                            stopsLayout.setVisibility(View.GONE);
                                            dropoffLayout.setVisibility(View.GONE);
                                            routeOptionsLayout.setVisibility(View.GONE);
                                            confirmLayout.setVisibility(View.GONE);
                                            addStopLayout.setVisibility(View.GONE);
                                            stopOptionsLayout.setVisibility(View.GONE);
                                            callDriverLayout.setVisibility(View.GONE);
                                            cancelLayout.setVisibility(View.GONE);
                                            // The map view goes back to full size in both
                                            // directions.
                                            final ViewGroup.LayoutParams mapParams = mapFragment.getView().getLayoutParams();

                                            mapParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                            mapParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                                            mapFragment.getView().setLayoutParams(mapParams);
                                            mainActionButton.setVisibility(View.VISIBLE);
                                            twoWayEnabled = false;
                                            backEnabled = false;
                                            timesValue = "0";
                                            discountCode = "";
                                            discountPriceText.setVisibility(View.GONE);
                                            priceAllText.setTextColor(Color.parseColor("#27ae60"));
                                            priceAllText.setPaintFlags(0);
                                            giftDialog.dismiss();
                                        }
                                    });
                                    // This listener is attached to noDriverLayout on the main
                                    // screen, not to the dialog, and puts the dialog back into its
                                    // waiting look: slider and animation shown, close image
                                    // hidden, waiting text restored.
                                    noDriverLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            slideToDeny.setVisibility(View.VISIBLE);
                                            giftAnimation.setVisibility(View.VISIBLE);
                                            giftCloseImage.setVisibility(View.GONE);
                                            dialogWaitText.setText("لطفا منتظر بمانید ...");
                                        }
                                    });
                                    // Completing the slide vibrates for 100 ms, disables the
                                    // slider so it cannot fire twice, emits travel.user.deny with
                                    // travelId and closes the dialog. A JSONException only skips
                                    // the emit; the dialog still closes.
                                    slideToDeny.setOnSlideCompleteListener(new SlideView.OnSlideCompleteListener() {
                                        @Override
                                        public void onSlideComplete(SlideView slideView) {
                                            Vibrator v = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
                                            v.vibrate(100L);
                                            slideView.setEnabled(false);
                                            try {
                                                JSONObject obj = new JSONObject();
                                                obj.put("travel", travelId);
                                                SocketService.socketClient.emit("travel.user.deny", obj);
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                            giftDialog.dismiss();
                                        }
                                    });
                                    giftDialog.show();
                                }
                            });
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Non-cancelable dialog from blocked_dialog whose only button finishes G.currentActivity, so
     * the user can only leave.
     */
    public static void showBlockedDialog() {
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.blocked_dialog);
        LinearLayout backBtn = (LinearLayout) dialog.findViewById(R.id.blocked_back);
        dialog.setCancelable(false);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.currentActivity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Asks the user to turn location on; the positive button opens the system location settings
     * under REQUEST_GPS and the negative one only closes the dialog. checkGpsEnabled calls it when
     * the GPS provider is off.
     */
    private void showLocationDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("موقعیت مکانی شما غیر فعال است . برای استفاده از این بخش لازم است آن را فعال کنید . ")
                .setCancelable(false)
                .setPositiveButton("فعال کردن", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS);
                    }
                }).setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads the allowed location providers and, when gps is not among them, broadcasts an intent
     * addressed to the settings app's widget provider with category ALTERNATIVE and data "3".
     */
    private void sendLocationProviderIntent() {
        final String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!provider.contains("gps")) { //if gps is disabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            sendBroadcast(poke);
        }
    }

    /**
     * Asks Play Services whether the current settings satisfy a high-accuracy request with a 30 s
     * interval and 5 s fastest interval. SUCCESS only logs, RESOLUTION_REQUIRED shows the system
     * dialog to change the settings, and other codes do nothing. apiClient must already be built
     * by buildApiClient, which onCreate calls.
     */
    private void requestLocationSettings() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        System.out.println("GPS is Enabled in your device");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // the user can turn location on from a system dialog
                        try {
                            // The user's answer comes back to onActivityResult under REQUEST_GPS.
                            status.startResolutionForResult(MainActivity.this, REQUEST_GPS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * connect() starts connecting and returns without waiting, so the client may not be connected
     * yet when requestLocationSettings first uses it.
     */
    private void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    /**
     * Asks every enabled provider for its last known fix and keeps the one with the smallest
     * accuracy radius, so gps at 12 m beats network at 40 m. Providers with no fix are skipped,
     * and null comes back when none has one. getLastKnownLocation throws SecurityException without
     * location permission, and the callers wrap this in try blocks.
     */
    private Location getBestLastLocation() {
        locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        Location bestLocation = null;
        // getProviders(true) lists only enabled providers.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                // Found a location with better accuracy
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Looks up a drawable by resource name (the code passes "start", "end" and "three"), decodes
     * it and scales it to width by height. The name must match a drawable in this package for
     * decoding to give a bitmap.
     */
    public Bitmap loadResizedDrawable(String cat, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(cat, "drawable", getPackageName()));
        // filter false scales with nearest-neighbour sampling rather than bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Opens a socket.io connection; on connect it emits connect.start with api "3" and type
     * "user", and the server's connect.start answer is only logged. The disconnect handler does
     * nothing.
     */
    public void connectSocket() {
        try {
            innerSocket = IO.socket(G.address("http://203.0.113.20:7000"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        innerSocket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject object = new JSONObject();
                try {
                    object.put("api", "3");
                    object.put("type", "user");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                innerSocket.emit("connect.start", object);
            }
        }).on("connect.start", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject obj = (JSONObject) args[0];
                Log.e("Socket", "call: " + obj.toString());
            }
        }).on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        innerSocket.connect();
    }

    /**
     * Puts the screen back to an empty origin-selection state: removes all three markers, clears
     * the option flags and icons, hides the trip panels, restores the map to full size and resets
     * trip options and the price look. onCreate calls it last, after every view is bound. Only
     * stopMarker is set to null; the removed origin and destination markers stay referenced.
     */
    public void clearTripState() {
        if (originMarker != null)
            originMarker.remove();
        if (destinationMarker != null)
            destinationMarker.remove();
        if (stopMarker != null)
            stopMarker.remove();
        stopMarker = null;
        originText.setText("لطفا مبدا را انتخاب و روی پین بزنید");
        destinationText.setText("هنوز انتخاب نشده است .");
        mainActionButton.setBackgroundResource(R.drawable.select_origin);
        tripState = 0;
        discountIcon.setBackgroundResource(R.drawable.select_discount);
        timeIcon.setBackgroundResource(R.drawable.select_time);
        twoWayIcon.setBackgroundResource(R.drawable.select_two);
        backOptionIcon.setBackgroundResource(R.drawable.not_back);
        timeSelected = false;
        discountSelected = false;
        stopSelected = false;
        backSelected = false;
        pickupLayout.setVisibility(View.GONE);
        stopsLayout.setVisibility(View.GONE);
        dropoffLayout.setVisibility(View.GONE);
        routeOptionsLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.GONE);
        addStopLayout.setVisibility(View.GONE);
        stopOptionsLayout.setVisibility(View.GONE);
        callDriverLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        // The map view goes back to full size in both directions.
        final ViewGroup.LayoutParams mapParams = mapFragment.getView().getLayoutParams();

        mapParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mapParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        mapFragment.getView().setLayoutParams(mapParams);
        mainActionButton.setVisibility(View.VISIBLE);
        twoWayEnabled = false;
        backEnabled = false;
        timesValue = "0";
        discountCode = "";
        discountPriceText.setVisibility(View.GONE);
        priceAllText.setTextColor(Color.parseColor("#27ae60"));
        priceAllText.setPaintFlags(0);
    }

    /**
     * Any version string other than exactly "2.2.6" shows a non-cancelable dialog whose button
     * opens url in a viewer and finishes the current activity; the match is exact, so "2.2.6 "
     * with a trailing space or "2.2.7" both show it.
     */
    public void showVersionUpdateDialog(String deviceVersion, final String url) {
        if (!deviceVersion.equals("2.2.6")) {
            final Dialog dialog = new Dialog(G.currentActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_update_core);
            LinearLayout backBtn = (LinearLayout) dialog.findViewById(R.id.blocked_back);
            dialog.setCancelable(false);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent launchNewIntent = new Intent(Intent.ACTION_VIEW);
                    launchNewIntent.setData(Uri.parse(url));
                    startActivity(launchNewIntent);
                    G.currentActivity.finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Removes the old route line, requests a new route and posts both marker positions to
     * web/user/calculation/request. A JSON reply without a true error flag moves to tripState 2,
     * shows price, distance and duration, and stores price and request_id in G.price and
     * G.requestId; a null, non-JSON, unparsable or error reply hides the loading panel and shows
     * the no-driver panel. Both markers must exist.
     */
    public void calculateTrip() {
        if (routePolyline != null) {
            routePolyline.remove();
        }
        // The route request and the calculation request run side by side, and their callbacks may
        // arrive in either order.
        drawRoute(new LatLng(originMarker.getPosition().latitude, originMarker.getPosition().longitude),
                new LatLng(destinationMarker.getPosition().latitude, destinationMarker.getPosition().longitude));
        Ion.with(G.context)
                .load(G.baseUrl + "web/user/calculation/request")
                .setBodyParameter("api", G.preferences.getString("api", "0"))
                .setBodyParameter("lat1", "" + originMarker.getPosition().latitude)
                .setBodyParameter("lng1", "" + originMarker.getPosition().longitude)
                .setBodyParameter("lat2", "" + destinationMarker.getPosition().latitude)
                .setBodyParameter("lng2", "" + destinationMarker.getPosition().longitude)
                .asString(Charset.forName("UTF8")).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                System.out.println(result);
                if (result != null && result.trim().substring(0, 1).equals("{")) {
                    try {
                        JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                        if (!json.optBoolean("error")) {
                            originPromptLayout.setVisibility(View.GONE);
                            requestLayout.setVisibility(View.GONE);
                            tripState = 2;
                            waitingLayout.setVisibility(View.GONE);
                            statusTitleText.setText("درخواست تاکسی");
                            originHintText.setVisibility(View.GONE);
                            originInfoLayout.setVisibility(View.VISIBLE);
                            priceInfoLayout.setVisibility(View.VISIBLE);
                            // The price is grouped by formatPrice before the currency word, so
                            // "45000" shows as "45،000".
                            priceText.setText(formatPrice(json.optString("price")) + " تومان");
                            distanceText.setText(json.optString("distance"));
                            durationText.setText(json.optString("duration"));
                            G.price = json.optString("price");
                            G.requestId = json.optString("request_id");
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            noDriverLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Log.i("ssssssssss", "CCCCCCC");
                        loadingLayout.setVisibility(View.GONE);
                        noDriverLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    noDriverLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only shows showLocationDisabledDialog when the GPS provider is off; otherwise it just logs.
     */
    public void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            showLocationDisabledDialog();
        } else {
            System.out.println("hjkhjk");
        }
    }

    /**
     * Gives each driver in G.drivers 30 seconds, ticking once a second. When time runs out and
     * another driver remains, driverIndex advances and the same timer restarts; after the last one
     * a toast appears and the panels return to origin selection. With three drivers and
     * driverIndex at 0 that is up to 90 seconds. onTick reads G.drivers.get(driverIndex), so the
     * list must hold an entry at that index.
     */
    public void startDriverCountdown() {
        driverCountdown = new CountDownTimer(30000L, 1000L) {
            @Override
            public void onFinish() {
                System.out.println("finish");
                if (driverIndex + 1 < G.drivers.size()) {
                    System.out.println("agin " + (driverIndex + 1) + " " + G.drivers.size());
                    tickCount = 0;
                    driverIndex++;
                    driverCountdown.start();
                } else {
                    Toast.makeText(MainActivity.this, "هیچ راننده ای درخواست شما را تایید نکرد", Toast.LENGTH_SHORT).show();
                    System.out.println("cancel");
                    driverCountdown.cancel();
                    waitingLayout.setVisibility(View.GONE);
                    priceInfoLayout.setVisibility(View.GONE);
                    driverInfoLayout.setVisibility(View.GONE);
                    originHintText.setVisibility(View.VISIBLE);
                    originInfoLayout.setVisibility(View.VISIBLE);
                    tripState = 0;
                    destinationMarker.setVisible(false);
                    if (routePolyline != null) {
                        routePolyline.remove();
                    }
                    statusTitleText.setText("تایید مبدا");
                    originHintText.setText("لطفا مبدا را انتخاب کنید و تایید کنید");
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // With a 30-second timer the whole seconds stay below 60, so % 60 leaves them
                // unchanged; 12400 ms left shows as 12.
                System.out.println("" + (int) (millisUntilFinished / 1000L) % 60);
                countdownText.setText("زمان انتظار " + (int) (millisUntilFinished / 1000L) % 60
                        + " کد راننده  " + G.drivers.get(driverIndex).code);
                if (tickCount == 0) {
                    tickCount = 1;
                }
            }
        }.start();
    }

    /**
     * Offers ten labelled waiting ranges. Confirming maps the picked index to a minute count in
     * timesValue (index 0 gives "5", 6 gives "45", 9 gives "180") and asks for a new cost, which
     * needs the origin and destination markers. Cancelling restores "0" and the unselected time
     * icon.
     */
    public void showTimePickerDialog() {
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.time_dialog_layout);
        LinearLayout backBtn = (LinearLayout) dialog.findViewById(R.id.discount_back);
        final NumberPicker minutesPicker = (NumberPicker) dialog.findViewById(R.id.minutes_picker);
        final String[] values = {"0 تا 5 دقیقه ",
                "5 تا 10 دقیقه ",
                "10 تا 15 دقیقه ",
                "15 تا 20 دقیقه",
                "20 تا 25 دقیقه ",
                "25 تا 30 دقیقه",
                "30 تا 45 دقیقه",
                "یک ساعت", "دو ساعت", "سه ساعت"};
        minutesPicker.setMinValue(0);
        // Picker values run from 0 to 9, one per label.
        minutesPicker.setMaxValue(values.length - 1);
        minutesPicker.setDisplayedValues(values);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(values[minutesPicker.getValue()]);
                switch (minutesPicker.getValue()) {
                    case 0:
                        timesValue = "5";
                        break;
                    case 1:
                        timesValue = "10";
                        break;
                    case 2:
                        timesValue = "15";
                        break;
                    case 3:
                        timesValue = "20";
                        break;
                    case 4:
                        timesValue = "25";
                        break;
                    case 5:
                        timesValue = "30";
                        break;
                    case 6:
                        timesValue = "45";
                        break;
                    case 7:
                        timesValue = "60";
                        break;
                    case 8:
                        timesValue = "120";
                        break;
                    case 9:
                        timesValue = "180";
                        break;
                    default:
                        break;
                }
                // The cost is recomputed only on confirm; cancelling restores "0" without sending
                // a new request.
                sendCostRequest();
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                timesValue = "0";
                timeIcon.setBackgroundResource(R.drawable.select_time);
                timeSelected = false;
            }
        });
        dialog.show();
    }

    /**
     * The permission answer arrives after onMapReady has returned, by which time the googleMap
     * field is assigned, so enabling the location layer here reaches the ready map. An empty
     * grantResults, as when the prompt is interrupted, leaves the layer off.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The location request (code 11) from onMapReady.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles only the place-autocomplete result. The camera moves to the place at zoom 16, and
     * the place is then treated like a camera stop: in state 0 it refreshes drivers and the origin
     * address behind the lastSentLatLng gate, in state 2 it looks up the destination address and
     * in state 3 the stop address. In other states only the camera moves.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == placeRequestCode) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                CameraPosition position = CameraPosition.builder().target(place.getLatLng()).zoom(16.0F).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                // State 0 emits without checking SocketService.socketClient, so it relies on the
                // socket service being up; only JSONException is caught.
                if (tripState == 0) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("lat", "" + place.getLatLng().latitude);
                        object.put("lng", "" + place.getLatLng().longitude);
                        if (object != null) {
                            if (lastSentLatLng == null) {
                                SocketService.socketClient.emit("travel.list.driver", object);
                                lastSentLatLng = place.getLatLng();
                                sendOriginLocation(place.getLatLng().latitude, place.getLatLng().longitude);
                            } else if (G.distance(place.getLatLng().latitude, place.getLatLng().longitude,
                                    lastSentLatLng.latitude, lastSentLatLng.longitude) > 0.003) {
                                SocketService.socketClient.emit("travel.list.driver", object);
                                lastSentLatLng = place.getLatLng();
                                sendOriginLocation(place.getLatLng().latitude, place.getLatLng().longitude);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tripState == 2) {
                    // The lookups for states 2 and 3 gate themselves on lastSentLatLng inside
                    // their send methods.
                    sendDestinationLocation(place.getLatLng().latitude, place.getLatLng().longitude);
                } else if (tripState == 3) {
                    sendThirdLocation(place.getLatLng().latitude, place.getLatLng().longitude);
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        }
    }

    /**
     * The overlay is shown on every back press, whatever the state. In state 0 the first press
     * arms exitPending for 2000 ms and a second press within that time leaves; in states 2, 3, 5
     * and 6 the press cancels the selection in place with a reset matching clearTripState; in any
     * other state nothing further happens.
     */
    @Override
    public void onBackPressed() {
        showOverlay();
        if (tripState == 0) {
            if (exitPending) {
                // Leaving stops the GPSTracker service before the default back handling finishes
                // the activity.
                Intent stopIntent = new Intent(MainActivity.this, GPSTracker.class);
                stopService(stopIntent);
                super.onBackPressed();
            } else {
                originText.setText("لطفا مبدا را انتخاب و روی پین بزنید");
                exitPending = true;
                Toast.makeText(MainActivity.this, "برای خروج مجددا کلیک کنید", Toast.LENGTH_SHORT).show();
                // The 2000 ms timer clears the flag, so a slow second press counts as a new first
                // press and shows the toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        } else if (tripState == 2 || tripState == 5 || tripState == 6 || tripState == 3) {
            if (originMarker != null) {
                originMarker.remove();
            }
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            if (stopMarker != null) {
                stopMarker.remove();
                // stopMarker is also set to null so a later sendCostRequest sends no stop.
                stopMarker = null;
            }
            timeSelected = false;
            discountSelected = false;
            stopSelected = false;
            backSelected = false;
            discountIcon.setBackgroundResource(R.drawable.select_discount);
            timeIcon.setBackgroundResource(R.drawable.select_time);
            twoWayIcon.setBackgroundResource(R.drawable.select_two);
            backOptionIcon.setBackgroundResource(R.drawable.not_back);
            originText.setText("لطفا مبدا را انتخاب و روی پین بزنید");
            destinationText.setText("هنوز انتخاب نشده است .");
            mainActionButton.setBackgroundResource(R.drawable.select_origin);
            tripState = 0;
            pickupLayout.setVisibility(View.GONE);
            stopsLayout.setVisibility(View.GONE);
            dropoffLayout.setVisibility(View.GONE);
            routeOptionsLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            addStopLayout.setVisibility(View.GONE);
            stopOptionsLayout.setVisibility(View.GONE);
            callDriverLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
            final ViewGroup.LayoutParams mapParams = mapFragment.getView().getLayoutParams();

            mapParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mapParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            mapFragment.getView().setLayoutParams(mapParams);
            mainActionButton.setVisibility(View.VISIBLE);
            twoWayEnabled = false;
            backEnabled = false;
            timesValue = "0";
            discountCode = "";
            discountPriceText.setVisibility(View.GONE);
            priceAllText.setTextColor(Color.parseColor("#27ae60"));
            priceAllText.setPaintFlags(0);
        }
    }

    /**
     * Sets up the screen in a fixed order: Persian locale, layout, festival banner from the intent
     * extras, then view binding, the map request, button handlers and SocketService listeners, and
     * last clearTripState. The listeners are static fields on SocketService, so this instance
     * replaces whatever an earlier one assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Persian locale is applied to the resources before setContentView, so the layout
        // inflated next is resolved with it.
        Locale l = new Locale("fa");
        Locale.setDefault(l);
        Configuration conf = new Configuration();
        conf.locale = l;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main);
        // overlayView is bound before the banner code below, which shows and hides it.
        overlayView = findViewById(R.id.over_layout);
        // The news dialog is built inside runOnUiThread so onMessage can be called from any
        // thread.
        SocketService.newsListener = new SocketService.NewsListener() {
            @Override
            public void onMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SweetAlertDialog newsDialog = new SweetAlertDialog(G.currentActivity, 2);
                        newsDialog.setTitleText("خبر جدید").setContentText(message).setConfirmText("بستن");
                        newsDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).show();
                    }
                });

            }
        };
        // countdownView is bound before the banner code, which either starts or hides it.
        countdownView = (CountdownView) findViewById(R.id.countdownView);
        // Without extras the banner block is skipped entirely, leaving discLayout, the overlay and
        // the countdown as the layout defines them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            G.bannerText = bundle.getString("text");
            G.bannerActive = bundle.getString("active");
            // date is taken as seconds and stored in milliseconds, so 90 becomes 90000; a missing
            // date reads as 0.
            G.bannerEndTime = bundle.getLong("date") * 1000L;

            if ("1".equals(G.bannerActive)) { // no festival leaves it null
                // A zero or negative end time hides the overlay and countdown in the else branch,
                // but leaves discLayout as the layout defines it.
                if (G.bannerEndTime > 0L) {
                    TextView txt = (TextView) findViewById(R.id.labelText);

                    // The banner text is padded with long runs of spaces on both sides;
                    // setSelected(true) below lets the marquee TextView scroll, which it does only
                    // while selected.
                    String textContent = "                                                                  " + G.bannerText
                            + "                                                   ";
                    txt.setText(textContent);
                    findViewById(R.id.discLayout).setVisibility(View.VISIBLE);
                    SharedPreferences chargePreferences = getSharedPreferences("charge", MODE_PRIVATE);
                    // Shows the stored operator's image, with 1 as the default when nothing has
                    // been saved.
                    int chargeOperator = chargePreferences.getInt("operator", 1);
                    if (chargeOperator == 1) {
                        ((ImageView) findViewById(R.id.actionChargeImgView)).setImageResource(R.drawable.mc);
                    } else if (chargeOperator == 2) {
                        ((ImageView) findViewById(R.id.actionChargeImgView)).setImageResource(R.drawable.irancell);
                    } else if (chargeOperator == 3) {
                        ((ImageView) findViewById(R.id.actionChargeImgView)).setImageResource(R.drawable.rightell);
                    }
                    txt.setSelected(true);
                    // While alert1 is false the intro plays: after 500 ms a Lottie dialog at half
                    // speed, then 500 ms after that animation ends the festival dialog, whose
                    // confirm opens showChargeDialog(true). Only a successful send on that path
                    // sets alert1.
                    if (!G.preferences.getBoolean("alert1", false)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is built on G.currentActivity when the delay ends,
                                // not when it is scheduled.
                                final Dialog dialog = new Dialog(G.currentActivity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCancelable(true);
                                dialog.setContentView(R.layout.view_lottie);
                                dialog.show();
                                LottieAnimationView anim = (LottieAnimationView) dialog.findViewById(R.id.lottie);
                                // Half speed doubles the animation's play time before the end
                                // listener fires.
                                anim.setSpeed(0.5f);
                                anim.addAnimatorListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The festival dialog follows 500 ms after the animation
                                        // dialog closes.
                                        dialog.dismiss();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                final SweetAlertDialog festivalDialog = new SweetAlertDialog(MainActivity.this, 0);
                                                festivalDialog.setTitleText("جشواره ویژه سفرینو");
                                                festivalDialog.setCanceledOnTouchOutside(false);
                                                festivalDialog.setContentText("-تا زمانی شمارش معکوس اعتبار داره ، نگران ساعات ترافیک نباشید ما برایتان راننده پیدا میکنیم\n" +
                                                        "-در ازای هر سفر می توانید یک کارت شارژ رایگان با اوپراتور دلخواه خود هدیه بگیرید\n" +
                                                        " -با معرفی دوستان خود به سفرینو کارت شارژ رایگان هدیه بگیرید،\n" +
                                                        "        با سفرینو شارژ شو      ");
                                                festivalDialog.setConfirmText("ادامه");
                                                festivalDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismissWithAnimation();
                                                        showChargeDialog(true);
                                                    }
                                                });
                                                festivalDialog.show();
                                            }
                                        }, 500);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                            }
                        }, 500);

                    }
                    // The overlay stays up while the countdown runs and is hidden by the
                    // countdown's end listener; countdownView.start receives G.bannerEndTime in
                    // milliseconds.
                    findViewById(R.id.over_layout).setVisibility(View.VISIBLE);
                    countdownView.start(G.bannerEndTime);
                    countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            hideOverlay();
                        }
                    });
                    // The unit labels are sized from countdownView.getWidth(), which is known only
                    // after layout, so they are built in a global-layout callback. Each of the
                    // four labels gets weight 2.5 in a row as wide as the countdown, placed below
                    // it and centered.
                    countdownView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                    , 2.5f
                            );
                            LinearLayout layer = (LinearLayout) findViewById(R.id.suffixLayout);
                            layer.setOrientation(LinearLayout.HORIZONTAL);
                            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(countdownView.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                            rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            rParams.addRule(RelativeLayout.BELOW, R.id.countdownView);
                            layer.setLayoutParams(rParams);
                            MyTextView daysTextView = new MyTextView(G.currentActivity);
                            daysTextView.setLayoutParams(params);
                            daysTextView.setGravity(Gravity.CENTER);
                            daysTextView.setText("روز");
                            daysTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                            layer.addView(daysTextView);
                            MyTextView hoursTextView = new MyTextView(G.currentActivity);
                            hoursTextView.setLayoutParams(params);
                            hoursTextView.setGravity(Gravity.CENTER);
                            hoursTextView.setText("ساعت");
                            layer.addView(hoursTextView);
                            MyTextView minutesTextView = new MyTextView(G.currentActivity);
                            minutesTextView.setLayoutParams(params);
                            minutesTextView.setGravity(Gravity.CENTER);
                            minutesTextView.setText("دقیقه");
                            layer.addView(minutesTextView);
                            MyTextView secondsTextView = new MyTextView(G.currentActivity);
                            secondsTextView.setLayoutParams(params);
                            secondsTextView.setGravity(Gravity.CENTER);
                            secondsTextView.setText("ثانیه");
                            layer.addView(secondsTextView);
                            // the labels only need to be added once
                            if (countdownView.getViewTreeObserver().isAlive()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    countdownView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    countdownView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                            Log.e("size", "" + countdownView.getWidth());
                        }
                    });
                } else {
                    findViewById(R.id.over_layout).setVisibility(View.GONE);
                    countdownView.setVisibility(View.GONE);
                    hideOverlay();
                }
            } else {
                // With the banner inactive, discLayout, the overlay and the countdown are all
                // hidden.
                findViewById(R.id.discLayout).setVisibility(View.GONE);
                findViewById(R.id.over_layout).setVisibility(View.GONE);
                countdownView.setVisibility(View.GONE);
                hideOverlay();
            }
        } // the rest is set up whether or not the festival extras came
            // apiClient must exist before requestLocationSettings, which the my-location button
            // calls when GPS is off.
            buildApiClient();
            WindowManager wm = getWindowManager();
            // Display.getSize exists from HONEYCOMB_MR2; older versions use the deprecated
            // getWidth and getHeight.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                Display display = wm.getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }
            // The driver icon bitmap is built once here and reused for every driver marker the
            // list listeners add.
            driverMarkerBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.car_icon));

            // Shared blink animation, started on placeholder texts while an address or price is
            // awaited and cleared when the reply arrives.
            blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
            bottomSheetLayout = (LinearLayout) findViewById(R.id.hidden_sheet);
            sheetLayout = (LinearLayout) findViewById(R.id.travel_options_sheet);
            searchLayout = (LinearLayout) findViewById(R.id.search_layer);
            mainActionButton = (ImageView) findViewById(R.id.main_action_button);
            myLocationButton = (ImageView) findViewById(R.id.my_location_button);
            driverListLayout = (LinearLayout) findViewById(R.id.driver_list_layout);
            trafficButton = (ImageView) findViewById(R.id.traffic_button);
            searchButton = (ImageView) findViewById(R.id.search_button);
            backOptionIcon = (ImageView) findViewById(R.id.back_option_image);
            discountIcon = (ImageView) findViewById(R.id.discount_option_image);
            twoWayIcon = (ImageView) findViewById(R.id.two_way_image);
            timeIcon = (ImageView) findViewById(R.id.time_option_image);
            spotlightTarget = (ImageView) findViewById(R.id.spotlightTarget);
            mapContainer = (RelativeLayout) findViewById(R.id.map_container_layer);
            loadingWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
            TextView userMobileText = (TextView) findViewById(R.id.nav_mobile_text);
            TextView userNameText = (TextView) findViewById(R.id.nav_user_name);
            // The navigation header shows the stored mobile, name and family preferences; missing
            // keys show as empty text.
            userMobileText.setText(G.preferences.getString("mobile", ""));
            userNameText.setText(G.preferences.getString("name", "") + " " + G.preferences.getString("family", ""));
            drawerLayout = (DrawerLayout) findViewById(R.id.dra);
            menuButton = (LinearLayout) findViewById(R.id.menu_button);
            driverInfoLayout = (LinearLayout) findViewById(R.id.layout_driver_info);
            noDriverLayout = (LinearLayout) findViewById(R.id.layout_no_driver);
            loadingLayout = (LinearLayout) findViewById(R.id.ct1);
            serviceSwitch = (Switch) findViewById(R.id.service_switch);
            backSwitch = (Switch) findViewById(R.id.back_switch);
            priceInfoLayout = (LinearLayout) findViewById(R.id.show_info_layout_2);
            addStopLayout = (LinearLayout) findViewById(R.id.add_stopppp);
            waitingLayout = (LinearLayout) findViewById(R.id.waiting_driver_layout);
            routeSummaryLayout = (LinearLayout) findViewById(R.id.route_summary);
            timeOptionLayout = (LinearLayout) findViewById(R.id.time_option_layout);
            shareLayout = (LinearLayout) findViewById(R.id.share);
            backOptionLayout = (LinearLayout) findViewById(R.id.back_option_layout);
            discountOptionLayout = (LinearLayout) findViewById(R.id.discount_option_layout);
            twoWayEnabledLayout = (LinearLayout) findViewById(R.id.two_way_enabled);
            cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
            routeOptionsLayout = (LinearLayout) findViewById(R.id.routeOptionsLayout);
            callDriverLayout = (LinearLayout) findViewById(R.id.callDriverLayout);
            confirmLayout = (LinearLayout) findViewById(R.id.confirm);
            stopsLayout = (LinearLayout) findViewById(R.id.stops);
            pickupLayout = (LinearLayout) findViewById(R.id.pickup);
            dropoffLayout = (LinearLayout) findViewById(R.id.dropoff);
            stopOptionsLayout = (LinearLayout) findViewById(R.id.add_stop);
            requestLayout = (LinearLayout) findViewById(R.id.requestLayout);
            originInfoLayout = (LinearLayout) findViewById(R.id.show_info_layout);
            originPromptLayout = (LinearLayout) findViewById(R.id.vic);
            driverCountText = (TextView) findViewById(R.id.driver_count_text);
            priceText = (TextView) findViewById(R.id.text_range);
            durationText = (TextView) findViewById(R.id.text_duration);
            distanceText = (TextView) findViewById(R.id.text_distance);
            originText = (TextView) findViewById(R.id.txtOrigin);
            destinationText = (TextView) findViewById(R.id.txtDestination);
            thirdAddressText = (TextView) findViewById(R.id.txtDestination2);
            countdownText = (TextView) findViewById(R.id.time_text);
            statusTitleText = (TextView) findViewById(R.id.status_title_text);
            priceAllText = (TextView) findViewById(R.id.txtAll);
            discountPriceText = (TextView) findViewById(R.id.discount_price);
            originHintText = (TextView) findViewById(R.id.origin_hint_text);
            driverNameText = (TextView) findViewById(R.id.driver_name);
            walletBalanceText = (TextView) findViewById(R.id.wallet_balance_text);
            plaqueNumberText = (TextView) findViewById(R.id.driver_plaque_number);
            plaqueSeriesText = (TextView) findViewById(R.id.driver_plaque_series);
            carModelText = (TextView) findViewById(R.id.car_model);
            driverPhoto = (ImageView) findViewById(R.id.driver_photo);
            // Starting images: traffic off, and the main button in its origin-selection look.
            trafficButton.setBackgroundResource(R.drawable.traffic_out);
            mainActionButton.setBackgroundResource(R.drawable.select_origin);
            mainActionButton.setVisibility(View.VISIBLE);

            // getMapAsync calls onMapReady later; mainActionButton, which the camera callbacks
            // animate, is already bound above.
            mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

            // Acts only when the finished spotlight id is "24", the last step of the tour started
            // by showChargeDialog: it opens the drawer and spotlights spotlightTarget as id "25"
            // with a custom font and colors.
            SpotlightSequence.sequenceListener = new SpotlightSequence.SequenceListener() {

                @Override
                public void onSpotlightDone(String activityFlag) {
                    if (!activityFlag.equals("23") && activityFlag.equals("24")) {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/IRAN_Sans.ttf");
                        SpotlightConfig config = new SpotlightConfig();
                        config.setLineAndArcColor(Color.parseColor("#1abc9c"));
                        config.setDismissOnTouch(true);
                        config.setMaskColor(Color.argb(240, 0, 0, 0));
                        config.setHeadingTvColor(Color.parseColor("#1abc9c"));
                        config.setHeadingTvSize(32);
                        config.setSubHeadingTvSize(16);
                        config.setSubHeadingTvColor(Color.parseColor("#ffffff"));
                        config.setPerformClick(false);
                        config.setRevealAnimationEnabled(true);
                        config.setLineAnimationDuration(400L);
                        new SpotlightView.Builder(MainActivity.this)
                                .setConfiguration(config)
                                .introAnimationDuration(400L)
                                .enableRevealAnimation(false)
                                .performClick(true)
                                .fadeinTextDuration(400L)
                                .setTypeface(typeface)
                                .headingTvColor(Color.parseColor("#1abc9c"))
                                .headingTvSize(32)
                                .headingTvText("معرفی به دوستان")
                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                .subHeadingTvSize(16)
                                .subHeadingTvText("با معرفی نرم افزار سفرینو به دوستان سفر رایگان هدیه بگیرید.")
                                .maskColor(Color.parseColor("#F034495e"))
                                .target(spotlightTarget)
                                .lineAnimDuration(400L)
                                .lineAndArcColor(Color.parseColor("#1abc9c"))
                                .dismissOnTouch(true)
                                .dismissOnBackPress(true)
                                .enableDismissAfterShown(true)
                                .usageId("25")
                                .show();
                    }
                }
            };
            // Opens place autocomplete as an overlay; the choice comes back in onActivityResult
            // under placeRequestCode. If Play Services is missing or needs repair, the tap does
            // nothing.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(MainActivity.this);
                        startActivityForResult(intent, placeRequestCode);
                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    }
                }
            });
            // Toggles the stop flow. When on, it removes the stop marker, hides the stop panels,
            // clears twoWayEnabled and recomputes the cost. When off, it restores the full-size
            // map, sets twoWayEnabled, shows the pickup and add-stop panels, turns the main button
            // into the add-stop pin and sets tripState 3, so camera stops now look up the stop
            // address and the next main-button tap places the stop.
            twoWayEnabledLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stopSelected) {
                        if (stopMarker != null) {
                            stopMarker.remove();
                            stopMarker = null;
                        }
                        stopOptionsLayout.setVisibility(View.GONE);
                        pickupLayout.setVisibility(View.GONE);
                        twoWayEnabled = false;
                        sendCostRequest();
                        twoWayIcon.setBackgroundResource(R.drawable.select_two);
                        stopSelected = false;
                    } else {
                        // The map goes back to full size while the stop pin is being placed.
                        final ViewGroup.LayoutParams mapParams = mapFragment.getView().getLayoutParams();

                        mapParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mapParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                        mapFragment.getView().setLayoutParams(mapParams);
                        twoWayEnabled = true;
                        pickupLayout.setVisibility(View.VISIBLE);
                        stopsLayout.setVisibility(View.GONE);
                        dropoffLayout.setVisibility(View.GONE);
                        routeOptionsLayout.setVisibility(View.GONE);
                        confirmLayout.setVisibility(View.GONE);
                        addStopLayout.setVisibility(View.VISIBLE);
                        stopOptionsLayout.setVisibility(View.VISIBLE);
                        callDriverLayout.setVisibility(View.GONE);
                        mainActionButton.setBackgroundResource(R.drawable.ic_add_stop);
                        mainActionButton.setVisibility(View.VISIBLE);
                        tripState = 3;
                        if (stopMarker != null) {
                            stopMarker.remove();
                        }
                        twoWayIcon.setBackgroundResource(R.drawable.two);
                        stopSelected = true;
                    }
                }
            });
            // Selecting sets the icon and flag before the picker returns, and cancelling the
            // picker undoes both. Deselecting clears timesValue to "0" and recomputes the cost.
            timeOptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (timeSelected) {
                        timeIcon.setBackgroundResource(R.drawable.select_time);
                        timeSelected = false;
                        timesValue = "0";
                        sendCostRequest();
                    } else {
                        showTimePickerDialog();
                        timeIcon.setBackgroundResource(R.drawable.time);
                        timeSelected = true;
                    }
                }
            });
            // Deselecting clears the code, restores the normal price look and recomputes the cost.
            // Selecting opens the code dialog; discountListener's reply decides whether the code
            // is kept.
            discountOptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (discountSelected) {
                        priceAllText.setPaintFlags(0);
                        discountPriceText.setVisibility(View.GONE);
                        priceAllText.setTextColor(Color.parseColor("#27ae60"));
                        discountCode = "";
                        sendCostRequest();
                        discountIcon.setBackgroundResource(R.drawable.select_discount);
                        discountSelected = false;
                    } else {
                        showDiscountDialog();
                        discountIcon.setBackgroundResource(R.drawable.discount);
                        discountSelected = true;
                    }
                }
            });
            // Opens a dialog listing the confirmed favorites from FavoriteDbHelper, sized to four
            // fifths of the screen, with per-row go, delete and rename actions and a button that
            // saves the current map center as a new place.
            driverListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // This helper instance is kept for the delete handler, which reloads the list
                    // from it.
                    final FavoriteDbHelper db = new FavoriteDbHelper(G.currentActivity);

                    savedPlaces = db.getConfirmedFavorites();

                    Log.e("MainActivity", "onClick: " + savedPlaces.size());

                    final Dialog dialog = new Dialog(G.currentActivity, R.style.DialogSlideAnim);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.item_layout);
                    dialog.setCancelable(true);
                    // The transparent window background lets the layout's own shape show at the
                    // edges.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final RecyclerView list = (RecyclerView) dialog.findViewById(R.id.item_recycler);
                    list.setHasFixedSize(true);
                    list.setLayoutManager(new LinearLayoutManager(G.currentActivity, LinearLayoutManager.VERTICAL, false));
                    // The adapter reads savedPlaces directly, so it always shows whatever list the
                    // field holds at the time.
                    list.setAdapter(new RecyclerView.Adapter<ItemViewHolder>() {
                        @Override
                        public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                            final LayoutInflater inflater = LayoutInflater.from(G.context);
                            return new ItemViewHolder(inflater.inflate(R.layout.item_recycler_view_helper, parent, false));
                        }

                        @Override
                        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
                            final Favorite favorite = savedPlaces.get(position);
                            // The row title is favorite.getLng(), the same field the rename
                            // handler writes the new name into.
                            holder.titleView.setText(favorite.getLng());
                            holder.titleView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The camera target is parsed from getName() as latitude and
                                    // getLat() as longitude at zoom 14; both strings must parse as
                                    // numbers.
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(favorite.getName()), Double.parseDouble(favorite.getLat())), 14.0F);
                                    googleMap.animateCamera(cameraUpdate);
                                    dialog.dismiss();
                                }
                            });
                            holder.leftIconView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Deleting asks first; only the confirm button removes the
                                    // row.
                                    final SweetAlertDialog deleteDialog = new SweetAlertDialog(G.currentActivity, 1);
                                    deleteDialog.setTitle("توجه");
                                    deleteDialog.setContentText("آیا مایل به حذف مکان هستید");
                                    deleteDialog.setConfirmText("بلی");
                                    deleteDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // Deletes by id, then reloads the list from the
                                            // database and notifies the adapter so the row
                                            // disappears.
                                            db.deleteFavorite(favorite.getId());
                                            deleteDialog.dismiss();
                                            savedPlaces = db.getConfirmedFavorites();
                                            list.getAdapter().notifyDataSetChanged();
                                        }
                                    });
                                    deleteDialog.setCancelText("خیر");
                                    deleteDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            deleteDialog.dismiss();
                                        }
                                    });
                                    deleteDialog.show();
                                }
                            });
                            holder.rightIconView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The rename dialog's single-line name field is built in code
                                    // rather than from a layout.
                                    LinearLayout layer = new LinearLayout(G.currentActivity);
                                    layer.setOrientation(LinearLayout.VERTICAL);
                                    final MyEditText placeNameInput = new MyEditText(G.currentActivity);
                                    placeNameInput.setHint("");
                                    placeNameInput.setBackgroundResource(R.drawable.text_size_2);
                                    placeNameInput.setMaxLines(1);
                                    placeNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                                    placeNameInput.setGravity(Gravity.CENTER);
                                    layer.addView(placeNameInput);
                                    final SweetAlertDialog renameDialog = new SweetAlertDialog(G.currentActivity, 0);
                                    renameDialog.setTitleText("نام محل را وارد نمایید");
                                    renameDialog.setConfirmText("ویرایش");
                                    renameDialog.setCustomView(layer);
                                    renameDialog.setCancelable(false);
                                    renameDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            String latitude = String.valueOf(centerLatLng.latitude);
                                            String longitude = String.valueOf(centerLatLng.longitude);
                                            // The listener installed here reloads the list from
                                            // the database; it is called directly with "ok" just
                                            // after the update.
                                            SocketService.connectionListener = new SocketService.ConnectionListener() {
                                                @Override
                                                public void onMessage(final String status) {
                                                    final FavoriteDbHelper db = new FavoriteDbHelper(G.currentActivity);
                                                    savedPlaces.clear();
                                                    savedPlaces = db.getConfirmedFavorites();
                                                    list.getAdapter().notifyDataSetChanged();
                                                }
                                            };
                                            favorite.setLng(placeNameInput.getText().toString());
                                            db.updateFavorite(favorite);
                                            SocketService.connectionListener.onMessage("ok");
                                            renameDialog.dismiss();
                                        }
                                    });
                                    renameDialog.setCancelText("انصراف");
                                    renameDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            renameDialog.dismiss();
                                        }
                                    });
                                    // These later calls win over setCancelable(false) above, so
                                    // the dialog ends up cancelable, including by a touch outside.
                                    renameDialog.setCancelable(true);
                                    renameDialog.setCanceledOnTouchOutside(true);
                                    renameDialog.show();
                                }
                            });
                        }

                        @Override
                        public int getItemCount() {
                            return savedPlaces.size();
                        }
                    });

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    int width = displaymetrics.widthPixels;
                    Window window = dialog.getWindow();
                    // The dialog takes four fifths of each screen dimension, so 864x1536 on a
                    // 1080x1920 display.
                    window.setLayout(width * 4 / 5, height * 4 / 5);
                    window.setGravity(Gravity.CENTER);
                    dialog.show();
                    // The add button is looked up after show. It saves the map center from
                    // centerLatLng, which the camera-idle listener in onMapReady keeps current,
                    // under the typed name; the list reload is left to
                    // SocketService.connectionListener, which this handler only replaces.
                    dialog.findViewById(R.id.add_favorite_place).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout layer = new LinearLayout(G.currentActivity);
                            layer.setOrientation(LinearLayout.VERTICAL);
                            final MyEditText placeNameInput = new MyEditText(G.currentActivity);
                            placeNameInput.setHint("");
                            placeNameInput.setBackgroundResource(R.drawable.text_size_2);
                            placeNameInput.setMaxLines(1);
                            placeNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            placeNameInput.setGravity(Gravity.CENTER);
                            layer.addView(placeNameInput);
                            final SweetAlertDialog addPlaceDialog = new SweetAlertDialog(G.currentActivity, 0);
                            addPlaceDialog.setTitleText("نام محل را وارد نمایید");
                            addPlaceDialog.setConfirmText("ثبت");
                            addPlaceDialog.setCustomView(layer);
                            addPlaceDialog.setCancelable(false);
                            addPlaceDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    String latitude = String.valueOf(centerLatLng.latitude);
                                    String longitude = String.valueOf(centerLatLng.longitude);
                                    SocketService.connectionListener = new SocketService.ConnectionListener() {
                                        @Override
                                        public void onMessage(final String status) {
                                            final FavoriteDbHelper db = new FavoriteDbHelper(G.currentActivity);
                                            savedPlaces = db.getConfirmedFavorites();
                                            list.getAdapter().notifyDataSetChanged();
                                        }
                                    };
                                    FavoriteDbHelper favoriteDbHelper = new FavoriteDbHelper(G.currentActivity);
                                    favoriteDbHelper.addFavoriteWithPrompt(new Favorite(1, latitude, longitude, placeNameInput.getText().toString(), 3));
                                    addPlaceDialog.dismiss();
                                }
                            });
                            addPlaceDialog.setCancelable(true);
                            addPlaceDialog.setCanceledOnTouchOutside(true);
                            addPlaceDialog.show();
                        }
                    });
                }
            });
            // Toggles the back option; either way the new backEnabled value goes out in a fresh
            // cost request before the icon changes.
            backOptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (backSelected) {
                        backEnabled = false;
                        sendCostRequest();
                        backOptionIcon.setBackgroundResource(R.drawable.not_back);
                        backSelected = false;
                    } else {
                        backEnabled = true;
                        sendCostRequest();
                        backOptionIcon.setBackgroundResource(R.drawable.two_way);
                        backSelected = true;
                    }
                }
            });
            // Flips the map's traffic layer and the button image to match; the catch covers a tap
            // before onMapReady has set googleMap.
            trafficButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (googleMap.isTrafficEnabled()) {
                            googleMap.setTrafficEnabled(false);
                            trafficButton.setBackgroundResource(R.drawable.traffic_out);
                        } else {
                            googleMap.setTrafficEnabled(true);
                            trafficButton.setBackgroundResource(R.drawable.traffic_in);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // With the GPS provider off it asks Play Services to resolve the location settings.
            // Otherwise it centers on the best last-known fix at zoom 14 and, like a camera stop,
            // refreshes drivers and the origin address in state 0 or looks up the destination or
            // stop address in states 2 and 3. A null fix does nothing.
            myLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!gpsEnabled) {
                        requestLocationSettings();
                    } else {
                        // The click already runs on the UI thread, so runOnUiThread runs the block
                        // immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Location location = getBestLastLocation();
                                    if (location != null) {
                                        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(currentLatLng, 14.0F);
                                        googleMap.animateCamera(center);
                                        if (tripState == 0) {
                                            try {
                                                JSONObject data = new JSONObject();
                                                data.put("lat", "" + currentLatLng.latitude);
                                                data.put("lng", "" + currentLatLng.longitude);
                                                if (data != null && SocketService.socketClient != null) {
                                                    if (lastSentLatLng == null) {
                                                        SocketService.socketClient.emit("travel.list.driver", data);
                                                        lastSentLatLng = currentLatLng;
                                                        sendOriginLocation(currentLatLng.latitude, currentLatLng.longitude);
                                                    } else {
                                                        if (G.distance(currentLatLng.latitude, currentLatLng.longitude, lastSentLatLng.latitude, lastSentLatLng.longitude) > 0.003) {
                                                            SocketService.socketClient.emit("travel.list.driver", data);
                                                            lastSentLatLng = currentLatLng;
                                                            sendOriginLocation(currentLatLng.latitude, currentLatLng.longitude);
                                                        }
                                                    }
                                                } else {
                                                    // When the socket client is not there yet, the
                                                    // service is started instead and this point is not
                                                    // sent.
                                                    startService(new Intent(MainActivity.this, SocketService.class));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (tripState == 2) {
                                            sendDestinationLocation(currentLatLng.latitude, currentLatLng.longitude);
                                        } else if (tripState == 3) {
                                            sendThirdLocation(currentLatLng.latitude, currentLatLng.longitude);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
            // The two autocomplete fragments get origin and destination hints; each acts only in
            // its own step and otherwise shows a toast.
            originSearchFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
            PlaceAutocompleteFragment destSearchFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment_dest);
            originSearchFragment.setHint("مبدا");
            destSearchFragment.setHint("مقصد");
            originSearchFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    // In state 0 the camera moves to the chosen place, and an origin marker
                    // already on the map is moved there too.
                    if (tripState == 0) {
                        if (originMarker != null) // the pin is only placed by the tap that confirms the origin
                            originMarker.setPosition(place.getLatLng());
                        CameraPosition cameraPosition = CameraPosition.builder()
                                .target(place.getLatLng())
                                .zoom(16.0F)
                                .build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else {
                        Toast.makeText(MainActivity.this, "مقصد شما انتخاب شده است.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Status status) {
                }
            });
            // Outside state 2 the destination search only shows a toast asking to confirm the
            // origin first.
            destSearchFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    if (tripState == 2) { // the origin confirmed, the destination being chosen
                        if (destinationMarker != null)
                            destinationMarker.setPosition(place.getLatLng());
                        CameraPosition cameraPosition = CameraPosition.builder()
                                .target(place.getLatLng())
                                .zoom(16.0F)
                                .build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else {
                        Toast.makeText(MainActivity.this, "ابتدا مبدا را تایید کنید ، سپس مقصد را انتخاب فرمایید.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Status status) {
                }
            });
            // Places the stop marker at the camera center and does the same panel, camera and
            // price work as the main button in state 3, ending in tripState 6. The origin and
            // destination markers must already exist.
            addStopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopMarker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(
                                    googleMap.getCameraPosition().target.latitude,
                                    googleMap.getCameraPosition().target.longitude))
                            .icon(BitmapDescriptorFactory.fromBitmap(loadResizedDrawable("three", 65, 65))));

                    // The cost request goes out right after the marker is added, so lat3 and lng3
                    // carry its position.
                    sendCostRequest();
                    stopsLayout.setVisibility(View.VISIBLE);
                    dropoffLayout.setVisibility(View.VISIBLE);
                    routeOptionsLayout.setVisibility(View.VISIBLE);
                    confirmLayout.setVisibility(View.VISIBLE);
                    addStopLayout.setVisibility(View.GONE);
                    stopOptionsLayout.setVisibility(View.VISIBLE);
                    callDriverLayout.setVisibility(View.VISIBLE);
                    cancelLayout.setVisibility(View.VISIBLE);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(originMarker.getPosition());
                    builder.include(destinationMarker.getPosition());
                    builder.include(stopMarker.getPosition());

                    LatLngBounds bounds = builder.build();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // Three markers are fitted into full width and the height less 500 pixels with
                    // a fifth of the width as padding: on 1080x1920 that is 1080x1420 with 216
                    // pixels.
                    int height = getResources().getDisplayMetrics().heightPixels - 500;
                    int padding = (int) (width * 0.2);
                    final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                    googleMap.animateCamera(cu);
                    // The price text blinks with the placeholder until costListener replaces it.
                    priceAllText.clearAnimation();
                    priceAllText.startAnimation(blinkAnimation);
                    priceAllText.setText("در حال دریافت هزینه ...");
                    mainActionButton.clearAnimation();
                    mainActionButton.setVisibility(View.GONE);
                    tripState = 6;
                }
            });
            // With at least one nearby driver known, shows the request dialog and emits
            // travel.send with the same trip fields as sendCostRequest except the address texts,
            // plus call fixed at "0", then records the destination saved in LastTravelStore as a
            // nearby favorite. With no drivers only a toast appears.
            callDriverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (G.drivers.size() > 0) {
                        try {
                            showTripRequestDialog();
                            JSONObject data = new JSONObject();
                            data.put("lat", "" + originMarker.getPosition().latitude);
                            data.put("lng", "" + originMarker.getPosition().longitude);
                            data.put("lat2", "" + destinationMarker.getPosition().latitude);
                            data.put("lng2", "" + destinationMarker.getPosition().longitude);
                            data.put("twotravel", twoWayEnabled);
                            String latStop = "";
                            String lngStop = "";
                            if (stopMarker != null) {
                                latStop = "" + stopMarker.getPosition().latitude;
                                lngStop = "" + stopMarker.getPosition().longitude;
                            }
                            data.put("lat3", latStop);
                            data.put("lng3", lngStop);
                            data.put("times", timesValue);
                            data.put("back", backEnabled);
                            data.put("discount", discountCode);
                            data.put("call", "0");
                            // Emitted without a null check on the socket client; the catch covers
                            // only JSONException.
                            SocketService.socketClient.emit("travel.send", data);
                            // LastTravelStore holds the destination saved when the destination was
                            // confirmed; it is stored as a favorite with a fixed name and 0 as the
                            // last argument, and nothing is stored while no location has been
                            // saved.
                            LatLng lastLocation = new LastTravelStore(MainActivity.this).getLastLocation();
                            if (lastLocation != null) // none stored yet
                                new FavoriteDbHelper(G.currentActivity)
                                    .addNearbyFavorite(new Favorite(1, String.valueOf(lastLocation.latitude), String.valueOf(lastLocation.longitude), "ssss", 0));
                            System.out.println(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "اطراف شما راننده ای وجود ندارد.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            });
            // The main button advances the flow according to tripState; states 5 and 6 ignore the
            // tap.
            mainActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tripState == 0) {
                        // Confirming is refused while the address is empty or still shows the
                        // placeholder set by sendOriginLocation, so the origin always carries a
                        // resolved address first.
                        if (originText.getText().toString().equals("") || originText.getText().toString().equals("در حال دریافت اطلاعات ...")) {
                            Toast.makeText(MainActivity.this, "در حال دریافت اطلاعات  ...", Toast.LENGTH_SHORT).show();
                        } else {
                            // The origin marker goes at the camera center, the step becomes 2, and
                            // the camera shifts by 0.004 degrees in latitude and longitude at zoom
                            // 14; that move ends in onMoveStopped, which in state 2 looks up a
                            // destination address.
                            originMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(
                                            googleMap.getCameraPosition().target.latitude,
                                            googleMap.getCameraPosition().target.longitude))
                                    .icon(BitmapDescriptorFactory.fromBitmap(loadResizedDrawable("start", 65, 65))));
                            tripState = 2;
                            mainActionButton.setBackgroundResource(R.drawable.ic_check);
                            LatLng current = new LatLng(
                                    googleMap.getCameraPosition().target.latitude,
                                    googleMap.getCameraPosition().target.longitude);
                            CameraPosition cameraPosition = CameraPosition.builder()
                                    .target(new LatLng(current.latitude + 0.004, current.longitude + 0.004))
                                    .zoom(14.0F)
                                    .build();
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    } else if (tripState == 2) {
                        // Same placeholder guard, applied to the destination text.
                        if (destinationText.getText().toString().equals("") || destinationText.getText().toString().equals("در حال دریافت اطلاعات ...")) {
                            Toast.makeText(MainActivity.this, "در حال دریافت اطلاعات  ...", Toast.LENGTH_SHORT).show();
                        } else {
                            // Confirms the destination: marker at the camera center, addresses and
                            // coordinates copied into G, trip panels shown, camera fitted to both
                            // markers, the destination saved in LastTravelStore for the favorite
                            // added at call time, and a first cost request.
                            tripState = 5;
                            mainActionButton.clearAnimation();
                            mainActionButton.setVisibility(View.GONE);
                            destinationMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(
                                            googleMap.getCameraPosition().target.latitude,
                                            googleMap.getCameraPosition().target.longitude))
                                    .icon(BitmapDescriptorFactory.fromBitmap(loadResizedDrawable("end", 65, 65))));
                            G.originAddress = originText.getText().toString();
                            G.destinationAddress = destinationText.getText().toString();
                            G.originLat = "" + originMarker.getPosition().latitude;
                            // The destination coordinates come from the camera target, the same
                            // point the marker was just placed at.
                            G.destinationLat = "" + googleMap.getCameraPosition().target.latitude;
                            G.originLng = "" + originMarker.getPosition().longitude;
                            G.destinationLng = "" + googleMap.getCameraPosition().target.longitude;
                            stopsLayout.setVisibility(View.VISIBLE);
                            dropoffLayout.setVisibility(View.VISIBLE);
                            routeOptionsLayout.setVisibility(View.VISIBLE);
                            confirmLayout.setVisibility(View.VISIBLE);
                            addStopLayout.setVisibility(View.GONE);
                            stopOptionsLayout.setVisibility(View.GONE);
                            callDriverLayout.setVisibility(View.VISIBLE);
                            cancelLayout.setVisibility(View.VISIBLE);
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(originMarker.getPosition());
                            builder.include(destinationMarker.getPosition());

                            LatLngBounds bounds = builder.build();
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels - 500;
                            // Same fit as the stop placement: full width, height less 500 pixels,
                            // a fifth of the width as padding.
                            int padding = (int) (width * 0.2);
                            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                            googleMap.animateCamera(cu);
                            System.out.println("pintwo");
                            LastTravelStore store = new LastTravelStore(G.context);
                            store.clear();
                            // The store is cleared first so it holds only this destination.
                            store.saveLastLocation(new LatLng(Double.parseDouble(G.destinationLat), Double.parseDouble(G.destinationLng)));
                            // sendCostRequest can run now because both markers exist.
                            sendCostRequest();
                            // hideOverlay removes the overlay that back presses and the banner
                            // show.
                            hideOverlay();
                        }
                    } else if (tripState == 3) {
                        // State 3 places the stop marker; the sendCostRequest that follows sends
                        // its position as lat3 and lng3.
                        stopMarker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(
                                        googleMap.getCameraPosition().target.latitude,
                                        googleMap.getCameraPosition().target.longitude))
                                .icon(BitmapDescriptorFactory.fromBitmap(loadResizedDrawable("three", 65, 65))));
                        sendCostRequest();
                        stopsLayout.setVisibility(View.VISIBLE);
                        dropoffLayout.setVisibility(View.VISIBLE);
                        routeOptionsLayout.setVisibility(View.VISIBLE);
                        confirmLayout.setVisibility(View.VISIBLE);
                        addStopLayout.setVisibility(View.GONE);
                        stopOptionsLayout.setVisibility(View.VISIBLE);
                        callDriverLayout.setVisibility(View.VISIBLE);
                        cancelLayout.setVisibility(View.VISIBLE);
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(originMarker.getPosition());
                        builder.include(destinationMarker.getPosition());
                        builder.include(stopMarker.getPosition());

                        LatLngBounds bounds = builder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels - 500;
                        int padding = (int) (width * 0.2);
                        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                        googleMap.animateCamera(cu);
                        priceAllText.clearAnimation();
                        priceAllText.startAnimation(blinkAnimation);
                        priceAllText.setText("در حال دریافت هزینه ...");
                        mainActionButton.clearAnimation();
                        mainActionButton.setVisibility(View.GONE);
                        tripState = 6;
                    }
                }
            });
            // Logout empties the stored api value, stops SocketService, opens GetCard and finishes
            // this screen.
            findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final SweetAlertDialog logoutDialog = new SweetAlertDialog(MainActivity.this, 3);
                    logoutDialog.setTitleText("خروج از حساب کاربری").setContentText("آیا مایلید از حساب کاربری خود خارج شوید؟").setConfirmText("بله").setCancelText("خیر").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            G.preferences.edit().putString("api", "").commit();
                            stopService(new Intent(MainActivity.this, SocketService.class));
                            Intent st = new Intent(MainActivity.this, GetCard.class);
                            startActivity(st);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }
                    }).show();
                }
            });
            // The menu entries open their screens without finishing this one; only logout finishes
            // it.
            findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent st = new Intent(MainActivity.this, GetName.class);
                    startActivity(st);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            findViewById(R.id.wallet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent st = new Intent(MainActivity.this, Wallet.class);
                    startActivity(st);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            findViewById(R.id.discLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChargeDialog(false);
                }
            });
            findViewById(R.id.last_travels).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent st = new Intent(MainActivity.this, LoadList.class);
                    startActivity(st);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            findViewById(R.id.support).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent st = new Intent(MainActivity.this, Support.class);
                    startActivity(st);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            findViewById(R.id.rules).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent launchNewIntent = new Intent(Intent.ACTION_VIEW);
                    launchNewIntent.setData(Uri.parse("https://site.example/rules"));
                    startActivity(launchNewIntent);
                }
            });
            findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent st = new Intent(MainActivity.this, About.class);
                    startActivity(st);
                }
            });
            // Shares an invite link built from G.inviteCode and the stored operator number, so the
            // link changes with the chosen operator.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences chargePreferences = getSharedPreferences("charge", MODE_PRIVATE);
                    int chargeOperator = chargePreferences.getInt("operator", 1);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "سفر رایگان با سفرینو");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "\n با معرفی دوستان خود به سفرینو کارت شارژ رایگان هدیه بگیرید \n\n http://panel.site.example/invite/" + G.inviteCode + "/" + chargeOperator);
                    startActivity(Intent.createChooser(sharingIntent, "معرفی به دوستان"));
                }
            });
            // Handles the server's verdict on a discount code. A valid code asks whether to apply
            // it: yes keeps discountCode and recomputes the cost, no clears it, and both close the
            // code dialog. An invalid code resets the price look, clears the code, recomputes the
            // cost without it and deselects the option. A parse failure only clears the code.
            SocketService.discountListener = new SocketService.DiscountListener() {
                @Override
                public void onMessage(final String message) {
                    // The progress dialog from showDiscountDialog closes first, before the reply
                    // is parsed.
                    discountProgressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = (JSONObject) new JSONTokener(message).nextValue();
                                if (!json.optBoolean("error")) {
                                    final SweetAlertDialog applyDialog = new SweetAlertDialog(MainActivity.this, 2);
                                    applyDialog.setTitleText("معتبر است").setContentText("آیا کد تخفیف شما روی هزینه اعمال شود؟").setConfirmText("بله").setCancelText("خیر").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            discountCode = "";
                                            discountCodeDialog.dismiss();
                                        }
                                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            discountCodeDialog.dismiss();
                                            sweetAlertDialog.dismissWithAnimation();
                                            // The cost is recomputed with the discountCode that
                                            // showDiscountDialog already stored.
                                            sendCostRequest();

                                        }
                                    }).show();
                                } else {

                                    final SweetAlertDialog invalidDialog = new SweetAlertDialog(MainActivity.this, 3);
                                    invalidDialog.setTitleText("نامعتبر").setContentText("کد تخفیف شما نا معتبر است.").setConfirmText("بستن").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    }).show();
                                    priceAllText.setPaintFlags(0);
                                    discountPriceText.setVisibility(View.GONE);
                                    priceAllText.setTextColor(Color.parseColor("#27ae60"));
                                    discountCode = "";
                                    sendCostRequest();
                                    discountIcon.setBackgroundResource(R.drawable.select_discount);
                                    discountSelected = false;
                                    Toast.makeText(MainActivity.this, "کد تخفیف شما نا معتبر است.", Toast.LENGTH_LONG).show();
                                    discountCode = "";
                                    discountCodeDialog.dismiss();
                                }
                            } catch (Exception e) {
                                discountCode = "";
                            }
                        }
                    });
                }
            };
            // When an end-time message arrives, the trip dialog switches to its no-driver state;
            // if showTripRequestDialog has not built a dialog yet, nothing happens.
            SocketService.endTimeListener = new SocketService.EndTimeListener() {
                @Override
                public void onMessage(String message) {
                    if (giftDialog != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                slideToDeny.setVisibility(View.GONE);
                                giftAnimation.setVisibility(View.GONE);
                                giftCloseImage.setVisibility(View.VISIBLE);
                                dialogActionsLayout.setVisibility(View.VISIBLE);
                                dialogWaitText.setText("درخواست سفر شما توسط هیچ کدام از راننده های اطراف پذیرفته نشد ، لطفا مجددا امتحان کنید .");
                            }
                        });
                    }
                }
            };
            // onResume emits user.wallet; replies without a true error flag update
            // walletBalanceText, and parse errors are ignored.
            SocketService.walletListener = new SocketService.WalletListener() {
                @Override
                public void onMessage(final String json) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
                                if (!object.optBoolean("error")) {
                                    walletBalanceText.setText(G.formatAmount(object.optString("amount")));
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                }
            };
            // On acceptance it parses the message with Gson into AcceptTrip, passes travel and
            // driver details as string extras to DriverInfo and finishes this screen, with
            // NEW_TASK and CLEAR_TOP on the intent. Any parse or missing-field error is printed
            // and the screen stays.
            SocketService.acceptListener = new SocketService.AcceptListener() {
                @Override
                public void onMessage(String message) {
                    try {
                        AcceptTrip acceptTrip = gson.fromJson(message, AcceptTrip.class);
                        Intent driverInfoActivityIntent = new Intent(MainActivity.this, DriverInfo.class);
                        driverInfoActivityIntent.putExtra("id", "" + acceptTrip.getTravel().getId());
                        driverInfoActivityIntent.putExtra("status", "" + acceptTrip.getTravel().getStatus());
                        driverInfoActivityIntent.putExtra("drivername", acceptTrip.getDriver().getName());
                        driverInfoActivityIntent.putExtra("price", "" + acceptTrip.getTravel().getPrice_all());
                        // The photo extra is G.address's result followed by the driver's photo
                        // path.
                        driverInfoActivityIntent.putExtra("urlPicdriver", G.address("http://panel.site.example/") + acceptTrip.getDriver().getPhoto());
                        driverInfoActivityIntent.putExtra("plaque", acceptTrip.getDriver().getPlack());
                        driverInfoActivityIntent.putExtra("car", acceptTrip.getDriver().getCar());
                        driverInfoActivityIntent.putExtra("color", acceptTrip.getDriver().getColor());
                        driverInfoActivityIntent.putExtra("mobile", acceptTrip.getDriver().getMobile());
                        driverInfoActivityIntent.putExtra("Destination_addresses", acceptTrip.getTravel().getDestination_addresses());
                        driverInfoActivityIntent.putExtra("Origin_addresses", acceptTrip.getTravel().getOrigin_addresses());
                        driverInfoActivityIntent.putExtra("type", "" + acceptTrip.getTravel().getType());
                        driverInfoActivityIntent.putExtra("pay", "" + acceptTrip.getTravel().getPay());
                        driverInfoActivityIntent.putExtra("discount_id", "" + acceptTrip.getTravel().getDiscount_id());
                        driverInfoActivityIntent.putExtra("price_discount", "" + acceptTrip.getTravel().getPrice_discount());
                        driverInfoActivityIntent.putExtra("lat", "" + acceptTrip.getTravel().getLat());
                        driverInfoActivityIntent.putExtra("lng", "" + acceptTrip.getTravel().getLng());
                        driverInfoActivityIntent.putExtra("lat2", "" + acceptTrip.getTravel().getLat2());
                        driverInfoActivityIntent.putExtra("lng2", "" + acceptTrip.getTravel().getLng2());
                        driverInfoActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        driverInfoActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(driverInfoActivityIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        // finish removes the map screen once DriverInfo has been started.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // An error reply switches the trip dialog to its no-driver state; a successful one
            // stores the travel id that the slide-to-deny gesture sends later.
            SocketService.travelSendListener = new SocketService.TravelSendListener() {
                @Override
                public void onMessage(final String message) {
                    System.out.println(message);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tripRequest = gson.fromJson(message, RequestTrip.class);
                                if (tripRequest.isError()) {
                                    slideToDeny.setVisibility(View.GONE);
                                    giftAnimation.setVisibility(View.GONE);
                                    giftCloseImage.setVisibility(View.VISIBLE);
                                    dialogActionsLayout.setVisibility(View.VISIBLE);
                                    dialogWaitText.setText("درخواست سفر شما توسط هیچ کدام از راننده های اطراف پذیرفته نشد ، لطفا مجددا امتحان کنید .");
                                } else {
                                    travelId = tripRequest.getTr().getTravel().getId();
                                    System.out.println(travelId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // Shows a cost reply. With a discount code set, the full price is struck through in
            // red and price_discount appears beside it; without one the plain full price is shown
            // and the discount text hidden. clearAnimation stops the blink started by
            // sendCostRequest.
            SocketService.costListener = new SocketService.CostListener() {
                @Override
                public void onMessage(final String json) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
                                if (!discountCode.equals("")) {
                                    priceAllText.setPaintFlags(priceAllText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    priceAllText.clearAnimation();
                                    priceAllText.setTextColor(Color.parseColor("#e74c3c"));
                                    priceAllText.setText(G.formatAmount(object.optString("price_all")));
                                    discountPriceText.setVisibility(View.VISIBLE);
                                    discountPriceText.setText(G.formatAmount(object.optString("price_discount")));
                                } else {
                                    priceAllText.setPaintFlags(0);
                                    discountPriceText.setVisibility(View.GONE);
                                    priceAllText.clearAnimation();
                                    priceAllText.setText(G.formatAmount(object.optString("price_all")));
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                }
            };
            // Replaces the driver markers from a JSON reply. Without a true error flag, entity is
            // read with optString, which yields the array's text whether it arrived as a nested
            // array or as a string, and is then parsed; each entry needs lat and lng. With an
            // error the markers go and the empty-area text is shown. The old markers are removed
            // first in both cases.
            SocketService.driverListListener = new SocketService.DriverListListener() {
                @Override
                public void onMessage(final String message) {
                    System.out.println(message);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Marker marker : G.driverMarkers) {
                                marker.remove();
                            }
                            try {
                                JSONObject object = (JSONObject) new JSONTokener(message).nextValue();
                                if (!object.optBoolean("error")) {
                                    JSONArray mJsonArray = new JSONArray(object.optString("entity"));
                                    G.drivers.clear();
                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        JSONObject oneObject = mJsonArray.getJSONObject(i);
                                        PlaceLocation location = new PlaceLocation();
                                        location.latitude = oneObject.getDouble("lat");
                                        location.longitude = oneObject.getDouble("lng");
                                        Random rand = new Random();
                                        int RandomNum = rand.nextInt(2) + 1;
                                        if (RandomNum == 1) {
                                            G.driverMarkers.add(googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(location.latitude, location.longitude))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(driverMarkerBitmap))));

                                        } else {
                                            G.driverMarkers.add(googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(location.latitude, location.longitude))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(driverMarkerBitmap))));
                                        }
                                        G.drivers.add(location);
                                        // The count is written per entry, so it ends on the total.
                                        driverCountText.setText("تعداد راننده های اطراف شما : " + G.drivers.size() + " عدد");
                                    }
                                } else {
                                    for (Marker marker : G.driverMarkers) {
                                        marker.remove();
                                    }
                                    // Emptying G.drivers makes callDriverLayout refuse a request
                                    // with its no-driver toast.
                                    G.drivers.clear();
                                    driverCountText.setText("در این ناحیه راننده اطراف شما نیست.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // Writes the address reply into the text for the current step (origin in 0,
            // destination in 2, stop in 3) and keeps it for sendCostRequest; in states 5 and 6
            // replies are dropped. clearAnimation stops the placeholder blink, and replacing the
            // placeholder is what lets mainActionButton confirm the step.
            SocketService.travelLocationListener = new SocketService.LocationListener() {
                @Override
                public void onMessage(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final LocationAddress locationAddress = gson.fromJson(message, LocationAddress.class);
                                String formattedAddress = locationAddress.getList().getFormattedAddress();
                                if (tripState == 0) {
                                    loadingWheel.setVisibility(View.GONE);
                                    originText.clearAnimation();
                                    originText.setText(formattedAddress);
                                    originAddress = formattedAddress;
                                } else if (tripState == 2) {
                                    loadingWheel.setVisibility(View.GONE);
                                    destinationText.clearAnimation();
                                    destinationText.setText(formattedAddress);
                                    destinationAddress = formattedAddress;
                                } else if (tripState == 3) {
                                    loadingWheel.setVisibility(View.GONE);
                                    thirdAddressText.clearAnimation();
                                    thirdAddressText.setText(formattedAddress);
                                    thirdAddress = formattedAddress;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // Runs last so every static view and marker field it touches has been assigned above.
            clearTripState();

    }

    /**
     * Configures the map once it is ready: asks for coarse location or turns on the location
     * layer, hides the built-in location button and zoom controls, loads a raw style, attaches the
     * camera-move callbacks, stores the map in the field, and centers on either the default point
     * or the best last-known fix.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Only coarse location is checked and requested, under request code 11, which
        // onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    11);
        } else {
            // Without the grant the layer would throw; onRequestPermissionsResult turns it on.
            googleMap.setMyLocationEnabled(true);
        }
        // The built-in location button is off; the screen's own myLocationButton handles centering
        // instead.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setTrafficEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        final Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        final Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        // A style that fails to parse or load is only logged, and the map keeps its default look.
        try {
            try {
                boolean success = googleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.style_json_old));

                if (!success) {
                    Log.e("aa", "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e("aa", "Can't find style. Error: ", e);
            }

            // The callbacks below are overridden on CameraMoveDebouncer. onMoveStopped is where a
            // camera stop becomes a driver-list or address request; it uses the googleMap
            // parameter, which is set even though the field is assigned only further down.
            new CameraMoveDebouncer(googleMap, mapFragment, this) {

                @Override
                public void onMoveStarted() {

                    // The button fades only in the pin-placing states 0, 2 and 3; in 5 and 6 it is
                    // hidden anyway.
                    if (tripState == 0 || tripState == 2 || tripState == 3) {
                        mainActionButton.startAnimation(fadeIn);
                    }

                }

                @Override
                public void onMoveStopped() {
                    // State 0 refreshes the driver list and origin address for the new center
                    // behind the 0.003 gate on lastSentLatLng; without a socket client it starts
                    // SocketService instead of sending.
                    if (tripState == 0) {

                        mainActionButton.startAnimation(fadeOut);
                        try {
                            JSONObject data = new JSONObject();
                            data.put("lat", "" + googleMap.getCameraPosition().target.latitude);
                            data.put("lng", "" + googleMap.getCameraPosition().target.longitude);
                            if (data != null && SocketService.socketClient != null) {
                                if (lastSentLatLng == null) {
                                    SocketService.socketClient.emit("travel.list.driver", data);
                                    lastSentLatLng = googleMap.getCameraPosition().target;
                                    sendOriginLocation(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                                } else {
                                    if (G.distance(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude, lastSentLatLng.latitude, lastSentLatLng.longitude) > 0.003) {
                                        SocketService.socketClient.emit("travel.list.driver", data);
                                        lastSentLatLng = googleMap.getCameraPosition().target;
                                        sendOriginLocation(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                                    }
                                }
                            } else {
                                startService(new Intent(MainActivity.this, SocketService.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (tripState == 2) {
                        try {
                            sendDestinationLocation(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mainActionButton.startAnimation(fadeOut);
                    } else if (tripState == 3) {
                        try {
                            sendThirdLocation(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mainActionButton.startAnimation(fadeOut);
                    }
                }

                @Override
                public void onUnsettled() {

                }

                @Override
                public void onIdle() {

                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From here on, code that reads the googleMap field, such as the main button and the
        // driver-list listeners, sees the ready map.
        this.googleMap = googleMap;
        // Each camera idle records the center in centerLatLng, which the favorites dialog saves as
        // a place.
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                centerLatLng = new LatLng(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
            }
        });
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With the GPS provider off, the camera goes to defaultLatLng and that point is sent as
        // the first origin lookup.
        if (!gpsEnabled) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(defaultLatLng).zoom(16.0F).build()));
            try {
                JSONObject data = new JSONObject();
                data.put("lat", "" + defaultLatLng.latitude);
                data.put("lng", "" + defaultLatLng.longitude);
                if (data != null && SocketService.socketClient != null) {
                    if (lastSentLatLng == null) {
                        SocketService.socketClient.emit("travel.list.driver", data);
                        // sendOriginLocation runs before lastSentLatLng is set here; the order has
                        // no effect because sendOriginLocation does not read it.
                        sendOriginLocation(defaultLatLng.latitude, defaultLatLng.longitude);
                        lastSentLatLng = defaultLatLng;
                    } else {
                        if (G.distance(defaultLatLng.latitude, defaultLatLng.longitude, lastSentLatLng.latitude, lastSentLatLng.longitude) > 0.003) {
                            SocketService.socketClient.emit("travel.list.driver", data);
                            sendOriginLocation(defaultLatLng.latitude, defaultLatLng.longitude);
                            lastSentLatLng = defaultLatLng;
                        }
                    }
                } else {
                    startService(new Intent(MainActivity.this, SocketService.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // onMapReady is called on the main thread, so runOnUiThread runs the block at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // GPSTracker.location only decides whether to try; the coordinates come
                        // from getBestLastLocation, and a null from it ends in the outer catch
                        // without moving the camera.
                        if (GPSTracker.location != null) {
                            LatLng currentLatLng = new LatLng(getBestLastLocation().getLatitude(), getBestLastLocation().getLongitude());
                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(currentLatLng, 14.0F);
                            googleMap.animateCamera(center);
                            if (tripState == 0) {
                                try {
                                    JSONObject data = new JSONObject();
                                    data.put("lat", "" + currentLatLng.latitude);
                                    data.put("lng", "" + currentLatLng.longitude);
                                    if (data != null && SocketService.socketClient != null) {
                                        if (lastSentLatLng == null) {
                                            SocketService.socketClient.emit("travel.list.driver", data);
                                            lastSentLatLng = currentLatLng;
                                            sendOriginLocation(currentLatLng.latitude, currentLatLng.longitude);
                                        } else {
                                            if (G.distance(currentLatLng.latitude, currentLatLng.longitude, lastSentLatLng.latitude, lastSentLatLng.longitude) > 0.003) {
                                                SocketService.socketClient.emit("travel.list.driver", data);
                                                lastSentLatLng = currentLatLng;
                                                sendOriginLocation(currentLatLng.latitude, currentLatLng.longitude);
                                            }
                                        }
                                    } else {
                                        startService(new Intent(MainActivity.this, SocketService.class));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Each resume emits user.wallet with fixed coordinates; walletListener shows the balance
     * reply, and nothing is sent while the socket client is missing.
     */
    @Override
    protected void onResume() {
        isResumed = true;
        try {
            JSONObject data = new JSONObject();
            data.put("lat", "35.757541");
            data.put("lng", "51.409833");
            if (data != null && SocketService.socketClient != null) {
                SocketService.socketClient.emit("user.wallet", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        isResumed = false;
        super.onStop();
    }

    /**
     * Posts web/app/user/update; a null or non-JSON reply shows the blocking showUpdateDialog,
     * while a JSON reply is parsed and its error flag read but not acted on.
     */
    public void refreshUserInfo() {
        Ion.with(G.context)
                .load(G.baseUrl + "web/app/user/update")
                .setBodyParameter("api", G.preferences.getString("api", "0"))
                .asString(Charset.forName("UTF8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        System.out.println(result);
                        if (result != null && result.trim().substring(0, 1).equals("{")) {
                            try {
                                ((JSONObject) new JSONTokener(result).nextValue()).optBoolean("error");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            showUpdateDialog();
                        }
                    }
                });
    }

    /**
     * Only SERVICE_VERSION_UPDATE_REQUIRED shows the dismissable activity_vip dialog; every other
     * Play Services status passes silently.
     */
    public void checkPlayServices() {
        switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)) {
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_vip);
                LinearLayout backBtn = (LinearLayout) dialog.findViewById(R.id.close_btn);
                dialog.setCancelable(false);
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the price placeholder and emits travel.calculation.cost with origin, destination,
     * optional stop, discount, address texts and trip options; costListener shows the reply.
     * originMarker and destinationMarker must be set, since only JSONException is caught.
     */
    public void sendCostRequest() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    priceAllText.startAnimation(blinkAnimation);
                    priceAllText.setText("در حال دریافت هزینه ...");
                }
            });
            JSONObject data = new JSONObject();
            data.put("lat", "" + originMarker.getPosition().latitude);
            data.put("lng", "" + originMarker.getPosition().longitude);
            data.put("lat2", "" + destinationMarker.getPosition().latitude);
            data.put("lng2", "" + destinationMarker.getPosition().longitude);
            data.put("twotravel", twoWayEnabled);
            String latStop = "";
            String lngStop = "";
            if (stopMarker != null) {
                latStop = "" + stopMarker.getPosition().latitude;
                lngStop = "" + stopMarker.getPosition().longitude;
            }
            data.put("discount", discountCode);
            data.put("lat3", latStop);
            data.put("lng3", lngStop);
            data.put("origin", originAddress);
            data.put("destination", destinationAddress);
            // destination2 is added only for a stop address longer than two characters, so "" is
            // left out and "abc" is sent.
            if (thirdAddress != null) {
                if (thirdAddress.length() > 2) {
                    data.put("destination2", thirdAddress);
                }
            }
            data.put("times", timesValue);
            data.put("back", backEnabled);
            // Without a socket client nothing is sent and the price keeps its placeholder.
            if (SocketService.socketClient != null) {
                SocketService.socketClient.emit("travel.calculation.cost", data);
            }
            System.out.println(twoWayEnabled + "," + latStop + "," + lngStop + "," + timesValue + "," + backEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a SocketClient whose messages are republished as progress, starts it on the task's
     * background thread and returns null; onProgressUpdate only hands the progress to the
     * superclass.
     */
    public class LocationTrackingTask extends AsyncTask<String, String, SocketClient> {
        @Override
        protected SocketClient doInBackground(String... params) {
            locationTracker = new SocketClient(new SocketClient.MessageListener() {
                @Override
                public void onMessage(String msg) {
                    // publishProgress delivers each message to onProgressUpdate on the UI thread.
                    publishProgress(msg);
                    System.out.println(msg);
                }
            });
            locationTracker.start();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }
    }

    class SocketReadTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Opens a TCP connection to port 9995 on the host from G.host, reads one line into
                // serverLine and closes the reader; onPostExecute prints the line. IO errors are
                // printed and leave serverLine as it was.
                tcpSocket = new Socket(G.host("203.0.113.10"), 9995);
                InputStreamReader streamReader = new InputStreamReader(tcpSocket.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                serverLine = reader.readLine();
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            System.out.println("start");
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println(serverLine);
        }
    }

    /**
     * Reverse-geocodes emptyLatLng into at most one address on a background thread, then sets
     * originText in state 0 or destinationText in state 2 to currentAddress through runOnUiThread;
     * the joined address lines are only logged. Any exception, including get(0) on an empty result
     * list, sets the text for that step to the unknown-place message instead.
     */
    class AddressTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // The Geocoder takes the default locale, which onCreate set to Persian.
            Geocoder geocoder = new Geocoder(G.context, Locale.getDefault());

            try {
                List<Address> addresses = geocoder.getFromLocation(emptyLatLng.latitude, emptyLatLng.longitude, 1);
                if (addresses != null) {
                    Address address = addresses.get(0);
                    StringBuilder adressStringBuilder = new StringBuilder("");
                    for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                        adressStringBuilder.append(address.getAddressLine(i)).append(",");
                    }
                    if (tripState == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                originText.setText(currentAddress);
                            }
                        });
                    } else if (tripState == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                destinationText.setText(currentAddress);
                            }
                        });
                    }
                    Log.w("My Current loction address", "" + adressStringBuilder.toString());
                } else {
                    Log.w("My Current loction address", "No Address returned!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("My Current loction address", "Canont get Address!");
                // The fallback text is set only in states 0 and 2; other states leave the texts
                // untouched.
                if (tripState == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            originText.setText("نامشخص");
                        }
                    });
                } else if (tripState == 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            destinationText.setText("نامشخص");
                        }
                    });
                }
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            System.out.println("start");
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println(serverLine);
        }
    }
}
