/*
 * Runs the sign-up screen: it checks the entered name, mobile and password, posts them to the
 * server's signup endpoint with Ion, and on success moves to VerifyCode. Before the user acts, on
 * API 23 and above it asks for two location permissions and two network permissions. The outcome
 * is kept in the shared preference "per": 1 means refused and 0 means granted, or no decision yet.
 * The sign-up button reads that flag on every click and refuses to continue while it is 1. A
 * successful reply hands the api token, the mobile number and the code to VerifyCode through
 * static fields on G.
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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.async.future.FutureCallback;

public class Signup extends BaseActivity {
    /**
     * Snackbar anchor for every validation and server message on this screen.
     */
    CoordinatorLayout coordinatorLayout;
    /**
     * Public static, so they can be reached without an instance reference; each onCreate
     * overwrites them with the layouts of the newest instance.
     */
    public static LinearLayout rootLayout, contentLayout, formLayout;
    CountDownTimer countDownTimer;
    private static final String TAG = "Contacts";
    /**
     * Request code matched in onRequestPermissionsResult so this screen handles its own permission
     * results; any other code goes to super.
     */
    private final int permissionRequestCode = 124;
    public static Handler handler = new Handler();

    /**
     * Builds two lists. permissionsList gets every permission not yet granted. permissionsNeeded
     * gets a label only for those where checkPermission returned false. Below API 23 nothing is
     * requested, because permissions are granted at install time.
     */
    @TargetApi(23)
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsNeeded = new ArrayList<>();
            List<String> permissionsList = new ArrayList<>();
            if (!checkPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionsNeeded.add("جی پی اس");
            }
            if (!checkPermission(permissionsList, Manifest.permission.INTERNET)) {
                permissionsNeeded.add("اینترنت");
            }
            if (!checkPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionsNeeded.add("شبکه");
            }
            if (!checkPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE)) {
                permissionsNeeded.add("دسترسی به شبکه");
            }
            // Example: if only fine location is missing and no rationale is due, permissionsList
            // holds ACCESS_FINE_LOCATION and permissionsNeeded holds its one label, so a dialog
            // naming it appears and the request runs on confirm.
            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {//check desired permissions
                    // Message is the prefix plus the first label, then ", " plus each further
                    // label.
                    String message = "برای اجرای نرم افزار شما حتما به این دسترسی ها نیاز دارید " + permissionsNeeded.get(0);
                    for (int i = 1; i < permissionsNeeded.size(); i++) {
                        message = message + ", " + permissionsNeeded.get(i);
                    }
                    showConfirmDialog(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The whole permissionsList is requested, so missing permissions that
                            // got no label are asked for too.
                            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), permissionRequestCode);
                        }
                    });
                } else {
                    // Reached when every missing permission still has a rationale flag; the
                    // request goes out without the dialog.
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), permissionRequestCode);
                }
            }
        }
    }

    /**
     * The positive button runs the caller's listener. The negative button stores per=1, which
     * blocks the sign-up button until a later full grant in onRequestPermissionsResult writes 0.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmClick) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("تایید", confirmClick)
                .setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        G.preferences.edit().putInt("per", 1).commit();
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Relies on getApplicationInfo throwing NameNotFoundException for a package that is not
     * present; flags 0 asks for no extra metadata.
     */
    public static boolean isPackageInstalled(Context c, String targetPackage) {
        PackageManager pm = c.getPackageManager();
        try {
            pm.getApplicationInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the permission is granted. When it is not granted, the permission is
     * always added to the list, and the method returns false only if
     * shouldShowRequestPermissionRationale is false. That is the case on the first request or
     * after the user chose not to be asked again.
     */
    @TargetApi(23)
    private boolean checkPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A dialog appears only when the status is SERVICE_VERSION_UPDATE_REQUIRED; success and every
     * other failure show nothing, and the positive button merely closes the dialog.
     */
    private void showPlayServicesDialog(String message, DialogInterface.OnClickListener confirmClick) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS)
            if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        rootLayout = (LinearLayout) findViewById(R.id.mLinear);
        contentLayout = (LinearLayout) findViewById(R.id.linear_v);
        formLayout = (LinearLayout) findViewById(R.id.form_linear);
        G.preferences.getInt("per", 0);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayoutSignup);
        // Runs on every creation, so the permission prompt and the resulting per value are
        // refreshed each time the screen opens.
        checkPermissions();
        // Keeps the keyboard hidden when the form first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Final, so the click listener and the Ion callback inside it can read the fields.
        final EditText firstNameInput = (EditText) findViewById(R.id.first_name);
        final EditText lastNameInput = (EditText) findViewById(R.id.last_name);
        final EditText mobileInput = (EditText) findViewById(R.id.mobile);
        final EditText passwordInput = (EditText) findViewById(R.id.password);
        LinearLayout signupButton = (LinearLayout) findViewById(R.id.save_lobby);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so a grant or refusal made after onCreate applies. The
                // default 0 lets users with no stored decision proceed.
                int perm = G.preferences.getInt("per", 0);
                if (perm == 0) {
                    // All four fields must be non-empty; a field holding only spaces still counts
                    // as filled.
                    if (!firstNameInput.getText().toString().equals("") &&
                            !lastNameInput.getText().toString().equals("") &&
                            !mobileInput.getText().toString().equals("") &&
                            !passwordInput.getText().toString().equals("")) {
                        // Counts characters of any kind: "12345" gets the length Snackbar, while
                        // "123456" is sent.
                        if (passwordInput.getText().length() >= 6) {
                            // Shown before the request and dismissed first in the callback,
                            // whatever the outcome.
                            final ProgressDialog dialog = ProgressDialog
                                    .show(Signup.this, "تایید اطلاعات", "لطفا منتظر بمانید ...");
                            // Sends the mobile, a name made of the first name, a space and the
                            // last name, and the password as body parameters, and decodes the
                            // reply as a UTF-8 string.
                            Ion.with(G.context).load(G.baseUrl + "app/user/signup")
                                    .setBodyParameter("mobile", mobileInput.getText().toString())
                                    .setBodyParameter("name", firstNameInput.getText().toString() + " " + lastNameInput.getText().toString())
                                    .setBodyParameter("password", passwordInput.getText().toString())
                                    .asString(Charset.forName("UTF8")).setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String s) {
                                    dialog.dismiss();
                                    // Only a reply starting with "{" after trimming is parsed. A
                                    // null reply, which is what a failed request gives, and any
                                    // non-JSON body both get the no-internet message.
                                    if (s != null && s.trim().startsWith("{")) {
                                        try {
                                            JSONObject result = (JSONObject) new JSONTokener(s).nextValue();
                                            // optBoolean gives false when "error" is absent, so
                                            // such a reply counts as success. getString then
                                            // throws JSONException if "api" or "code" is missing,
                                            // which lands in the catch.
                                            if (!result.optBoolean("error")) {
                                                // These static values are set before startActivity
                                                // so VerifyCode can read them when it opens.
                                                G.signinApi = result.getString("api");
                                                G.mobile = mobileInput.getText().toString();
                                                G.verifyCode = result.getString("code");
                                                Intent codeVerifyIntent = new Intent(Signup.this, VerifyCode.class);
                                                startActivity(codeVerifyIntent);
                                                overridePendingTransition(R.anim.push_up_in, R.anim.abc_slide_out_top);
                                                // Removes the sign-up screen from the back stack, so
                                                // Back from verification does not return here.
                                                finish();
                                            } else {
                                                // Every reply with error=true shows this same
                                                // duplicate-mobile message, whatever the server's
                                                // reason.
                                                Snackbar.make(coordinatorLayout, "شماره موبایل در سیستم موجود است امکان ثبت نام مجدد نیست.", Snackbar.LENGTH_LONG).show();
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
                            Snackbar.make(coordinatorLayout, "رمز عبور باید حداقل شش رقم باشد." , Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Snackbar.make(coordinatorLayout, "لطفا تمام فیلد ها را پر کنید.", Snackbar.LENGTH_LONG)
                                .show();
                    }
                } else
                    Toast.makeText(
                            Signup.this,
                            "همه ی دسترسی ها لازم است تایید شود ،" +
                                    " در غیر این صورت وارد نرم افزار نمی شوید.",
                            Toast.LENGTH_SHORT
                    ).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the back item by returning true with no other action; every other item goes to
        // super.
        if (item.getItemId() == R.id.action_back) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // Prefilled as granted so that permissions left out of this request, because they
                // were already held, do not fail the check; actual results then overwrite them.
                HashMap<String, Integer> permissionResult = new HashMap<String, Integer>();
                permissionResult.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                permissionResult.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
                permissionResult.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                permissionResult.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
                // grantResults is parallel to permissions. If the request was cancelled both
                // arrays are empty, all four entries stay granted, and per becomes 0.
                for (int i = 0; i < permissions.length; i++)
                    permissionResult.put(permissions[i], grantResults[i]);

                // All four keys are always present, so get never returns null before unboxing.
                if (permissionResult.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && permissionResult.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                        && permissionResult.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && permissionResult.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED

                        ) {
                    // All permissions granted

                    G.preferences.edit().putInt("per", 0).commit();

                } else {
                    // Some permissions not granted
                    G.preferences.edit().putInt("per", 1).commit();
                    Toast.makeText(
                            this,
                            "همه ی دسترسی ها لازم است تایید شود ،" +
                                    " در غیر این صورت وارد نرم افزار نمی شوید.",
                            Toast.LENGTH_SHORT
                    ).show();
                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
