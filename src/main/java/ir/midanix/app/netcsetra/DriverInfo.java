/*
 * Shows a passenger the driver assigned to a trip and lets them follow, contact, change, cancel
 * and pay for that trip. onCreate fills the views from the launching intent's extras and installs
 * handlers on SocketService's static listener fields. Those handlers post socket events (driver
 * cancel, chat, trip start, approach, fare, wallet) to the UI thread. onMapReady adds the location
 * listener that redraws the driver marker. Fare changes go out through sendCostRequest as a
 * travel.calculation.cost emit and come back through the cost listener. Voice calls use the Sinch
 * service: the client is started as "user" plus tripId and calls "driver" plus tripId.
 */
package ir.midanix.app.netcsetra;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;

import ir.midanix.app.netcsetra.util.SweetAlertDialog;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class DriverInfo extends BaseActivity implements OnMapReadyCallback,
        SinchService.ClientCallback {

    /**
     * Static, so these icons belong to the class rather than to one instance; onCreate reassigns
     * them, and the duration dialog's cancel listener reaches timeIcon through this field.
     */
    static ImageView backTripIcon, pickupIcon, waitingIcon, timeIcon;
    static Marker originMarker, destinationMarker, stopMarker;
    /**
     * The rotate animation that sendCostRequest starts on priceView while a fare is pending; only
     * the cost listener clears it.
     */
    static Animation loadingAnimation;
    /**
     * Shown while the wallet payment request is in flight and dismissed first thing in its
     * callback, whatever the outcome.
     */
    public static ProgressDialog paymentDialog;
    /**
     * Copied from the "price" extra in onCreate; the pay button parses it with Integer.parseInt,
     * so it must be a plain integer string there.
     */
    public static String price = "";
    /**
     * Set only by the wallet listener from the "amount" field. It starts at 0 and, being static,
     * keeps the last value seen by any earlier instance until a new reply arrives.
     */
    public static Integer walletBalance = 0;
    /**
     * Mirrors the time icon: true after the time button opens the duration picker, false after a
     * second tap or a cancelled picker.
     */
    static boolean timeSelected = false;
    static int counter = 0;
    /**
     * Sent as "twotravel" in every cost request.
     */
    static boolean twoWayTrip = false;
    /**
     * Sent as "back" in every cost request; the back button flips it before asking for a new fare.
     */
    static boolean backTrip = false;
    /**
     * Sent as "times" in the cost request. "0" means no waiting time; the duration picker sets one
     * of "5" through "180".
     */
    static String waitingMinutes = "0";
    /**
     * Toggled only by the wait button together with its icon; sendCostRequest does not read it.
     */
    static boolean waitingEnabled = false;
    /**
     * Tracks the back button's state and always changes together with backTrip.
     */
    static boolean backTripEnabled = false;
    /**
     * The 90 by 90 bitmap built in onCreate and reused for every driver marker the location
     * listener draws.
     */
    Bitmap driverMarkerIcon;
    DrawerLayout drawerLayout;
    /**
     * Null until onMapReady finishes, since that method assigns it last; share and the permission
     * result handler both dereference it.
     */
    GoogleMap map;
    SupportMapFragment mapFragment;
    TextView driverNameView, carView, priceView, plaqueFirstView,
            plaqueLastView, tripIdView,
            nameView;
    TextView mobileView;
    TextView balanceView, paymentStatusView, fareView;
    LinearLayout headerLayout, payLayout, cancelButton, callButton, shareButton, connectButton,
            chatButton;
    ImageView driverImageView;
    /**
     * Static and shared, so each showLoadingDialog replaces the previous reference. onStarted,
     * onFailed and onPause dismiss whichever dialog it holds.
     */
    private static ProgressDialog loadingDialog;
    /**
     * The "id" extra. It builds both Sinch user names and is the trip sent to chat, cancel and
     * payment.
     */
    String tripId;
    /**
     * Starts as the "status" extra; the start listener sets it to "6", the value that shows the
     * pay layout and makes the cancel button refuse.
     */
    String tripStatus;
    private EditText nameInput;
    private Button actionButton;
    LinearLayout menuButton, timeButton, backButton, waitButton;

    /**
     * Renders a drawable into a new fixed-size bitmap so it can serve as a map marker icon. Below
     * Lollipop the drawable is wrapped with DrawableCompat and mutated before drawing, so
     * setBounds acts on a private copy of its state rather than on state shared with other users
     * of the same resource.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }
        // The size is fixed at 90 by 90 pixels whatever the drawable's intrinsic size; setBounds
        // then stretches the drawable to fill the whole canvas.
        Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns true when any service the ActivityManager lists as running has the same fully
     * qualified class name as serviceClass, and false after checking every entry.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    private void startRegistration() {
        // For example, a tripId of "123" registers this client as "user123", while placeCall dials
        // "driver123".
        String userName = "user" + tripId;
        if (userName.isEmpty()) {
            Toast.makeText(this, "Please enter a name", Toast.LENGTH_LONG).show();
            return;
        }

        // When the client is not started yet, this tap only starts it and shows the loading
        // dialog. onStarted just dismisses the dialog, so the call is placed on a later tap.
        if (!getSinchService().isClientStarted()) {
            getSinchService().startClient(userName);
            showLoadingDialog();
        } else {
            startCall();
        }
    }

    private void startCall() {
        placeCall();
    }

    /**
     * The dialog is cancelable and is dismissed by onStarted, onFailed or onPause.
     */
    private void showLoadingDialog() {
        loadingDialog = new ProgressDialog(G.currentActivity);
        loadingDialog.setCancelable(true);
        loadingDialog.setTitle("در حال دریافت اطلاعات ");
        loadingDialog.setMessage("لطفا منتظر بمانید ...");
        loadingDialog.show();
    }

    /**
     * Stops the Sinch client only when the service is bound, then closes the screen.
     */
    private void endSession() {
        if (getSinchService() != null) {
            getSinchService().stopClient();
        }
        finish();
    }

    /**
     * Calls the driver's Sinch user for this trip and opens CallScreenActivity with the new call's
     * id as the CALL_ID extra.
     */
    private void placeCall() {
        String userName = "driver" + tripId;
        if (userName.isEmpty()) {
            Toast.makeText(this, "Please enter a user to call", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // A null call means the client cannot place calls yet; a toast is shown and no screen
            // opens.
            Call call = getSinchService().callUser(userName);
            if (call == null) {
                Toast.makeText(this, "Service is not started. Try stopping the service and starting it again before " +
                        "placing a call.", Toast.LENGTH_LONG).show();
                return;
            }
            String callId = call.getCallId();
            Intent callScreen = new Intent(this, CallScreenActivity.class);
            callScreen.putExtra("CALL_ID", callId);
            startActivity(callScreen);
        } catch (MissingPermissionException e) {
            // Request code 0 falls into the last branches of onRequestPermissionsResult, which
            // only show a toast; the user must tap connect again to place the call.
            ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
        }
    }

    @Override
    public void onStarted() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the Sinch error text and closes the pending loading dialog so the screen does not stay
     * blocked.
     */
    @Override
    public void onFailed(SinchError error) {
        Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Opens a wheel of ten waiting durations. Confirming stores the matching minutes in
     * waitingMinutes and asks for a new fare; cancelling clears the time option.
     */
    public void showDurationPicker() {
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_number_picker);

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.button2);
        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.itemPicker);
        final String[] durations = {"0 تا 5 دقیقه ", "5 تا 10 دقیقه ",
                "10 تا 15 دقیقه ", "15 تا 20 دقیقه", "20 تا 25 دقیقه ",
                "25 تا 30 دقیقه", "30 تا 45 دقیقه",
                "یک ساعت", "دو ساعت", "سه ساعت"};

        picker.setMinValue(0);
        // Index range 0 to 9 matches the ten labels, so every switch case below can be reached and
        // default is not hit in practice.
        picker.setMaxValue(durations.length - 1);
        picker.setDisplayedValues(durations);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println(durations[picker.getValue()]);

                // The wheel index maps to the upper bound of the shown range. For example, index 2
                // gives "15", index 6 gives "45" and index 9 gives "180".
                switch (picker.getValue()) {
                    case 0:
                        waitingMinutes = "5";
                        break;
                    case 1:
                        waitingMinutes = "10";
                        break;
                    case 2:
                        waitingMinutes = "15";
                        break;
                    case 3:
                        waitingMinutes = "20";
                        break;
                    case 4:
                        waitingMinutes = "25";
                        break;
                    case 5:
                        waitingMinutes = "30";
                        break;
                    case 6:
                        waitingMinutes = "45";
                        break;
                    case 7:
                        waitingMinutes = "60";
                        break;
                    case 8:
                        waitingMinutes = "120";
                        break;
                    case 9:
                        waitingMinutes = "180";
                        break;
                    default:
                        break;
                }

                // waitingMinutes must be set before this call, because sendCostRequest reads the
                // static field when it builds the request.
                sendCostRequest();
                // dismiss does not fire the cancel listener below, so a confirmed choice keeps the
                // selected icon and timeSelected true.
                dialog.dismiss();
            }
        });

        // Runs on back press or an outside tap. The time button has already set the selected icon
        // and flag, so both are reset here along with waitingMinutes.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                waitingMinutes = "0";
                timeIcon.setBackgroundResource(R.drawable.ic_time);
                timeSelected = false;
            }
        });


        dialog.show();
    }

    /**
     * Registers this activity as the client callback so onStarted and onFailed fire. The
     * client is started on connect, so a later connect tap usually goes straight to placeCall.
     */
    @Override
    protected void onSinchConnected() {
        getSinchService().setClientCallback(this);
        String userName = "user" + tripId;
        if (!getSinchService().isClientStarted()) {
            getSinchService().startClient(userName);
            showLoadingDialog();
        }
    }


    /**
     * Asks the fare again for the trip's points, the lat, lng, lat2 and lng2 extras the screen
     * was opened with. MainActivity's stopMarker is optional, and without it lat3 and lng3 go out
     * as empty strings.
     */
    public void sendCostRequest() {
        try {
            // The loading text and spinner are applied on the UI thread through G.currentActivity;
            // the request itself is built and sent on the calling thread.
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    priceView.startAnimation(loadingAnimation);
                    priceView.setText("در حال دریافت هزینه ...");
                }
            });
            JSONObject j = new JSONObject();

            // Origin and destination come from the intent extras and do not change while this
            // screen is open; only the options below vary between requests.
            j.put("lat", getIntent().getStringExtra("lat"));
            j.put("lng", getIntent().getStringExtra("lng"));
            j.put("lat2", getIntent().getStringExtra("lat2"));
            j.put("lng2", getIntent().getStringExtra("lng2"));
            j.put("twotravel", twoWayTrip);

            // With a stop marker at 35.7, 51.4, lat3 becomes "35.7" and lng3 becomes "51.4". With
            // no marker, both stay as empty strings.
            String lat3 = "", lng3 = "";
            if (MainActivity.stopMarker != null) {
                lat3 = "" + MainActivity.stopMarker.getPosition().latitude;
                lng3 = "" + MainActivity.stopMarker.getPosition().longitude;
            }
            // discount is always sent as an empty string from this screen.
            j.put("discount", "");
            j.put("lat3", lat3);
            j.put("lng3", lng3);
            j.put("times", waitingMinutes);
            j.put("back", backTrip);

            // Without a socket client nothing is sent, so no cost reply comes back and priceView
            // keeps its loading text and animation.
            if (SocketService.socketClient != null) {
                SocketService.socketClient.emit("travel.calculation.cost", j);
            }

            System.out.println(twoWayTrip + "," + lat3 + "," + lng3 + "," + waitingMinutes + "," + backTrip);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_info);

        // The marker bitmap is built once here and not rebuilt for each location update.
        driverMarkerIcon = drawableToBitmap(getResources().getDrawable(R.drawable.perso));
        loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate);

        payLayout = (LinearLayout) findViewById(R.id.payLayout);
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuButton = (LinearLayout) findViewById(R.id.menuButton);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.driverInfoMap);
        // The map arrives later through onMapReady; until then map stays null.
        mapFragment.getMapAsync(this);

        driverNameView = (TextView) findViewById(R.id.driverNameView);
        carView = (TextView) findViewById(R.id.carView);
        priceView = (TextView) findViewById(R.id.priceView);
        plaqueFirstView = (TextView) findViewById(R.id.plaqueFirstView);
        plaqueLastView = (TextView) findViewById(R.id.plaqueLastView);
        tripIdView = (TextView) findViewById(R.id.tripIdView);
        cancelButton = (LinearLayout) findViewById(R.id.cancelTripButton);
        callButton = (LinearLayout) findViewById(R.id.callButton);
        connectButton = (LinearLayout) findViewById(R.id.connectButton);
        chatButton = (LinearLayout) findViewById(R.id.chatButton);
        shareButton = (LinearLayout) findViewById(R.id.shareButton);
        driverImageView = (ImageView) findViewById(R.id.driverImageView);
        backTripIcon = (ImageView) findViewById(R.id.backtrip);
        timeIcon = (ImageView) findViewById(R.id.timeIcon);
        fareView = (TextView) findViewById(R.id.fareview);

        balanceView = (TextView) findViewById(R.id.balanceView);
        nameView = (TextView) findViewById(R.id.nameView);
        mobileView = (TextView) findViewById(R.id.mobileView);
        mobileView.setText(G.preferences.getString("mobile", ""));
        nameView.setText(G.preferences.getString("name", "") + " " + G.preferences.getString("family", ""));
        driverNameView.setText(getIntent().getStringExtra("drivername"));
        timeButton = (LinearLayout) findViewById(R.id.timeButton);
        backButton = (LinearLayout) findViewById(R.id.backButton);
        waitButton = (LinearLayout) findViewById(R.id.waitButton);
        pickupIcon = (ImageView) findViewById(R.id.pickupIcon);
        waitingIcon = (ImageView) findViewById(R.id.waitingIcon);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        // The intent must carry discount_id, price, plaque, status, pay and type extras, since
        // each is dereferenced with equals or split. For example, discount_id "0" with price
        // "12000" shows "12000" followed by the currency word; any other discount_id shows
        // price_discount instead.
        if (getIntent().getStringExtra("discount_id").equals("0")) {
            priceView.setText(getIntent().getStringExtra("price") + " تومان");
        } else {
            priceView.setText(getIntent().getStringExtra("price_discount") + " تومان");
        }

        // Only the undiscounted price is kept for the wallet comparison, even when the discounted
        // price is on screen.
        price = getIntent().getStringExtra("price");

        paymentStatusView = (TextView) findViewById(R.id.paymentStatusView);
        String[] plate = getIntent().getStringExtra("plaque").split("\\.");
        try {
            String lastPart = plate[3];
            String firstPart = plate[2] + plate[1] + plate[0];
            plaqueFirstView.setText(firstPart);
            plaqueLastView.setText(lastPart);
        } catch (Exception e) {
            plaqueFirstView.setText(getIntent().getStringExtra("plaque"));
        }

        carView.setText(getIntent().getStringExtra("car") + " " + getIntent().getStringExtra("color"));
        // tripId is set only here, before any handler that reads it can run.
        tripId = getIntent().getStringExtra("id");
        tripIdView.setText("شماره سفر : " + getIntent().getStringExtra("id"));
        tripStatus = getIntent().getStringExtra("status");

        // A trip already at status "6" opens straight into the payment view with the map hidden,
        // the same state the start listener produces later.
        if (tripStatus.equals("6")) {
            mapFragment.getView().setVisibility(View.INVISIBLE);
            payLayout.setVisibility(View.VISIBLE);
        }

        // pay "2" marks the trip as paid in green; the pay layout's click handler also checks this
        // extra and does nothing.
        if (getIntent().getStringExtra("pay").equals("2")) {
            paymentStatusView.setText("هزینه سفر پرداخت شده است.");
            paymentStatusView.setTextColor(Color.parseColor("#689f38"));
        }

        // Each SocketService listener is a single static slot, so assigning it here replaces the
        // handler of any earlier screen. The handlers keep a reference to this activity until
        // something else overwrites them.
        SocketService.denyListener = new SocketService.DenyListener() {
            @Override
            public void onMessage(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No dialog is shown when the current activity is finishing, because a
                        // dialog on a closing window cannot be displayed.
                        if (!G.currentActivity.isFinishing()) {
                            new SweetAlertDialog(G.currentActivity, 1)
                                    .setTitleText("لغو سفر")
                                    .setContentText("سفر شما توسط راننده لغو شده است.")
                                    .setConfirmText("متشکر")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            Intent i = new Intent(G.currentActivity, Splash.class);
                                            // NEW_TASK with CLEAR_TASK removes every activity in
                                            // the task, so the passenger cannot return here after
                                            // the driver cancels.
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.stabilization, R.anim.slide_out_right);
                                            G.currentActivity.finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
        };

        // Parses each chat message as a JSON object; only type 1 produces an alert, and a reply
        // opens ChatActivity for this trip.
        SocketService.chatListener = new SocketService.ChatListener() {
            @Override
            public void onMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A message that is not a JSON object throws a ClassCastException
                            // here, which the JSONException catch below does not handle.
                            JSONObject j = (JSONObject) new JSONTokener(message).nextValue();

                            if (j.optInt("type") == 1) {

                                if (!G.currentActivity.isFinishing()) {
                                    new SweetAlertDialog(G.currentActivity, 2)
                                            .setTitleText("پیام از طرف راننده")
                                            .setContentText(j.optString("msg"))
                                            .setConfirmText("پاسخ به راننده")
                                            .setCancelText("بستن")
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismissWithAnimation();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    Intent i = new Intent(G.currentActivity, ChatActivity.class);
                                                    i.putExtra("id", tripId);
                                                    startActivity(i);
                                                    sDialog.dismissWithAnimation();
                                                }
                                            })
                                            .show();
                                }
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                });
            }
        };


        // Fired when the trip starts. It switches the screen to the payment view and sets
        // tripStatus to "6" so that the cancel button refuses from now on.
        SocketService.startListener = new SocketService.StartListener() {
            @Override
            public void onMessage(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mapFragment.getView().setVisibility(View.INVISIBLE);
                        payLayout.setVisibility(View.VISIBLE);
                        tripStatus = "6";

                        if (!G.currentActivity.isFinishing()) {
                            new SweetAlertDialog(G.currentActivity, 2)
                                    .setTitleText("سوار شدن مسافر")
                                    .setContentText("سفر شما اغاز شده است ، سفر خوبی داشته باشید.")
                                    .setConfirmText("متشکر")
                                    .show();
                        }
                    }
                });
            }
        };

        // Only informs the passenger that the driver is close; the trip state does not change.
        SocketService.closerListener = new SocketService.CloserListener() {
            @Override
            public void onMessage(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!G.currentActivity.isFinishing()) {
                            new SweetAlertDialog(G.currentActivity, 2)
                                    .setTitleText("نزدیک شدن راننده")
                                    .setContentText("مسافر محترم : راننده به شما نزدیک شده است.")
                                    .setConfirmText("متشکر")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
        };

        // The fare asked again by sendCostRequest, shown as onCreate shows the trip's price.
        SocketService.costListener = new SocketService.CostListener() {
            @Override
            public void onMessage(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The parse happens before clearAnimation, so a malformed reply leaves
                            // the spinner running and the loading text in place.
                            JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
                            priceView.clearAnimation();
                            // Picks the same key the opening price used: price_all when
                            // discount_id is "0", otherwise price_discount.
                            if (getIntent().getStringExtra("discount_id").equals("0")) {
                                priceView.setText(object.optString("price_all") + " تومان");
                            } else {
                                priceView.setText(object.optString("price_discount") + " تومان");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        String urlPic = getIntent().getStringExtra("urlPicdriver");
        Log.e("driverImage", "onCreate: "+urlPic );
        // Loads the driver photo asynchronously from the urlPicdriver extra.
        Ion.with(G.context) // Context
                .load(getIntent().getStringExtra("urlPicdriver"))
                .withBitmap()
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // The exception is not checked; whatever bitmap the callback receives is
                        // set directly on the image view.
                        driverImageView.setImageBitmap(result);
                    }
                });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(G.currentActivity, ChatActivity.class);
                i.putExtra("id", tripId);
                startActivity(i);
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the driver's mobile number filled in, so
                // no call permission is needed.
                String uri = "tel:" + getIntent().getStringExtra("mobile");
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                DriverInfo.this.startActivity(intent);
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegistration();
            }
        });

        // Shares the trip id, both addresses and a map link built from the map camera's current
        // centre.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "اشتراک سفر");
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "کد سفر : " + getIntent().getStringExtra("id") + "\n"
                                + "مبدا : "
                                + getIntent().getStringExtra("Origin_addresses")

                                + "\n" + "مقصد : "
                                + getIntent().getStringExtra("Destination_addresses")

                                + "\n" + "من اینجا هستم :" + "\n"
                                + "http://maps.google.com/maps?q=loc:"
                                + map.getCameraPosition().target.latitude + ","
                                + map.getCameraPosition().target.longitude
                                + "\n\n "
                                + "مشاهده آنلاین سفر  : http://trip.rahro.example/"
                                + getIntent().getStringExtra("id"));
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

        // Cancelling is refused once tripStatus is "6"; otherwise a confirmation dialog runs the
        // cancel.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tripStatus.equals("6")) {
                    new SweetAlertDialog(G.currentActivity, 3)
                            .setTitleText("عدم لغو سفر")
                            .setContentText("سفر شما اغاز شده است ، امکان لغو سفر وجود ندارد")
                            .setConfirmText("متشکر")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                } else {
                    new SweetAlertDialog(G.currentActivity, 3)
                            .setTitleText("هشدار لغو سفر")
                            .setContentText("آیا می خواهید سفر خود را لغو کنید؟")
                            .setConfirmText("بله")
                            .setCancelText("خیر")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    try {
                                        JSONObject j = new JSONObject();
                                        // Tells the server this trip is denied by the user, then
                                        // restarts from Splash with FromInfo "1" and closes this
                                        // screen.
                                        j.put("travel", tripId);
                                        SocketService.socketClient.emit("travel.user.deny", j);

                                        Intent i = new Intent(G.currentActivity, Splash.class);
                                        i.putExtra("FromInfo", "1");
                                        startActivity(i);
                                        overridePendingTransition(R.anim.stabilization, R.anim.slide_out_right);
                                        G.currentActivity.finish();
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }
                                    // The Sinch client is stopped after the navigation, whether or
                                    // not the JSON step failed.
                                    if (getSinchService() != null) {
                                        getSinchService().stopClient();
                                    }
                                }
                            })
                            .show();
                }
            }
        });


        // Handles replies to the user.wallet emit sent in onResume. When error is false, the same
        // amount is formatted into both balance views and stored for the pay check.
        SocketService.walletListener = new SocketService.WalletListener() {
            @Override
            public void onMessage(final String message) {
                DriverInfo.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject j = (JSONObject) new JSONTokener(message).nextValue();
                            if (!j.optBoolean("error")) {

                                fareView.setText(G.formatAmount(j.optString("amount")));
                                balanceView.setText(G.formatAmount(j.optString("amount")));
                                // For example, an amount of "25000" sets walletBalance to 25000. A
                                // non-numeric amount throws here and the empty catch keeps the
                                // previous balance, although both text views are already updated.
                                walletBalance = Integer.parseInt(j.optString("amount"));
                            }

                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        // The drawer entries open Wallet, LoadList, Support and About on top of this screen; this
        // activity is not finished.
        findViewById(R.id.myWallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(G.currentActivity, Wallet.class);
                startActivity(i);
                overridePendingTransition(R.anim.stabilization, R.anim.slide_out_right);
            }
        });

        findViewById(R.id.travelList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(G.currentActivity, LoadList.class);
                startActivity(i);
                overridePendingTransition(R.anim.stabilization, R.anim.slide_out_right);
            }
        });

        findViewById(R.id.supports).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(G.currentActivity, Support.class);
                startActivity(i);
                overridePendingTransition(R.anim.stabilization, R.anim.slide_out_right);
            }
        });

        findViewById(R.id.aboutUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(G.currentActivity, About.class);
                startActivity(i);
            }
        });


        // Shares a fixed promotional text; it does not include trip data.
        findViewById(R.id.shareFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "سفر رایگان با رهرو");
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "با نصب نرم افزار درخواست خودرو رهرو ،10,000 تومان اعتبار رایگان هدیه بگیرید و رایگان سفر کنید.\n" +
                                "-عدم نمایش شماره موبایل مسافر به راننده\n" +
                                "-برقراری تماس رایگان بین راننده و مسافر\n" +
                                "-کد تخفیف و  اعتبار رایگان وجوایز  مختلف\n" +
                                "از لینک زیر دانلود کنید\n" +
                                "http://rahro.example");
                startActivity(Intent.createChooser(sendIntent, "معرفی به دوستان"));
            }
        });


        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens for a trip already marked as paid through the pay extra.
                if (!getIntent().getStringExtra("pay").equals("2")) {
                    // Compares the stored wallet balance with the undiscounted price. For example,
                    // a balance of 8000 against a price of "12000" takes the top-up branch; 15000
                    // takes the payment branch. Before the first wallet reply the balance is 0, so
                    // any positive price takes the top-up branch.
                    if (walletBalance < Integer.parseInt(price)) {
                        new SweetAlertDialog(G.currentActivity, 1)
                                .setTitleText("موجودی ناکافی")
                                .setContentText("آیا مایلید موجود خود را به مبلغ " + price + " تومان افزایش دهید")
                                .setConfirmText("بله")
                                .setCancelText("خیر")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Opens a browser page to charge the wallet by the full
                                        // trip price; nothing here refreshes the balance
                                        // afterwards except the next onResume.
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri
                                                .parse("https://me.rahro.example/app/user/charge/wallet?api="
                                                        + G.preferences.getString("api", "0")
                                                        + "&price="
                                                        + price));
                                        G.currentActivity.startActivity(i);
                                        sDialog.dismissWithAnimation();
                                    }
                                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        }).show();
                    } else {
                        new SweetAlertDialog(G.currentActivity, 3)
                                .setTitleText("پرداخت با کیف پول")
                                .setContentText("آیا می خواهید از کیف پول خود پرداخت کنید؟")
                                .setConfirmText("بله")
                                .setCancelText("خیر")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                        // Not cancelable, so the dialog stays until the request
                                        // callback dismisses it.
                                        paymentDialog = ProgressDialog.show(G.currentActivity, "دریافت اطلاعات",
                                                "در حال دریافت اطلاعات \n لطفا صبر نمایید", true);

                                        // Posts the api preference and travel_id as form fields
                                        // and reads the reply as a UTF-8 string.
                                        Ion.with(G.context) // Context
                                                .load(G.baseUrl + "app/user/payment/travel")
                                                .setBodyParameter("api", G.preferences.getString("api", "0"))
                                                .setBodyParameter("travel_id", tripId)
                                                .asString(Charset.forName("UTF8"))
                                                .setCallback(new FutureCallback<String>() {
                                                    @Override
                                                    public void onCompleted(Exception e, String result) {
                                                        paymentDialog.dismiss();

                                                        // A null result or text that does not start with "{"
                                                        // is treated as having no connection.
                                                        if (result != null && result.trim().startsWith("{")) {
                                                            try {
                                                                JSONObject j = (JSONObject) new JSONTokener(result).nextValue();
                                                                // error false means the payment succeeded. The
                                                                // success dialog then leads back to Splash with
                                                                // NEW_TASK and CLEAR_TOP.
                                                                if (!j.optBoolean("error")) {

                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            paymentStatusView.setText("پرداخت انجام شده است.");
                                                                            sweetAlertDialog.dismissWithAnimation();
                                                                            new SweetAlertDialog(G.currentActivity, 2)
                                                                                    .setTitleText("پرداخت موفق")
                                                                                    .setContentText("پرداخت با موفقیت انجام شد.")
                                                                                    .setConfirmText("متشکر")
                                                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                                        @Override
                                                                                        public void onClick(SweetAlertDialog sDialog) {
                                                                                            Intent i = new Intent(G.currentActivity, Splash.class);
                                                                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                            startActivity(i);
                                                                                            overridePendingTransition(R.anim.stabilization, R.anim.slide_out_right);
                                                                                            G.currentActivity.finish();
                                                                                        }
                                                                                    })
                                                                                    .show();
                                                                        }
                                                                    });

                                                                } else {
                                                                    // In this reply, status "6" means insufficient
                                                                    // balance and any other status means already paid;
                                                                    // this value is unrelated to tripStatus.
                                                                    if (j.optString("status").equals("6")) {
                                                                        Toast.makeText(G.currentActivity, "موجودی کافی نمی  باشد .", Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        Toast.makeText(G.currentActivity, "پرداخت قبلا انجام شده است.", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            } catch (JSONException e1) {
                                                                e1.printStackTrace();
                                                                Toast.makeText(G.currentActivity, "مشکل در ارتباط با اینترنت", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(G.currentActivity, "اینترنت موجود نمی باشد .", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                    }
                                }).show();
                    }
                }
            }
        });

        //All Service Button

        waitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps the icon and flips waitingEnabled; unlike the time and back buttons,
                // no fare request is sent.
                if (waitingEnabled == true) {
                    waitingIcon.setBackgroundResource(R.drawable.ic_priority_high);
                    waitingEnabled = false;


                } else {
                    waitingIcon.setBackgroundResource(R.drawable.ic_priority_high_selected);
                    waitingEnabled = true;


                }
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting clears the minutes and asks for a new fare at once. Selecting only
                // opens the picker, and the fare is asked when the picker is confirmed.
                if (timeSelected == true) {
                    timeIcon.setBackgroundResource(R.drawable.ic_time);
                    timeSelected = false;
                    waitingMinutes = "0";
                    sendCostRequest();
                } else {
                    // The icon and flag are set right after show returns, so if the picker is
                    // cancelled its listener undoes both.
                    showDurationPicker();
                    timeIcon.setBackgroundResource(R.drawable.ic_time_selected);
                    timeSelected = true;
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backTripEnabled == true) {
                    // backTrip is set before sendCostRequest because the request reads that field.
                    // The icon and backTripEnabled follow afterwards.
                    backTrip = false;
                    sendCostRequest();
                    backTripIcon.setBackgroundResource(R.drawable.ic_arrow_drop_down_circle);
                    backTripEnabled = false;

                } else {
                    backTrip = true;
                    sendCostRequest();
                    backTripIcon.setBackgroundResource(R.drawable.ic_arrow_drop_down_circle_selected);
                    backTripEnabled = true;
                }
            }
        });

        // Marks the icons for the options the trip was booked with: "1" back trip, "3" time, "5"
        // both; the other listed values mark nothing. Only icons change, so timeSelected,
        // backTripEnabled, backTrip and waitingMinutes keep their current values. A missing type
        // extra throws a NullPointerException on the switch.
        switch (getIntent().getStringExtra("type")) {
            case "1":
                backTripIcon.setBackgroundResource(R.drawable.ic_arrow_drop_down_circle_selected);
                break;
            case "3":

                timeIcon.setBackgroundResource(R.drawable.ic_time_selected);
                break;
            case "5":
                backTripIcon.setBackgroundResource(R.drawable.ic_arrow_drop_down_circle_selected);
                timeIcon.setBackgroundResource(R.drawable.ic_time_selected);
                break;
            case "2":
                break;
            case "4":
                break;
            case "6":
                break;
            case "7":
                break;
        }
    }

    /**
     * Configures the map and installs the driver-location listener. map is assigned at the end, so
     * code that needs it must wait for this callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Uses request code 11, which onRequestPermissionsResult checks before it turns on the
        // location layer.
        if (ContextCompat.checkSelfPermission(G.currentActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(G.currentActivity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    11);
        } else {
            // Without the grant the layer would throw; onRequestPermissionsResult turns it on.
            googleMap.setMyLocationEnabled(true);
        }
        // The built-in my-location button and zoom controls are hidden, while rotate, scroll and
        // zoom gestures stay enabled.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setTrafficEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);

        // Each location message replaces everything on the map with one driver marker and centres
        // the camera on it at zoom 16.
        SocketService.userLocationListener = new SocketService.UserLocationListener() {
            @Override
            public void onMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // clear removes every marker and overlay, so only the latest driver
                            // position is ever shown.
                            map.clear();
                            JSONObject j = (JSONObject) new JSONTokener(message).nextValue();
                            // lat and lng must be numeric strings. A missing key gives an empty
                            // string, and parseDouble then throws a NumberFormatException that the
                            // JSONException catch does not handle.
                            LatLng location = new LatLng(
                                    Double.parseDouble(j.optString("lat")),
                                    Double.parseDouble(j.optString("lng")));

                            map.addMarker(new MarkerOptions()
                                    .position(location)
                                    .icon(BitmapDescriptorFactory
                                            .fromBitmap(driverMarkerIcon)));

                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(location).zoom(16).build();
                            map.animateCamera(CameraUpdateFactory
                                    .newCameraPosition(cameraPosition));
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // The listener above reads the field map, not googleMap, so it depends on this assignment.
        this.map = googleMap;
    }

    @Override
    protected void onPause() {
        // Closing the loading dialog when the activity pauses keeps it from outliving the window
        // it belongs to.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The location request (code 11) from onMapReady turns the my-location layer on when
        // granted; the others are the call's. Only the first result is checked.
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
        } else if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "You may now place a call", Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(
                    this,
                    "This application needs permission to use your microphone to function properly.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        try {
            JSONObject j = new JSONObject();

            // A fixed coordinate pair is sent with the wallet request; the reply is handled by the
            // wallet listener installed in onCreate.
            j.put("lat", "35.757541");
            j.put("lng", "51.409833");


            // j is always non-null here, so only the socket client check decides whether the
            // wallet request is sent. Without a client, walletBalance keeps its previous value.
            if (j != null && SocketService.socketClient != null) {

                System.out.println("asdasda");
                SocketService.socketClient.emit("user.wallet",
                        j);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}
