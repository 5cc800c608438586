/*
 * Resets the password. The user enters the received code and a new password within four minutes,
 * or the screen returns to GetCard. A code that arrives as a local "sms" broadcast while the
 * screen is resumed fills the code field. A successful reply stores the new api value and the
 * mobile number in preferences and restarts at Splash on a fresh task.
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

public class PassForget extends BaseActivity {
    /**
     * Created in startCountdown. onDestroy and a successful reply cancel it, so it must be started
     * in onCreate.
     */
    CountDownTimer countDownTimer;
    TextView timerText, titleText;
    CoordinatorLayout rootLayout;

    EditText codeInput, passwordInput;

    public void startCountdown() {
        // Four minutes is 60*4*1000 = 240000 ms, with one tick per second.
        countDownTimer = new CountDownTimer(60 * 4 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With 125000 ms left, seconds is 125 % 60 = 5 and minutes is 2, shown as "2 : 5"
                // with no zero padding.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                timerText.setText(minutes+" : "+seconds);
            }

            @Override
            public void onFinish() {
                // On expiry SmsReceiver.count goes back to 0, a long toast shows, and the user is
                // sent to GetCard while this screen finishes.
                SmsReceiver.count = 0;
                Toast.makeText(PassForget.this, "زمان تایید نرم افزار به اتمام رسید", Toast.LENGTH_LONG).show();
                startActivity(new Intent(PassForget.this, GetCard.class));
                finish();
            }
        };
        countDownTimer.start();
    }
    /**
     * Code and password are sent as typed, with no local checks, so empty fields still reach the
     * server. The dialog is dismissed first in the callback, whatever the outcome.
     */
    public void resetPassword(String code,String password){
        final ProgressDialog dialog = ProgressDialog.show(PassForget.this, "تایید اطلاعات", "لطفا منتظر بمانید ...");
        Ion.with(G.context).load(G.baseUrl + "app/user/verification/forget/password").setBodyParameter("mobile", G.mobile).setBodyParameter("code", code).setBodyParameter("password", password).asString(Charset.forName("UTF8")).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                dialog.dismiss();
                // A null or non-JSON reply, which is also what a failed request gives here, shows
                // a Snackbar, and the countdown keeps running.
                if (result != null && result.trim().startsWith("{")) {
                    try {
                        // A body that starts with a brace makes nextValue return a JSONObject.
                        // Broken JSON throws JSONException, which is caught below.
                        JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                        // optBoolean gives false when "error" is missing, so such a reply counts
                        // as success.
                        if (!json.optBoolean("error")) {
                            // Stopping the timer keeps onFinish from sending the user to GetCard
                            // after the reset.
                            countDownTimer.cancel();
                            // getString throws JSONException when "api" is absent, which lands in
                            // the catch. Each commit writes synchronously before the next line
                            // runs.
                            G.preferences.edit().putString("api", json.getString("api")).commit();
                            G.preferences.edit().putString("mobile", G.mobile).commit();

                            Intent intent = new Intent(PassForget.this, Splash.class);
                            // Clearing the task means back from Splash cannot return to this
                            // screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            finish();
                        } else {
                            // The timer keeps running, so the user can correct the code and try
                            // again before it ends.
                            Snackbar.make(rootLayout, "کد وارد شده صحیح نمی باشد.", Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Snackbar.make(rootLayout, "مشکلی در ارسال اطلاعات بوجود آمده است", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(rootLayout, "دسترسی به اینترنت موجود نمی باشد.", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fills the code field from the "code" extra of an "sms" local broadcast. It only receives
     * between onResume and onPause.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("code");
            Log.d("receiver", "Got message: " + message);
            codeInput.setText(message);
            Toast.makeText(PassForget.this, "کد دریافت شد.", Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    public void onBackPressed() {
        startActivity(new Intent(PassForget.this, GetCard.class));
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_reset);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        LinearLayout nextButton = (LinearLayout) findViewById(R.id.nextButton);
        rootLayout=(CoordinatorLayout)findViewById(R.id.rootLayout);
        codeInput=(EditText)findViewById(R.id.codeInput);
        passwordInput=(EditText)findViewById(R.id.passwordInput);
        timerText = (TextView) findViewById(R.id.timerText);
        titleText = (TextView) findViewById(R.id.resetTitleText);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword(codeInput.getText().toString(),passwordInput.getText().toString());
            }
        });
        // The countdown starts last, after timerText is bound, because onTick writes to it.
        startCountdown();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_get_code, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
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
        // Pairs with the registration in onResume. A code that arrives while the screen is paused
        // is not applied.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver,
                new IntentFilter("sms"));
    }
}
