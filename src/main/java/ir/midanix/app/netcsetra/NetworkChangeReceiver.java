/*
 * Starts SocketService whenever this receiver gets a broadcast and the service is not among the
 * running services it can see. Static helpers read the active network from ConnectivityManager and
 * turn it into one of three codes, then into an English status line.
 */
package ir.midanix.app.netcsetra;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * These codes belong to this class and are not ConnectivityManager's constants, so compare
     * getNetworkType results only against them.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NONE = 0;


    /**
     * No active network, or an active one that is neither wifi nor mobile, such as ethernet,
     * returns TYPE_NONE.
     */
    public static int getNetworkType(Context context) {
        int connectivityStatus = TYPE_NONE;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                connectivityStatus = TYPE_WIFI;
                return connectivityStatus;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectivityStatus = TYPE_MOBILE;
                return connectivityStatus;
            }
        }
        return TYPE_NONE;

    }

    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the full class name. On recent Android versions getRunningServices lists only
        // the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getNetworkStatusMessage(Context context) {
        String status = null;
        int conn = NetworkChangeReceiver.getNetworkType(context);
        if (conn == NetworkChangeReceiver.TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == NetworkChangeReceiver.TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == NetworkChangeReceiver.TYPE_NONE) {
            status = "Not connected to Internet";
        }
        // Each of the three codes maps to a message. null comes back only if the code matches none
        // of them.
        return status;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent is not read, so every broadcast delivered here triggers the same check.
        if (!isServiceRunning(SocketService.class, context)) {
            context.startService(new Intent(context, SocketService.class));
            System.out.println("run service by internet");
        }

    }
}
