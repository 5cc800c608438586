/*
 * Runs the socket.io client that links this app to the trip server. On creation it registers one
 * handler per server event, then connects. On "connect" it sends the stored api value to
 * "connect.start"; a successful reply records the user id and asks for "my.travel". Later events
 * are passed as JSON strings to whichever static listener a screen has set, and many also post a
 * notification or start an activity. chatHistory and socketClient are static, so they persist
 * beyond one service instance; chat messages are appended and then cleared when a trip is denied
 * or stopped.
 */
package ir.midanix.app.netcsetra;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import ir.midanix.app.netcsetra.JsonParse.AcceptTrip;
import ir.midanix.app.netcsetra.JsonParse.Chat;
import ir.midanix.app.netcsetra.JsonParse.Notifiction;
import ir.midanix.app.netcsetra.JsonParse.StopTrip;

import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.emitter.Emitter;
import unnamed.SocketClient;
import unnamed.NotificationHelper;

public class SocketService extends Service {
    static Socket socket;
    /**
     * Appended by "chat.send" and emptied by "travel.after.deny" and "travel.stop".
     */
    static ArrayList<Chat> chatHistory=new ArrayList<>();
    private NotificationHelper notifier;
    Intent socketIntent = new Intent("SocketService");
    public static SocketClient session;
    OutputStream outputStream;
    ObjectInputStream inputStream;
    String pendingData="";
    /**
     * Each callback below takes one event's payload as a string, usually the received JSON's
     * toString().
     */
    static public interface ConnectionListener {
        public void onMessage(String data);
    }
    static public interface NewsListener {
        public void onMessage(String data);
    }
    static public interface MyTravelListener {
        public void onMessage(String data);
    }
    static public interface ReadyListener {
        public void onMessage(String data);
    }
    static public interface LocationListener {
        public void onMessage(String data);
    }
    static public interface DriverListListener {
        public void onMessage(String data);
    }
    static public interface CostListener {
        public void onMessage(String data);
    }
    static public interface TravelSendListener {
        public void onMessage(String data);
    }
    static public interface AcceptListener {
        public void onMessage(String data);
    }
    static public interface EndTimeListener {
        public void onMessage(String data);
    }
    static public interface UserLocationListener {
        public void onMessage(String data);
    }
    static public interface DenyListener {
        public void onMessage(String data);
    }
    static public interface StopListener {
        public void onMessage(String data);
    }
    static public interface WalletListener {
        public void onMessage(String data);
    }
    static public interface DiscountListener {
        public void onMessage(String data);
    }
    static public interface CloserListener {
        public void onMessage(String data);
    }
    static public interface StartListener {
        public void onMessage(String data);
    }
    static public interface CashListener {
        public void onMessage(String data);
    }
    static public interface ChatListener {
        public void onMessage(String data);
    }
    static public interface ChatUpdateListener {
        public void onMessage(String data);
    }
    static public interface TripEventListener {
        public void onMessage(String data);
    }
    static public interface ExtraListener {
        public void onMessage(String data);
    }
    /**
     * Static slots that other code assigns. While a slot is null, the matching event is not
     * forwarded. For "travel.accept", a null slot makes the service open DriverInfo itself.
     */
    public static ConnectionListener connectionListener = null;
    public static NewsListener newsListener = null;
    public static MyTravelListener myTravelListener = null;
    public static ReadyListener readyListener = null;
    public static LocationListener travelLocationListener = null;
    public static DriverListListener driverListListener = null;
    public static CostListener costListener = null;
    public static TravelSendListener travelSendListener = null;
    public static AcceptListener acceptListener = null;
    public static EndTimeListener endTimeListener = null;
    public static UserLocationListener userLocationListener = null;
    public static DenyListener denyListener = null;
    public static StopListener stopListener = null;
    public static WalletListener walletListener = null;
    public static DiscountListener discountListener = null;
    public static CloserListener closerListener = null;
    public static StartListener startListener = null;
    public static TripEventListener tripListener = null;
    public static CashListener cashListener = null;
    public static ChatListener chatListener = null;
    public static ChatUpdateListener chatUpdateListener = null;
    public static ExtraListener extraListener = null;
    public SocketService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        // All handlers are registered and the connection is opened before super.onCreate runs.
        connectSocket();
        System.out.println("11111111111");
        super.onCreate();
    }
    /**
     * Shared across service instances; onDestroy disconnects it.
     */
    static io.socket.client.Socket socketClient;
    public class SocketTask extends AsyncTask<String, String, SocketClient> {
        @Override
        protected SocketClient doInBackground(String... uri) {
            System.out.println("2222222222222");
            return null;
        }
    }
    /**
     * Builds a fresh NotificationHelper on every call and keeps only the latest one in notifier.
     * NEW_TASK is needed because the intent is launched from a service context, and CLEAR_TASK
     * replaces any existing task.
     */
    private void showNotification(Context context ,final String title, final String message, final String size, final Intent intent ,String tag) {

        notifier = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.show(title,message,
                size,intent,tag);
    }
    /**
     * Same as the overload above, plus a channel id passed through to the helper. "user.news" uses
     * it when a path is present.
     */
    private void showNotification(Context context ,final String title, final String message, final String size, final Intent intent ,String tag, String channelid) {

        notifier = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.show(title,message,
                size,intent,tag,channelid);
    }
    /**
     * Registers every event handler on socketClient through one chained call, then starts the
     * connection. The handlers run on socket.io's own thread, not the main thread.
     */
    public void connectSocket() {
        try {

            System.out.println("33333333");
            final IO.Options options = new IO.Options();
            // forceNew makes socket.io create a new manager instead of reusing a cached one, so
            // each call gets its own connection.
            options.forceNew = true;

            // The server URL is passed through G.address before the socket is built.
            socketClient = IO.socket(G.address("http://203.0.113.1:8000"), options);


        } catch (URISyntaxException e) {

            System.out.println("444444444");
            e.printStackTrace();
        }



            // On every (re)connect the client identifies itself: "api" comes from preferences,
            // defaulting to an empty string, and "type" is fixed to "user".
            socketClient.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("api", G.preferences.getString("api",""));
                        jsonObject.put("type","user");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    socketClient.emit("connect.start", jsonObject);
                }
            }).on("connect.start", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Server reply to the identification sent above.
                    JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    try {
                        if(jsonObject.getBoolean("error")){
                            final String errors = jsonObject.getString("errors"); // socket.io calls back off the main thread, where a toast throws
                            new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { Toast.makeText(SocketService.this, errors, Toast.LENGTH_LONG).show(); } });
                            // A specific server error text, compared exactly, logs the user out;
                            // any other error only shows the toast.
                            if(jsonObject.getString("errors").equals("\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u06cc\u0633\u062a")){
                                G.logout();
                            }
                        }else {
                            // The same "id" is stored twice: parsed as an int into G.userId and
                            // kept as a string in G.inviteCode. For example, "57" gives 57 and
                            // "57".
                            G.userId = Integer.parseInt(jsonObject.getString("id"));
                            G.inviteCode = jsonObject.getString("id");
                            // The reply object is replaced with a fresh request carrying only
                            // locale "fa". It asks for the user's current trip, which comes back
                            // as "my.travel".
                            jsonObject=new JSONObject();
                            jsonObject.put("locale","fa");
                            socketClient.emit("my.travel", jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on("user.discount", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    if (discountListener != null)
                        discountListener.onMessage(jsonObject.toString());
                }
            }).on("travel.send", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    if (travelSendListener != null)
                        travelSendListener.onMessage(jsonObject.toString());
                }
            }).on("user.travel.location", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    if (userLocationListener != null)
                        userLocationListener.onMessage(jsonObject.toString());
                }
            }).on("travel.accept", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    // If a screen is listening, it gets a notification and the raw JSON. Otherwise
                    // the service opens DriverInfo on its own.
                    if (acceptListener != null) {
                        Intent intent = new Intent(getApplicationContext(), Splash.class);
                        intent.putExtra("message", "");
                        showNotification(getApplicationContext(), "\u0645\u0633\u0627\u0641\u0631 \u0645\u062d\u062a\u0631\u0645", "\u0633\u0641\u0631 \u0634\u0645\u0627 \u0634\u0631\u0648\u0639 \u0634\u062f\u0647 \u0627\u0633\u062a \u060c \u0633\u0641\u0631 \u0628\u0647 \u062e\u06cc\u0631 ...", "0", intent,"netc");
                        acceptListener.onMessage(jsonObject.toString());
                    } else {
                        String s = jsonObject.toString();
                        try {
                            Gson gson = new Gson();
                            // Parses the payload into AcceptTrip with Gson. Any exception here or
                            // below is printed, and no activity starts.
                            AcceptTrip trip = gson.fromJson(s, AcceptTrip.class);
                            Intent intent = new Intent(SocketService.this, DriverInfo.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Numeric fields are turned into strings by prefixing "", so a price
                            // of 12000 becomes the extra "12000".
                            intent.putExtra("id", "" + trip.getTravel().getId());
                            intent.putExtra("drivername", trip.getDriver().getName());
                            intent.putExtra("price", "" + trip.getTravel().getPrice_all());
                            intent.putExtra("price", "" + trip.getTravel().getPrice_all());
                            intent.putExtra("discount_id", "" + trip.getTravel().getDiscount_id());
                            intent.putExtra("price_discount", "" + trip.getTravel().getPrice_discount());
                            intent.putExtra("lat", "" + trip.getTravel().getLat());
                            intent.putExtra("lng", "" + trip.getTravel().getLng());
                            intent.putExtra("lat2", "" + trip.getTravel().getLat2());
                            intent.putExtra("lng2", "" + trip.getTravel().getLng2());
                            // The driver photo extra is the G.address-derived base URL with the
                            // driver's photo path appended.
                            intent.putExtra("urlPicdriver", G.address("http://media.example/") + trip.getDriver().getPhoto());
                            intent.putExtra("plaque", trip.getDriver().getPlack());
                            intent.putExtra("car", trip.getDriver().getCar());
                            intent.putExtra("color", trip.getDriver().getColor());
                            intent.putExtra("mobile", trip.getDriver().getMobile());
                            intent.putExtra("status", "" + trip.getTravel().getStatus());
                            intent.putExtra("pay", "" + trip.getTravel().getPay());
                            intent.putExtra("type", "" + trip.getTravel().getType());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).on("travel.location", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    if (travelLocationListener != null)
                        travelLocationListener.onMessage(jsonObject.toString());
                }
            }).on("chat.send", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    Gson gson=new Gson();
                    // The chat is parsed and stored before any listener is called, so chatHistory
                    // already holds it when screens update.
                    Chat chat=gson.fromJson(jsonObject.toString(),Chat.class);
                    chatHistory.add(chat);
                    Intent intent=new Intent(getApplicationContext(),ChatActivity.class);
                    // Only type 1 messages raise a notification, and it opens ChatActivity with
                    // the travel id. All types are still stored and forwarded.
                    if(chat.getType()==1) {
                        intent.putExtra("id",chat.getTravel_id());
                        showNotification(getApplicationContext(), "\u067e\u06cc\u0627\u0645 \u0627\u0632 \u0633\u0648\u06cc \u0631\u0627\u0646\u0646\u062f\u0647 :",
                                chat.getMsg(), "0", intent, "netc");
                    }
                    // Both chat listeners can be set at the same time, and each receives the same
                    // JSON.
                    if(chatUpdateListener!=null)
                        chatUpdateListener.onMessage(jsonObject.toString());
                    if (chatListener != null){
                        chatListener.onMessage(jsonObject.toString());
                    }

                }
            }).on("user.wallet", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    if (walletListener != null)
                        walletListener.onMessage(jsonObject.toString());
                }
            }).on("travel.list.driver", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    if (driverListListener != null)
                        driverListListener.onMessage(jsonObject.toString());
                }
            }).on("travel.closer", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    // The notification is posted whether or not closerListener is set.
                    Intent intent=new Intent(getApplicationContext(),Splash.class);
                    intent.putExtra("message","");
                    showNotification(getApplicationContext(), "\u0645\u0633\u0627\u0641\u0631 \u0645\u062d\u062a\u0631\u0645", "\u0631\u0627\u0646\u0646\u062f\u0647 \u0628\u0647 \u0634\u0645\u0627 \u0646\u0632\u062f\u06cc\u06a9 \u0634\u062f\u0647 \u0627\u0633\u062a ", "0", intent,"usercloser");
                    if (closerListener != null)
                        closerListener.onMessage(jsonObject.toString());
                }
            }).on("travel.start", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    // Like "travel.closer": the notification is always posted, and forwarding
                    // depends on startListener.
                    Intent intent=new Intent(getApplicationContext(),Splash.class);
                    intent.putExtra("message","");
                    showNotification(getApplicationContext(), "\u0645\u0633\u0627\u0641\u0631 \u0645\u062d\u062a\u0631\u0645", "\u0633\u0641\u0631 \u0634\u0645\u0627 \u0634\u0631\u0648\u0639 \u0634\u062f\u0647 \u0627\u0633\u062a \u060c \u0633\u0641\u0631 \u0628\u0647 \u062e\u06cc\u0631 ...", "0", intent,"userstart");
                    if (startListener != null)
                        startListener.onMessage(jsonObject.toString());
                }
            }).on("travel.endTime", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    Intent intent=new Intent(getApplicationContext(),Splash.class);
                    intent.putExtra("message","");
                    // Forwarding depends on MainActivity.isResumed, not on whether endTimeListener
                    // is null. The notification follows in both cases.
                    if(MainActivity.isResumed) {
                        endTimeListener.onMessage(jsonObject.toString());
                    }
                    showNotification(getApplicationContext(), "\u0645\u0633\u0627\u0641\u0631 \u0645\u062d\u062a\u0631\u0645", "\u0631\u0627\u0627\u0646\u0646\u062f\u0647 \u0627\u06cc \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0634\u0645\u0627 \u0631\u0627 \u0646\u067e\u0630\u06cc\u0631\u0641\u062a.", "0", intent,"notification");
                }
            }).on("travel.after.deny", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Clears the conversation for the cancelled trip before anything else runs.
                    chatHistory.clear();
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    Intent intent=new Intent(getApplicationContext(),Splash.class);
                    intent.putExtra("message","");
                    showNotification(getApplicationContext(), "\u0645\u0633\u0627\u0641\u0631 \u0645\u062d\u062a\u0631\u0645", "\u0633\u0641\u0631 \u0634\u0645\u0627 \u062a\u0648\u0633\u0637 \u0631\u0627\u0646\u0646\u062f\u0647 \u0644\u063a\u0648 \u0634\u062f\u0647 \u0627\u0633\u062a", "0", intent,"usercancel");
                    if (denyListener != null)
                        denyListener.onMessage(jsonObject.toString());
                }
            }).on("payment.cash", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    Intent intent=new Intent(getApplicationContext(),Splash.class);
                    intent.putExtra("message","");
                    showNotification(getApplicationContext(), "\u0631\u0627\u0646\u0646\u062f\u0647 \u0645\u062d\u062a\u0631\u0645", "\u0633\u0641\u0631 \u0628\u0647 \u0635\u0648\u0631\u062a \u0646\u0642\u062f\u06cc \u067e\u0631\u062f\u0627\u062e\u062a \u0645\u06cc \u0634\u0648\u062f.", "0", intent,"usercash");
                    if (cashListener != null)
                        cashListener.onMessage(jsonObject.toString());
                }
            }).on("user.news", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    Gson gson = new Gson();
                    // The payload is parsed with Gson so that title, text and path can be read.
                    Notifiction notifiction = gson.fromJson(jsonObject.toString(), Notifiction.class);
                    // With an empty path, the five-argument overload is used with the tag
                    // "notification". Otherwise the path becomes the tag and "notifiction" is the
                    // channel id.
                    if(notifiction.getPath().equals("")) {
                        Intent intent=new Intent(getApplicationContext(),Splash.class);
                        intent.putExtra("message","");
                        showNotification(getApplicationContext(), notifiction.getTitle(), notifiction.getText(), "0", intent,"notification");
                    }else {
                        Intent intent=new Intent(getApplicationContext(),Splash.class);
                        intent.putExtra("message","");
                        showNotification(getApplicationContext(), notifiction.getTitle(), notifiction.getText(), "0", intent,notifiction.getPath(),"notifiction");
                    }
                    // Unlike other events, the listener gets "title\ntext" instead of the JSON.
                    if (newsListener != null)
                        newsListener.onMessage(notifiction.getTitle()+"\n"+notifiction.getText());
                }
            }).on("travel.stop", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    Intent intent=new Intent(getApplicationContext(),Splash.class);
                    intent.putExtra("message","");
                    // The trip is over, so its chat is dropped.
                    chatHistory.clear();
                    showNotification(getApplicationContext(), "\u0645\u0633\u0627\u0641\u0631 \u0645\u062d\u062a\u0631\u0645", "\u0633\u0641\u0631 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0628\u0647 \u067e\u0627\u06cc\u0627\u0646 \u0631\u0633\u06cc\u062f", "0", intent,"userstop");
                    String s = jsonObject.toString();
                        try {
                            Gson gson = new Gson();
                            // StopTrip fields go into the Accept screen's extras as strings, e.g.
                            // status 3 becomes "3".
                            StopTrip trip = gson.fromJson(s, StopTrip.class);
                            Intent intent1 = new Intent(SocketService.this, Accept.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent1.putExtra("id", ""+trip.getId());
                            intent1.putExtra("Destination_addresses", trip.getDestination_addresses());
                            intent1.putExtra("Origin_addresses", trip.getOrigin_addresses());
                            intent1.putExtra("price", ""+trip.getPrice_all());
                            intent1.putExtra("status", ""+trip.getStatus());
                            intent1.putExtra("pay", ""+trip.getPay());
                            System.out.println("gggggggg" + trip.getPrice_all());
                            startActivity(intent1);
                            // Runs only after Accept has been started. If parsing or startActivity
                            // throws, stopListener is not called.
                            if (stopListener != null)
                                stopListener.onMessage(jsonObject.toString());
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                }
            }).on("travel.calculation.cost", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    // Cost results go straight to the listener; no notification is shown.
                    if (costListener != null)
                        costListener.onMessage(jsonObject.toString());
                }
            }).on("my.travel", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Reply to the "my.travel" request sent after a successful "connect.start".
                    final JSONObject jsonObject = (JSONObject) args[0];
                    Log.e("Socket", "call: " + jsonObject.toString());
                    // Forwarding depends on Splash.inForeground instead of a null check on
                    // myTravelListener.
                    if (Splash.inForeground)
                        myTravelListener.onMessage(jsonObject.toString());
                }
            }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Logs the disconnect reason passed as the first argument.
                    Log.e("Socket", "call: " + args[0].toString());
                }
            });
        // connect() only starts the connection; the "connect" handler runs later on socket.io's
        // thread.
        socketClient.connect();
            // "ok" is sent right after connect() is called, without waiting for the server to
            // answer.
            if(readyListener != null)
                readyListener.onMessage("ok");

    }

    @Override
    public void onDestroy() {
        // socketClient stays null when the URL could not be parsed.
        if (socketClient != null)
            socketClient.disconnect(); // a new onCreate connects a socket of its own
        super.onDestroy();
    }
}
