/*
 * Signs the user in with mobile number and password. The button checks both fields, shows a
 * progress dialog and posts them with Ion to the sign-in path under G.baseUrl. On success the
 * callback stores the returned api and the number in G for the next step, opens VerifyCode and
 * finishes. Otherwise it shows the server's message, a parse-error snackbar or a connection
 * snackbar. The two links open their screens on top of this one without finishing it.
 */
package ir.midanix.app.netcsetra;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ir.midanix.app.netcsetra.util.SweetAlertDialog;

/**
 * Sign in: posts the mobile number and password, keeps the returned api in G.signinApi and the
 * number in G.mobile, and opens VerifyCode. Links lead to Signup and to GetMobileNumber.
 */
public class GetCard extends BaseActivity {
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_card);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_get_card);
        final EditText mobileInput = (EditText) findViewById(R.id.signin_mobile);
        final EditText passwordInput = (EditText) findViewById(R.id.signin_password);
        LinearLayout signinButton = (LinearLayout) findViewById(R.id.signin_button);
        TextView signupLink = (TextView) findViewById(R.id.signin_signup);
        TextView forgetLink = (TextView) findViewById(R.id.signin_forget);

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty. Nothing is trimmed, so a field of spaces passes.
                if (mobileInput.getText().toString().equals("") || passwordInput.getText().toString().equals("")) {
                    Snackbar.make(coordinatorLayout, "لطفا تمام فیلد ها را پر کنید.", Snackbar.LENGTH_LONG).show();
                    return;
                }
                // Read once and captured as final, so the number stored on success is the one that
                // was sent, even if the field is edited while waiting.
                final String mobile = mobileInput.getText().toString();
                final ProgressDialog progressDialog = ProgressDialog.show(GetCard.this, "ورود به نرم افزار", "در حال ورود به نرم افزار ...");
                // Asynchronous POST of two form fields, with the reply read as UTF-8 text. The
                // progress dialog stays up until the callback dismisses it, whatever the outcome.
                Ion.with(G.context).load(G.baseUrl + "app/user/signin")
                        .setBodyParameter("mobile", mobile)
                        .setBodyParameter("password", passwordInput.getText().toString())
                        .asString(Charset.forName("UTF8")).setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressDialog.dismiss();
                        // A null result, as when the request fails, or any reply not starting with
                        // a brace is treated as no internet access.
                        if (result != null && result.trim().startsWith("{")) {
                            try {
                                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                                // A missing error flag reads as false, so an object without it
                                // counts as success. If "api" is then missing, getString throws
                                // and the parse-error snackbar shows instead.
                                if (!json.optBoolean("error")) {
                                    G.signinApi = json.getString("api");
                                    G.mobile = mobile;
                                    startActivity(new Intent(GetCard.this, VerifyCode.class));
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    // Finishing takes sign-in off the back stack, so going back
                                    // from VerifyCode does not return here.
                                    finish();
                                } else {
                                    // "errors" comes either as one message or as a list of them.
                                    Object errors = json.opt("errors");
                                    // For a list, the first entry is used, or "" when the list is
                                    // empty. Anything else is read as text, and a missing key
                                    // gives "". For example, ["a","b"] gives "a".
                                    String message = errors instanceof JSONArray ? ((JSONArray) errors).optString(0) : json.optString("errors");
                                    // Falls back to a fixed message when the server sent no usable
                                    // one.
                                    if (message.equals("")) {
                                        message = "نام کاربری یا رمز عبور اشتباه می باشد.";
                                    }
                                    // Type 1 picks the error icon. The confirm listener only fades
                                    // the dialog out.
                                    new SweetAlertDialog(GetCard.this, 1)
                                            .setTitleText("خطا")
                                            .setContentText(message)
                                            .setConfirmText("بستن")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                }
                                            })
                                            .show();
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
            }
        });

        signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GetCard.this, Signup.class));
            }
        });

        forgetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GetCard.this, GetMobileNumber.class));
            }
        });
    }
}
