/*
 * Collects a mobile number for password recovery and moves on to PassForget once the server
 * accepts it. onCreate binds the layouts and wires the login button, which first checks the shared
 * "per" preference: 0 lets the request go, and any other value blocks it with a Toast. That flag
 * comes from the permission flow. requestMissingPermissions gathers ungranted runtime permissions
 * through collectPermission and may explain them in showPermissionDialog.
 * onRequestPermissionsResult then sets "per" to 0 only when all four tracked permissions are
 * granted, while cancelling the explanation dialog sets it to 1. The network call posts the number
 * with Ion and branches on the reply's JSON "error" field.
 */
package ir.midanix.app.netcsetra;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class GetMobileNumber extends BaseActivity {
    /**
     * The layout references are static and reassigned in each onCreate, so they point at the views
     * of the most recently created instance.
     */
    public static LinearLayout secondaryLayout;
    public static LinearLayout primaryLayout;
    public static LinearLayout tertiaryLayout;
    private static final String contactsTag = "Contacts";
    public static Handler handler = new Handler();
    /**
     * This must stay a compile-time constant because onRequestPermissionsResult uses it as a
     * switch case label.
     */
    private final int permissionRequestCode = 124;// request code integer for permission.
    CountDownTimer countDownTimer;
    /**
     * Anchor for every Snackbar in the login callback; it is assigned in onCreate before the
     * button can be clicked.
     */
    CoordinatorLayout coordinatorLayout;

    /**
     * Builds the list of runtime permissions still missing and requests them in one call. The SDK
     * check keeps the API 23 calls in collectPermission from running on older systems, where the
     * method does nothing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        List<String> permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions = new ArrayList<>();
            List<String> messages = new ArrayList<>();
            // A label is added only when collectPermission returns false, meaning the permission
            // is missing and the system gives no rationale hint. A missing permission that does
            // get a rationale hint is still requested but is not named in the dialog.
            if (!collectPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION)) {
                messages.add("جی پی اس");
            }
            if (!collectPermission(permissions, Manifest.permission.INTERNET)) {
                messages.add("اینترنت");
            }
            if (!collectPermission(permissions,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                messages.add("شبکه");
            }
            if (!collectPermission(permissions,
                    Manifest.permission.ACCESS_NETWORK_STATE)) {
                messages.add("دسترسی به شبکه");
            }

            // Nothing is requested when every permission is already granted. Example: if only
            // INTERNET is missing and has no rationale hint, permissions holds INTERNET, messages
            // holds its label, and the dialog is shown first.
            if (permissions.size() > 0) {
                if (messages.size() > 0) {
                    // Labels after the first are joined with ", ", so two labels A and B give the
                    // prefix followed by "A, B".
                    String message = "برای اجرای نرم افزار شما حتما به این دسترسی ها نیاز دارید "
                            + messages.get(0);
                    for (int i = 1; i < messages.size(); i++) {
                        message = message + ", " + messages.get(i);
                    }
                    // An effectively final copy, so the anonymous listener can capture it.
                    final List<String> finalPermissions = permissions;
                    showPermissionDialog(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request fires only after the user confirms, and its
                                    // result arrives in onRequestPermissionsResult under
                                    // permissionRequestCode.
                                    requestPermissions(
                                            finalPermissions
                                                    .toArray(new String[finalPermissions
                                                            .size()]),
                                            permissionRequestCode);
                                }
                            });
                } else {
                    // When permissions are missing but none has a label, the request is made at
                    // once with no explanation dialog.
                    requestPermissions(permissions.toArray(new String[permissions
                            .size()]), permissionRequestCode);
                }
            }
        }
    }

    /**
     * Shows the explanation with a confirm button that runs the given listener. Cancelling stores
     * "per"=1, and the login button then refuses to send until a later permission result resets it
     * to 0.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("تایید", onClickListener)
                .setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit() writes synchronously, so the flag is in place before the next
                        // button press reads it.
                        G.preferences.edit().putInt("per", 1).commit();
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Reports whether a package with this name is installed by asking the PackageManager for its
     * info. The lookup throws NameNotFoundException for an unknown name, and that case becomes
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        boolean packageExists = true;
        try {
            context.getPackageManager().getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageExists = false;
        }
        return packageExists;
    }

    /**
     * Adds the permission to the list when it is not granted and returns the system's rationale
     * hint for it. An already granted permission is not added and returns true, so the caller
     * treats it as nothing to explain.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean collectPermission(List<String> permissions, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

            permissions.add(permission);

            return shouldShowRequestPermissionRationale(permission);

        }
        return true;
    }

    /**
     * Checks Google Play services availability and shows a dialog with the given message only when
     * the result is SERVICE_VERSION_UPDATE_REQUIRED. Success and every other result code show
     * nothing.
     */
    private void showPlayServicesDialog(String message, DialogInterface.OnClickListener onClickListener) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_name_login);
        // The static layout fields are refreshed here for this instance.
        primaryLayout = (LinearLayout) findViewById(R.id.primary_layout_get_mobile_number);
        secondaryLayout = (LinearLayout) findViewById(R.id.secondary_layout_get_mobile);
        tertiaryLayout = (LinearLayout) findViewById(R.id.tertiary_layout_get_mobile);
        G.preferences.getInt("per", 0);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_login);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final EditText mobileInput = (EditText) findViewById(R.id.username_login);
        LinearLayout btn = (LinearLayout) findViewById(R.id.btn_login);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "per" flag is read on each click rather than once in onCreate, so a
                // permission result that arrives after creation takes effect on the next press.
                if (G.preferences.getInt("per", 0) == 0) {
                    // An empty number never reaches the server. Input is not trimmed, so
                    // whitespace-only text is sent.
                    if (!mobileInput.getText().toString().equals("")) {
                        // The modal progress dialog stays up until the callback dismisses it,
                        // which it does on every outcome.
                        final ProgressDialog progressDialog = ProgressDialog.show(GetMobileNumber.this, "ورود به نرم افزار", "در حال ورود به نرم افزار ...");
                        // Post the mobile number and read the response as a UTF-8 string
                        Ion.with(G.context)
                                .load(G.baseUrl + "app/user/send/forget/password")
                                .setBodyParameter("mobile", mobileInput.getText().toString())
                                .asString(Charset.forName("UTF8"))
                                .setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        // Dismissed first, so every branch below leaves the screen
                                        // usable.
                                        progressDialog.dismiss();
                                        // A null result, or a reply that does not start with '{',
                                        // ends in the no-internet Snackbar; the exception e is not
                                        // inspected.
                                        if (result != null && result.trim().startsWith("{")) {
                                            try {
                                                // Because the text starts with '{', the tokener
                                                // yields a JSONObject, and malformed JSON throws the
                                                // JSONException handled below.
                                                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                                                // optBoolean gives false when "error" is absent, so
                                                // a reply without that key counts as success.
                                                if (!json.optBoolean("error")) {
                                                    // The number is kept in G.mobile for PassForget
                                                    // before this activity finishes.
                                                    G.mobile = mobileInput.getText().toString();
                                                    Intent intent = new Intent(GetMobileNumber.this, PassForget.class);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                    // Finished so that back navigation does not return
                                                    // to this screen.
                                                    GetMobileNumber.this.finish();
                                                } else {
                                                    // An error:true reply shows a Snackbar and leaves
                                                    // the input in place for another attempt.
                                                    Snackbar.make(coordinatorLayout, "نام کاربری یا رمز عبور اشتباه می باشد.", Snackbar.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                                Snackbar.make(coordinatorLayout, "مشکلی در ارسال اطلاعات بوجود آمده است", Snackbar.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Snackbar.make(coordinatorLayout, "دسترسی به اینترنت موجود نمی باشد.", Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    } else {
                        Snackbar.make(coordinatorLayout, "لطفا همه فیلدها را پر کنید .", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Shown while "per" is not 0, for example after a denied or cancelled
                    // permission request.
                    Toast.makeText(GetMobileNumber.this, "همه ی دسترسی ها لازم است تایید شود ، در غیر این صورت وارد نرم افزار نمی شوید.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the permissionRequestCode field. Any other code goes to the superclass.
            case permissionRequestCode:
                // Every tracked permission starts at 0, which equals
                // PackageManager.PERMISSION_GRANTED, so a tracked permission absent from the
                // results counts as granted.
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
                perms.put(Manifest.permission.INTERNET, 0);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, 0);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, 0);

                // Fill with results

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // All four must be granted. The pre-filled keys mean get never returns null here.
                // For example, a result with fine location denied (-1) fails the check and stores
                // "per"=1.
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    G.preferences.edit().putInt("per", 0).commit();
                } else {
                    // Permission Denied

                    G.preferences.edit().putInt("per", 1).commit();
                    Toast.makeText(GetMobileNumber.this, "همه ی دسترسی ها لازم است تایید شود ، در غیر این صورت وارد نرم افزار نمی شوید.", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
