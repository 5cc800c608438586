/*
 * Screen where the user enters a sign-in verification code within four minutes. The code can be
 * typed or filled in by a local broadcast with action "sms", which the activity hears only while
 * resumed; submitting posts it with G.signinApi to the verification endpoint. A success saves the
 * returned api key and G.mobile to preferences and restarts the app at Splash, while the timer
 * running out or the back key returns to GetCard. countDownTimer is shared by onCreate, the
 * success path and onDestroy.
 */
package ir.midanix.app.netcsetra;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class VerifyCode extends AppCompatActivity {

    EditText codeInput;

    TextView timerText;
    CountDownTimer countDownTimer;
    TextView hintText;
    CoordinatorLayout coordinatorLayout;


    /**
     * Fills the field with the intent's "code" extra but does not submit it; the user still
     * presses submit.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            Log.d("receiver", "Got message");

            codeInput.setText(code);

            Toast.makeText(VerifyCode.this, "کد دریافت شد.", Toast.LENGTH_SHORT).show();
        }
    };

    public void startCountdown() {

        // Runs 4 × 60 × 1000 = 240000 ms, ticking once a second.
        countDownTimer = new CountDownTimer(4* 60 *1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // With 125000 ms left, seconds is 125 % 60 = 5 and minutes is 2, shown as "2 : 5"
                // with no zero padding.
                int seconds = (int) (millisUntilFinished / 1000) % 60 ;
                int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);

                timerText.setText(minutes + " : " + seconds);
            }

            @Override
            public void onFinish() {
                // Resets SmsReceiver.count, then opens GetCard and closes this screen.
                SmsReceiver.count = 0;
                Toast.makeText(VerifyCode.this, "زمان تایید نرم افزار به اتمام رسید",Toast.LENGTH_LONG).show();
                startActivity(new Intent(VerifyCode.this, GetCard.class));
                VerifyCode.this.finish();

            }

        }.start();
    }

    /**
     * Shows a progress dialog until the reply arrives; each failure branch shows its own snackbar
     * on coordinatorLayout and leaves the screen and the timer running.
     */
    public void verifyCode(String code){
        final ProgressDialog progressDialog = ProgressDialog.show(this, "تایید اطلاعات", "لطفا منتظر بمانید ...");
        Ion.with(G.context)
                .load(G.baseUrl+"app/user/signin/verification")
                .setBodyParameter("api",G.signinApi)
                .setBodyParameter("code",code)
                .asString(Charset.forName("UTF8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressDialog.dismiss();
                        if (result != null && result.trim().startsWith("{")) {
                            try {
                                JSONObject response = (JSONObject) new JSONTokener(result).nextValue();
                                if (!response.optBoolean("error")) {

                                    // The timer is cancelled first so its onFinish cannot send the
                                    // user back to GetCard after a successful sign-in.
                                    countDownTimer.cancel();
                                    // The server's api key replaces any stored one; loadCategories
                                    // and submitSupportTicket read it back under "api".
                                    G.preferences.edit().putString("api",response.getString("api")).commit();
                                    G.preferences.edit().putString("mobile",G.mobile).commit();
                                    Intent intent = new Intent(VerifyCode.this, Splash.class);
                                    // NEW_TASK with CLEAR_TASK drops every activity in the task,
                                    // so back from Splash cannot reach this screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    VerifyCode.this.startActivity(intent);
                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                    finish();

                                } else {
                                    Snackbar mySnackbar = Snackbar.make(coordinatorLayout, "کد وارد شده صحیح نمی باشد.", Snackbar.LENGTH_LONG);
                                    mySnackbar.show();
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                Snackbar mySnackbar = Snackbar.make(coordinatorLayout, "مشکلی در ارسال اطلاعات بوجود آمده است", Snackbar.LENGTH_LONG);
                                mySnackbar.show();
                            }
                        }else {
                            Snackbar mySnackbar = Snackbar.make(coordinatorLayout, "دسترسی به اینترنت موجود نمی باشد.", Snackbar.LENGTH_LONG);
                            mySnackbar.show();
                        }
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it opens GetCard and closes this one.
        startActivity(new Intent(this,GetCard.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_verify_code_activity);
        // Keeps the soft keyboard hidden when the screen opens, even with focus on the code field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LinearLayout submitButton = (LinearLayout) findViewById(R.id.submit_button);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        codeInput = (EditText) findViewById(R.id.code_input);
        timerText = (TextView) findViewById(R.id.verify_timer);
        hintText = (TextView) findViewById(R.id.timer_hint);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode(codeInput.getText().toString());
            }
        });

        // Started last, after timerText is found, since the first tick writes to it.
        startCountdown();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_verify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // Back, a finish or a recreation ends this screen's four minutes with it.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so a code broadcast while
        // the screen is paused does not reach this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register to receive the verification code from the SMS receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver,
                new IntentFilter("sms"));
    }
}
