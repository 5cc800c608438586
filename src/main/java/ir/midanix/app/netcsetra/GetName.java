/*
 * Collects the user's first and last name, sends them with the stored api key to the profile
 * endpoint, and opens MainActivity when the server accepts them. The send button checks both
 * fields, then swaps the icon for a progress wheel and a status label while the Ion request runs.
 * Every failure path swaps them back and shows a reason in the label. On success the names are
 * saved in preferences under "name" and "family".
 */
package ir.midanix.app.netcsetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pnikosis.materialishprogress.ProgressWheel;

public class GetName extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.get_name);

        final EditText first_name_input = (EditText) findViewById(R.id.first_name_input_get_name);
        final EditText last_name_input = (EditText) findViewById(R.id.last_name_input_get_name);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        final ImageView icon = (ImageView) findViewById(R.id.icon_get_name);
        final TextView label_message_get_name = (TextView) findViewById(R.id.label_message_get_name);

        LinearLayout next = (LinearLayout) findViewById(R.id.btn_send_get_name);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must be non-empty, but whitespace is not trimmed, so a single space
                // passes.
                if (!first_name_input.getText().toString().equals("") && !last_name_input.getText().toString().equals("")) {
                    Random rnd = new Random();
                    // nextInt(9000) gives 0 to 8999, so the code always has four digits from 1000
                    // to 9999; for example, 0 gives 1000 and 8999 gives 9999. It is stored in G
                    // and not sent in this request.
                    G.randomCode = 1000 + rnd.nextInt(9000);
                    // Loading state: the wheel and label are shown and the icon is hidden. The
                    // failure branches reverse the wheel and icon but leave the label visible to
                    // carry the message.
                    progressWheel.setVisibility(View.VISIBLE);
                    label_message_get_name.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.GONE);
                    // Post the profile names and read the response as a UTF-8 string
                    Ion.with(G.context)
                            .load(G.baseUrl + "web/user/set/profile")
                            .setBodyParameter("api", G.preferences.getString("api", "0"))
                            .setBodyParameter("first_name", first_name_input.getText().toString())
                            .setBodyParameter("last_name", last_name_input.getText().toString())
                            .asString(Charset.forName("UTF8"))
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                    // Prints the raw reply, including null, to standard output.
                                    System.out.println(result);


                                    // Null or non-object replies go to the no-internet branch, and
                                    // the exception e is not examined.
                                    if (result != null && result.trim().startsWith("{")) {
                                        try {
                                            JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                                            // An absent "error" key reads as false and counts as
                                            // success.
                                            if (!json.optBoolean("error")) {
                                                Intent in = new Intent(GetName.this, MainActivity.class);
                                                // MainActivity sets itself up only from the extras Splash gives it.
                                                in.putExtra("text", G.bannerText).putExtra("date", G.bannerEndTime / 1000L).putExtra("active", G.bannerActive);

                                                startActivity(in);
                                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                // finish() does not stop this callback, so the
                                                // preference writes below still run after the next
                                                // activity has been started.
                                                GetName.this.finish();

                                                // The names are read from the fields again and
                                                // committed synchronously, with one edit per key.
                                                G.preferences.edit().putString("name", first_name_input.getText().toString()).commit();
                                                G.preferences.edit().putString("family", last_name_input.getText().toString()).commit();

                                            } else {
                                                // An error:true reply and a JSON parse failure show
                                                // the same message and restore the icon, so the user
                                                // can retry.
                                                label_message_get_name.setText("اطلاعات وارد شده صحیح نمی باشد");
                                                label_message_get_name.setTextColor(getResources().getColor(R.color.m));
                                                progressWheel.setVisibility(View.GONE);
                                                icon.setVisibility(View.VISIBLE);
                                            }

                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            label_message_get_name.setText("اطلاعات وارد شده صحیح نمی باشد");
                                            label_message_get_name.setTextColor(getResources().getColor(R.color.m));
                                            progressWheel.setVisibility(View.GONE);
                                            icon.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // Uses the same UI reset as the error branches, but with a
                                        // connection message.
                                        label_message_get_name.setText("دسترسی به اینترنت وجود ندارد");
                                        label_message_get_name.setTextColor(getResources().getColor(R.color.m));
                                        progressWheel.setVisibility(View.GONE);
                                        icon.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                } else {
                    // Empty fields are reported with a Toast, and no request is made.
                    Toast.makeText(GetName.this, "لطفا فیلد ها را پر کنید", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_get_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action, and other items go to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
