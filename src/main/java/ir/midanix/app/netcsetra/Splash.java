/*
 * Splash screen that plays a fade-out on its image and then decides where the user goes. With no
 * network it shows a dialog. With no stored "api" preference it opens Intro. Otherwise it makes
 * sure SocketService is running and has a socket request sent, either "connect.start" or
 * "my.travel". It then installs a static MyTravelListener on SocketService that parses the JSON
 * reply with Gson into tripData and opens Accept, DriverInfo or MainActivity, or shows a block,
 * update or error dialog. SocketConnectTask is a separate path over G.socketClient with a
 * comma-separated text protocol. State is shared through static fields on SocketService, G and
 * this class.
 */
package ir.midanix.app.netcsetra;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import ir.midanix.app.netcsetra.JsonParse.TripSplash;
import ir.midanix.app.netcsetra.util.SweetAlertDialog;

import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SocketClient;

public class Splash extends BaseActivity {
    Intent serviceIntent = new Intent("SocketService");
    /**
     * Static, so these fields are shared by every Splash instance; splashImage is assigned inside
     * onCreate's runnable.
     */
    static Socket socket; static ImageView splashImage;
    OutputStream outputStream; ObjectInputStream objectInput;
    /**
     * One Gson instance, reused for every travel reply the listener parses.
     */
    String  lastMessage = ""; Gson gson = new Gson();
    /**
     * Created together with the activity, but doInBackground runs only after execute is called on
     * it, and an AsyncTask instance can be executed at most once.
     */
    SocketConnectTask connectTask = new SocketConnectTask();
    /**
     * Starts as an empty TripSplash and is replaced by each parsed reply. The update dialog's
     * click listeners read this field when clicked, not when they were built, so they see whatever
     * reply was assigned last.
     */
    TripSplash tripData = new TripSplash();
    /**
     * Raw AsyncTask: it builds a fresh G.socketClient in the background, and the listener drives a
     * text handshake in which every message is a comma-separated string whose first field names
     * its kind.
     */
    public class SocketConnectTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds only if the array given to execute is itself a String[]; an
            // Object[] that merely holds strings throws ClassCastException.
            return connectSocket((String[]) params);
        }


        /**
         * The params are not read. The method replaces G.socketClient with a new client, connects
         * it and returns null, so doInBackground always yields null.
         */
        protected SocketClient connectSocket(String... params) {
            // The listener reaches the client through the static G.socketClient field, not a
            // captured local, so its sends go to whichever client that field holds when a message
            // arrives.
            G.socketClient = new SocketClient(new SocketClient.MessageListener() {
                @Override
                public void onMessage(String message) {
                        System.out.println(message);
                        // Example: "IsTrip,yestrip,12,5000,Ali,pic,plaque,car" splits into eight
                        // parts, giving id=12 (parts[2]), price=5000 (parts[3]), drivername=Ali
                        // (parts[4]), then photo, plaque and car from parts[5] to parts[7]. A
                        // yestrip reply with fewer than eight fields throws
                        // ArrayIndexOutOfBoundsException inside onMessage.
                        String[] parts = message.split(",");
                        System.out.println(message);
                        // The handshake follows the server's replies in order: "Connected"
                        // triggers the User registration, "UserAdded" triggers the IsTripUser
                        // query, and the "IsTrip" answer chooses the next screen. Each kind is
                        // tested separately, so an unknown kind is ignored.
                        if (parts[0].equals("Connected")) {
                        G.socketClient.send("User,YOUR_API_KEY,09000000000,username,www");
                    }
                    if (parts[0].equals("UserAdded")) {
                        G.socketClient.send("IsTripUser,YOUR_API_KEY");
                    }
                    if (parts[0].equals("NotInternet")){
                          // NotInternet only shows a short toast; the splash stays open and
                          // nothing is retried.
                          Toast.makeText(Splash.this,"no internet",Toast.LENGTH_SHORT).show();
                    }
                    if (parts[0].equals("IsTrip")) {
                        // "notrip" opens MainActivity and "yestrip" opens DriverInfo. Any other
                        // second field does nothing, and a message with no second field throws on
                        // parts[1].
                        if (parts[1].equals("notrip")) {
                            Intent intent = new Intent(Splash.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.from_right, R.anim.to_left);

                            // finish() after startActivity removes the splash from the back stack,
                            // so Back from the next screen does not come back here.
                            finish();
                        }
                        else if (parts[1].equals("yestrip"))
                        {
                            Intent intent = new Intent(Splash.this, DriverInfo.class);
                            intent.putExtra("id",parts[2]);
                            intent.putExtra("drivername",parts[4]);
                            intent.putExtra("price",parts[3]);
                            intent.putExtra("urlPicdriver",parts[5]);
                            intent.putExtra("plaque",parts[6]);
                            intent.putExtra("car",parts[7]);
                            startActivity(intent);
                            overridePendingTransition(R.anim.from_right,R.anim.to_left);
                            finish();
                        }
                    }

                }
            });
            G.socketClient.connect();
            return null;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the runnable below looks up R.id.splashimage, or
        // findViewById returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        runOnUiThread(new Runnable() { // views are touched on the main thread only
            @Override
            public void run() {
                // onCreate already runs on the main thread, and runOnUiThread runs its action at
                // once on that thread, so the animation starts before the network check below.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                splashImage = (ImageView) findViewById(R.id.splashimage);
                splashImage.startAnimation(animation);
            }
        });

        // With no active network, none of the socket work below happens and only the dialog after
        // the else is shown.
        if (isNetworkAvailable()){
        // The "" default makes a missing key and an empty value equivalent; either one means no
        // stored api, so the user is sent to Intro.
        if (G.preferences.getString("api", "").equals("")) {
            Intent intent = new Intent(Splash.this, Intro.class);
            startActivity(intent);
            overridePendingTransition(R.anim.from_right, R.anim.to_left);
            finish();
        } else {
            // When the service is not running, readyListener is set before startService, so it is
            // already in place when the service signals it is ready; it then sends connect.start
            // through SocketService.socketClient.
            if (!isServiceRunning(SocketService.class)) {
                SocketService.readyListener = new SocketService.ReadyListener() {
                    @Override
                    public void onMessage(String msg) {
                        System.out.println("555555555");
                        // Payload shape: {"api": <stored preference>, "type": "user"}, the same
                        // one the reconnect branch below builds.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("api", G.preferences.getString("api", ""));
                            jsonObject.put("type", "user");
                            SocketService.socketClient.emit("connect.start", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                Intent i = new Intent(this, SocketService.class);
                startService(i);
            } else {
                // The service is running but has no client yet, so the else branch starts it
                // again; startService on a running service delivers another start command instead
                // of creating a second instance.
                if (SocketService.socketClient != null) {
                    // A connected client is asked for the current trip directly with "my.travel",
                    // while a disconnected one first gets the connect.start handshake.
                    if (SocketService.socketClient.connected()) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("locale", "fa");
                            inForeground = true; // the reply may come before onResume
                            SocketService.socketClient.emit("my.travel", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("api", G.preferences.getString("api", ""));
                            jsonObject.put("type", "user");
                            SocketService.socketClient.emit("connect.start", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    System.out.println("666666666");
                    Intent i = new Intent(this, SocketService.class);
                    startService(i);
                }
            }
            // Assigned in every branch that has a stored api, after the requests above; being a
            // static field, it replaces any listener an earlier Splash installed.
            SocketService.myTravelListener = new SocketService.MyTravelListener() {
                @Override
                public void onMessage(final String data) {
                    inForeground = false; // connect.start goes out twice (connect and ready); only the first reply routes
                    System.out.println(data);
                    final JSONObject jsonObject;

                    try {
                        // A reply that is not valid JSON throws JSONException here and reaches the
                        // outer catch, which shows the error dialog.
                        jsonObject = new JSONObject(data);
                        // replace a "jashnvare" value that is not an object with an inactive default
                        if (jsonObject.has("jashnvare")) {
                            try {
                                // getJSONObject throws when the value is not an object, for
                                // example "jashnvare": false. The catch then swaps in
                                // {"active":"0","text":"","date":0}, so Gson can still map it.
                                JSONObject object = jsonObject.getJSONObject("jashnvare");
                            } catch (Exception e) {
                                JSONObject object = new JSONObject();
                                object.put("active", "0");
                                object.put("text", "");
                                object.put("date", 0);
                                jsonObject.remove("jashnvare");
                                jsonObject.put("jashnvare", object);
                            }
                        } else {
                            Log.e("TAG", "");
                        }


                        // The reply is turned back into a string so Gson maps the patched JSON,
                        // including any replaced "jashnvare", into a TripSplash.
                        tripData = gson.fromJson(jsonObject.toString(), TripSplash.class);

                        // A blocked account gets only a dialog: no routing runs, and the activity
                        // finishes only from that dialog's cancel click.
                        if (tripData.isBlock()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Built inside runOnUiThread like every dialog in this
                                    // listener, so that view work stays on the main thread.
                                    new SweetAlertDialog(Splash.this, 3)
                                            .setTitleText("غیر فعال هستید")
                                            .setContentText("حساب کاربری شما ، غیر فعال شده است ، برای فعال سازی با پشتیبانی تماس حاصل فرمایید.")
                                            .setConfirmText("متشکر")
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    finish();
                                                }
                                            })

                                            .show();
                                }
                            });
                        } else {
                            // getUpdate() is a string parsed on every reply. "67" shows the update
                            // dialog, while "66" or lower goes straight to routing. A non-numeric
                            // or null value throws, and the outer catch shows an error dialog
                            // that closes the app.
                            if (Integer.parseInt(tripData.getUpdate()) > 66) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Confirm ("no") dismisses the dialog and continues with the
                                        // same routing as the no-update branch, except that GPSTracker
                                        // is not started. Cancel ("yes") opens getLink() in a browser
                                        // and leaves this activity open.
                                        new SweetAlertDialog(Splash.this, 3)
                                                .setTitleText("بروز رسانی")
                                                .setContentText("نسخه جدید موجود است ، ایا بروز رسانی می کنید ؟")
                                                .setConfirmText("خیر")
                                                .setCancelText("بله")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();
                                                        // Routing rule: no travel opens MainActivity, travel
                                                        // status 7 opens Accept, and any other status opens
                                                        // DriverInfo.
                                                        if (tripData.getTravel() != null) {
                                                            if (tripData.getTravel().getStatus() == 7) {
                                                                Intent intent = new Intent(Splash.this, Accept.class);
                                                                // This click handler runs after onMessage has
                                                                // returned, so the try/catch around the parse does
                                                                // not cover exceptions thrown here, for example from
                                                                // a null driver.
                                                                intent.putExtra("id", tripData.getTravel().getId() + "");
                                                                intent.putExtra("drivername", tripData.getTravel().getDriver().getName());
                                                                intent.putExtra("price", tripData.getTravel().getPrice_all() + "");
                                                                // In this branch the photo URL is the driver's photo
                                                                // path appended to G.baseUrl.
                                                                intent.putExtra("urlPicdriver", G.baseUrl + tripData.getTravel().getDriver().getPhoto());
                                                                intent.putExtra("plaque", tripData.getTravel().getDriver().getPlack());
                                                                intent.putExtra("car", tripData.getTravel().getDriver().getCar());
                                                                intent.putExtra("color", tripData.getTravel().getDriver().getColor());
                                                                intent.putExtra("mobile", tripData.getTravel().getDriver().getMobile());
                                                                intent.putExtra("Destination_addresses", tripData.getTravel().getDestination());
                                                                intent.putExtra("Origin_addresses", tripData.getTravel().getOrigin());
                                                                intent.putExtra("pay", tripData.getTravel().getPay() + "");
                                                                intent.putExtra("type", tripData.getTravel().getType() + "");
                                                                intent.putExtra("discount_id", tripData.getTravel().getDiscount_id() + "");
                                                                intent.putExtra("price_discount", tripData.getTravel().getPrice_discount() + "");
                                                                // Only types 2, 4, 6 and 7 carry a third point:
                                                                // lat3, lng3 and twoaddress come from
                                                                // getTravel_details(), and that object must not be
                                                                // null for those types. Other types leave those
                                                                // extras out.
                                                                if (tripData.getTravel().getType() == 2 || tripData.getTravel().getType() == 4 || tripData.getTravel().getType() == 6 || tripData.getTravel().getType() == 7) {
                                                                    intent.putExtra("lat3", tripData.getTravel().getTravel_details().getLat3() + "");
                                                                    intent.putExtra("lng3", tripData.getTravel().getTravel_details().getLng3() + "");
                                                                    intent.putExtra("twoaddress", tripData.getTravel().getTravel_details().getAddresses() + "");
                                                                }
                                                                System.out.println("asdas" + tripData.getTravel().getOrigin());
                                                                startActivity(intent);
                                                                overridePendingTransition(R.anim.from_right, R.anim.to_left);
                                                                finish();
                                                            } else {
                                                                // Unlike Accept, DriverInfo also receives status and
                                                                // both coordinate pairs, lat/lng and lat2/lng2, as
                                                                // strings.
                                                                Intent intent = new Intent(Splash.this, DriverInfo.class);
                                                                intent.putExtra("id", tripData.getTravel().getId() + "");
                                                                intent.putExtra("status", tripData.getTravel().getStatus() + "");
                                                                intent.putExtra("pay", tripData.getTravel().getPay() + "");
                                                                intent.putExtra("drivername", tripData.getTravel().getDriver().getName());
                                                                intent.putExtra("price", tripData.getTravel().getPrice_all() + "");
                                                                intent.putExtra("urlPicdriver", G.address("http://photos.example/") + tripData.getTravel().getDriver().getPhoto());
                                                                intent.putExtra("plaque", tripData.getTravel().getDriver().getPlack());
                                                                intent.putExtra("car", tripData.getTravel().getDriver().getCar());
                                                                intent.putExtra("color", tripData.getTravel().getDriver().getColor());
                                                                intent.putExtra("mobile", tripData.getTravel().getDriver().getMobile());
                                                                intent.putExtra("Destination_addresses", tripData.getTravel().getDestination());
                                                                intent.putExtra("Origin_addresses", tripData.getTravel().getOrigin());
                                                                intent.putExtra("type", tripData.getTravel().getType() + "");
                                                                intent.putExtra("discount_id", tripData.getTravel().getDiscount_id() + "");
                                                                intent.putExtra("price_discount", tripData.getTravel().getPrice_discount() + "");
                                                                intent.putExtra("lat", tripData.getTravel().getLat() + "");
                                                                intent.putExtra("lng", tripData.getTravel().getLng() + "");
                                                                intent.putExtra("lat2", tripData.getTravel().getLat2() + "");
                                                                intent.putExtra("lng2", tripData.getTravel().getLng2() + "");
                                                                // Same third-point rule as in the Accept branch:
                                                                // only types 2, 4, 6 and 7 read getTravel_details().
                                                                if (tripData.getTravel().getType() == 2 || tripData.getTravel().getType() == 4 || tripData.getTravel().getType() == 6 || tripData.getTravel().getType() == 7) {
                                                                    intent.putExtra("lat3", tripData.getTravel().getTravel_details().getLat3() + "");
                                                                    intent.putExtra("lng3", tripData.getTravel().getTravel_details().getLng3() + "");
                                                                    intent.putExtra("twoaddress", tripData.getTravel().getTravel_details().getAddresses() + "");
                                                                }
                                                                startActivity(intent);
                                                                overridePendingTransition(R.anim.from_right, R.anim.to_left);
                                                                finish();
                                                            }

                                                        } else {
                                                            Intent intent = new Intent(Splash.this, MainActivity.class);
                                                            if (tripData.getFestival() != null) { // a reply without "jashnvare" has no festival
                                                                intent.putExtra("text", tripData.getFestival().getText());
                                                                intent.putExtra("date", tripData.getFestival().getDate());
                                                                intent.putExtra("active", tripData.getFestival().getActive());
                                                            }
                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.from_right, R.anim.to_left);
                                                            finish();
                                                        }
                                                    }
                                                })
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        // The update link opens in a browser while this
                                                        // activity stays open behind it.
                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tripData.getLink()));
                                                        startActivity(browserIntent);
                                                    }
                                                })
                                                .show();
                                    }
                                });

                            } else {
                                // This is the no-update path with the same routing as the dialog's
                                // confirm. It runs inside the try, so a failure here reaches the
                                // error dialog.
                                if (tripData.getTravel() != null) {
                                    if (tripData.getTravel().getStatus() == 7) {
                                        Intent intent = new Intent(Splash.this, Accept.class);
                                        intent.putExtra("id", tripData.getTravel().getId() + "");
                                        intent.putExtra("drivername", tripData.getTravel().getDriver().getName());
                                        intent.putExtra("price", tripData.getTravel().getPrice_all() + "");
                                        intent.putExtra("urlPicdriver", G.address("http://photos.example/") + tripData.getTravel().getDriver().getPhoto());
                                        intent.putExtra("plaque", tripData.getTravel().getDriver().getPlack());
                                        intent.putExtra("car", tripData.getTravel().getDriver().getCar());
                                        intent.putExtra("color", tripData.getTravel().getDriver().getColor());
                                        intent.putExtra("mobile", tripData.getTravel().getDriver().getMobile());
                                        intent.putExtra("Destination_addresses", tripData.getTravel().getDestination());
                                        intent.putExtra("Origin_addresses", tripData.getTravel().getOrigin());
                                        // Here Accept also gets the "status" extra, which the
                                        // Accept branch of the update dialog does not set.
                                        intent.putExtra("status", tripData.getTravel().getStatus() + "");
                                        intent.putExtra("pay", tripData.getTravel().getPay() + "");
                                        intent.putExtra("type", tripData.getTravel().getType() + "");
                                        intent.putExtra("discount_id", tripData.getTravel().getDiscount_id() + "");
                                        intent.putExtra("price_discount", tripData.getTravel().getPrice_discount() + "");
                                        // Third point again, only for travel types 2, 4, 6 and 7.
                                        if (tripData.getTravel().getType() == 2 || tripData.getTravel().getType() == 4 || tripData.getTravel().getType() == 6 || tripData.getTravel().getType() == 7) {
                                            intent.putExtra("lat3", tripData.getTravel().getTravel_details().getLat3() + "");
                                            intent.putExtra("lng3", tripData.getTravel().getTravel_details().getLng3() + "");
                                            intent.putExtra("twoaddress", tripData.getTravel().getTravel_details().getAddresses() + "");
                                        }
                                        System.out.println("asdas" + tripData.getTravel().getOrigin());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.from_right, R.anim.to_left);
                                        finish();
                                    } else {

                                        // Same DriverInfo extras as in the update-dialog branch.
                                        // The photo URL is built with G.address rather than
                                        // G.baseUrl.
                                        Intent intent = new Intent(Splash.this, DriverInfo.class);
                                        intent.putExtra("id", tripData.getTravel().getId() + "");
                                        intent.putExtra("pay", tripData.getTravel().getPay() + "");
                                        intent.putExtra("status", tripData.getTravel().getStatus() + "");
                                        intent.putExtra("drivername", tripData.getTravel().getDriver().getName());
                                        intent.putExtra("price", tripData.getTravel().getPrice_all() + "");
                                        intent.putExtra("urlPicdriver", G.address("http://photos.example/") + tripData.getTravel().getDriver().getPhoto());
                                        intent.putExtra("plaque", tripData.getTravel().getDriver().getPlack());
                                        intent.putExtra("car", tripData.getTravel().getDriver().getCar());
                                        intent.putExtra("color", tripData.getTravel().getDriver().getColor());
                                        intent.putExtra("mobile", tripData.getTravel().getDriver().getMobile());
                                        intent.putExtra("Destination_addresses", tripData.getTravel().getDestination());
                                        intent.putExtra("Origin_addresses", tripData.getTravel().getOrigin());
                                        intent.putExtra("type", tripData.getTravel().getType() + "");
                                        intent.putExtra("discount_id", tripData.getTravel().getDiscount_id() + "");
                                        intent.putExtra("price_discount", tripData.getTravel().getPrice_discount() + "");
                                        intent.putExtra("lat", tripData.getTravel().getLat() + "");
                                        intent.putExtra("lng", tripData.getTravel().getLng() + "");
                                        intent.putExtra("lat2", tripData.getTravel().getLat2() + "");
                                        intent.putExtra("lng2", tripData.getTravel().getLng2() + "");
                                        // Types 2, 4, 6 and 7 add lat3, lng3 and twoaddress from
                                        // getTravel_details().
                                        if (tripData.getTravel().getType() == 2 || tripData.getTravel().getType() == 4 || tripData.getTravel().getType() == 6 || tripData.getTravel().getType() == 7) {
                                            intent.putExtra("lat3", tripData.getTravel().getTravel_details().getLat3() + "");
                                            intent.putExtra("lng3", tripData.getTravel().getTravel_details().getLng3() + "");
                                            intent.putExtra("twoaddress", tripData.getTravel().getTravel_details().getAddresses() + "");
                                        }
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.from_right, R.anim.to_left);
                                        finish();
                                    }
                                } else {
                                    Intent intent = new Intent(Splash.this, MainActivity.class);
                                    // GPSTracker starts only when both the fine and the coarse
                                    // location permissions are granted; if either is denied,
                                    // MainActivity opens without it.
                                    if (hasPermissions(Splash.this, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
                                        startService(new Intent(Splash.this, GPSTracker.class));
                                    }
                                    if (tripData.getFestival() != null) { // a reply without "jashnvare" has no festival
                                        intent.putExtra("text", tripData.getFestival().getText());
                                        intent.putExtra("date", tripData.getFestival().getDate());
                                        intent.putExtra("active", tripData.getFestival().getActive());
                                    }
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.from_right, R.anim.to_left);
                                    finish();
                                }
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply this screen cannot route (a missing field, a null driver, an
                        // update that is not a number) is told, or the splash would stay forever.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error dialog's confirm dismisses it and finishes the
                                // activity, so a reply that cannot be routed closes the splash.
                                new SweetAlertDialog(Splash.this, 1)
                                        .setTitleText("خطا")
                                        .setContentText("مشکلی در دریافت اطلاعات بوجود آمده است")
                                        .setConfirmText("بستن")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        });
                    }


                }
            };


        }

    }else
        new SweetAlertDialog(Splash.this, 3)
                .setTitleText("اینترنت موجود نیست")
                .setContentText("لطفا ابتدا دستگاه خود را به اینترنت متصل کنید.")
                .setConfirmText("بستن")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    // The no-network dialog dismisses and finishes only from its cancel click. On
                    // this path no request is sent and no listener is installed.
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        finish();
                    }
                })
                .show();


    }

    @Override
    public void onResume() {
        // This is a static flag, so it is shared by every Splash instance. It is true from
        // onResume (or the my.travel that onCreate asks) until onStop or the first travel reply,
        // and it is set before the super calls.
        inForeground = true;
        super.onResume();


    }

    @Override
    protected void onStop() {
        // Because the flag is static, any Splash instance reaching onStop clears it for all of
        // them.
        inForeground = false;
        super.onStop();
    }

    /**
     * Matches by fully qualified class name against every entry that getRunningServices returns;
     * Integer.MAX_VALUE sets no practical limit on the list.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission checks the caller during IPC and this app otherwise; its
        // result is both logged and returned.
        int res = context.checkCallingOrSelfPermission(permission);

        // check if the manifest contain the wanted permission and if that permission is granted
        Log.v("ffffff", "permission: " + permission + " = \t\t" + ((res == PackageManager.PERMISSION_GRANTED) ? "GRANTED" : "DENIED"));
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * This method is responsible to check, if the application has all the permissions contained in [permissions]
     * param.
     *
     * @param context     represent the activity context
     * @param permissions represent the permissions to test
     * @return true if all permissions are granted or false if at least one of them are denied.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // The loop does not stop at the first denial, so every permission is logged. An empty
        // argument list returns true.
        boolean hasPermissions = true;

        for (String permission : permissions)
            if (!Splash.hasPermission(context, permission))
                hasPermissions = false;

        return hasPermissions;
    }
/**
 * Public and static, so any class can read it and every Splash instance writes the same flag.
 */
public static boolean inForeground;
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, for example in airplane mode, means no connection. A network that
        // is still connecting counts as available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
