package ir.midanix.app.netcsetra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import unnamed.Category;
import unnamed.PlaceLocation;
import unnamed.RequestItem;
import unnamed.SocketClient;
import unnamed.TransactionItem;

/**
 * The application: shared state of the screens and services.
 */
public class G extends Application {
    /**
     * One setting for every server address the code names: the system property
     * "netcsetra.server" (such as http://127.0.0.1:8080), read when the app starts. Unset, each
     * address stays as named.
     */
    public static String server = "";
    public static String baseUrl;
    public static String smsSender = "10008000";

    public static Context context;
    public static SharedPreferences preferences;
    public static LayoutInflater inflater;
    public static Activity currentActivity;
    public static SocketClient socketClient;

    public static ArrayList<PlaceLocation> drivers = new ArrayList<>();
    public static ArrayList<Marker> driverMarkers = new ArrayList<>();
    public static ArrayList<RequestItem> trips = new ArrayList<>();
    public static ArrayList<TransactionItem> walletItems = new ArrayList<>();
    public static ArrayList<Category> allCategories = new ArrayList<>();
    public static ArrayList<Category> shownCategories = new ArrayList<>();
    public static ArrayList<Category> subCategories = new ArrayList<>();
    public static ArrayList<String> placeResults = new ArrayList<>();

    public static String mobile = "";
    public static String signinApi = "";
    public static String verifyCode = "";
    public static String inputText = "";
    public static String selectedOption = "0";
    public static String price = "";
    public static String requestId = "";
    public static String inviteCode = "";
    public static String originAddress = "", destinationAddress = "";
    public static String originLat = "", originLng = "", destinationLat = "", destinationLng = "";
    public static String bannerText = "", bannerActive = "0";
    public static long bannerEndTime;
    public static int userId;
    public static int randomCode;
    public static boolean loadListActive;

    @Override
    public void onCreate() {
        super.onCreate();
        server = System.getProperty("netcsetra.server", "");
        baseUrl = address("http://api.example/");
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** The named address, or the same path on the server the setting names. */
    public static String address(String named) {
        return server.isEmpty() ? named : server + named.replaceFirst("^[a-z]+://[^/]+", "");
    }

    /** The named host, or the host of the server the setting names. */
    public static String host(String named) {
        return server.isEmpty() ? named : android.net.Uri.parse(server).getHost();
    }

    /** Great-circle distance in kilometres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Groups the digits in threes with an Arabic comma: "1234567" gives "1،234،567". */
    public static String formatAmount(String amount) {
        if (amount.length() >= 4) {
            return formatAmount(amount.substring(0, amount.length() - 3)) + "،"
                    + amount.substring(amount.length() - 3);
        }
        return amount;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Forgets the stored credentials, stops the socket and goes back to sign in. */
    public static void logout() {
        preferences.edit().putString("api", "").commit();
        context.stopService(new Intent(context, SocketService.class));
        Intent intent = new Intent(context, GetCard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
