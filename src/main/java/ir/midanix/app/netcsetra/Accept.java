/*
 * Shows a finished trip's origin, destination and price, and lets the user pay in cash or from the
 * wallet and rate the trip with one to five stars. Views and trip data live in static fields set
 * in onCreate, so the static rating and dialog helpers can reach them; the most recently created
 * screen owns them. Each server call is an Ion POST carrying the stored api key and travelId,
 * shown behind the shared progressDialog. A reply counts as success only when it parses as a JSON
 * object whose error flag is false. Two SocketService listeners installed in onCreate keep
 * walletBalance current for the wallet-pay check and react to a cash message. A pay intent extra
 * equal to "2" marks the trip as already paid and turns the pay button into a close action.
 */
package ir.midanix.app.netcsetra;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.midanix.app.netcsetra.util.SweetAlertDialog;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class Accept extends BaseActivity {
    /**
     * Trip id from the launching intent's "id" extra; the rating request and both payment requests
     * send it as travel_id, so onCreate must set it before any of them run.
     */
    public static String travelId="";
    /**
     * Raw price string from the "price" extra; wallet payment parses it with Integer.parseInt, so
     * it must hold plain digits, and it is also appended unformatted to the wallet charge link.
     */
    public static String price="";
    /**
     * Star count "1" to "5" set by the last star tap, which showReasonDialog sends again together
     * with a reason; null until a star is tapped.
     */
    public static String rate;
    /**
     * Reason code "1" to "4" that showReasonDialog stores just before calling submitRating.
     */
    public static String reason;
    /**
     * View references are static so the static submitRating can reach them; each onCreate
     * overwrites them, so they point at the most recently created screen.
     */
    static TextView destinationText;
    static TextView originText;
    static TextView titleText;
    static TextView subtitleText;
    static TextView footerText;
    static TextView hintText;
    static TextView statusText;
    static TextView actionText;
    static TextView amountText;
    static TextView priceText;
    static TextView noteText;
    static ImageView iconImage;
    public static LinearLayout payButton;
    public static LinearLayout walletPayButton;
    public static LinearLayout rateLayout;
    public static LinearLayout rateToggle;
    public static LinearLayout headerLayout;
    public static LinearLayout ratingContainer;
    public static String lastValue="";
    /**
     * Last wallet amount parsed from a socket message; it stays 0 until the first valid wallet
     * message arrives, so a wallet payment tried before then always takes the insufficient-balance
     * path.
     */
    public static Integer walletBalance=0;
    /**
     * Groups digits in threes from the right with the '،' separator by recursing on all but the
     * last three characters: "1234567" becomes formatPrice("1234") + '،' + "567", and
     * formatPrice("1234") gives "1،234", so the result is "1،234،567". Strings shorter than four
     * characters come back unchanged, and any other characters are grouped the same way.
     */
    private static String formatPrice(String num) {

        if (num.length() >= 4) {

            return formatPrice(num.substring(0, num.length() - 3)) + '،' + num.substring(num.length() - 3, num.length());

        }

        return num;
    }
    /**
     * Shows a dialog that cannot be cancelled, so its only exit is the ok view. That view finishes
     * G.currentActivity, the screen BaseActivity.onResume last recorded, which need not be this
     * one.
     */
    public static void showExitDialog() {
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fail_submit);

        LinearLayout ok = (LinearLayout) dialog
                .findViewById(R.id.ok);
        dialog.setCancelable(false);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.currentActivity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Posts the rating for travelId with the stored api key (default "0") and the given reason,
     * which star taps send empty. A reply with error false shows a toast and hides
     * ratingContainer, so the trip cannot be rated again from this screen. An error reply or a
     * parse failure only closes the progress dialog. A null or non-JSON body, which is what a
     * failed request yields, shows the no-internet toast.
     */
    public static void submitRating(String stars, String reason) {
        // G.currentActivity hosts the dialog because this method is static; the dialog goes into
        // the shared progressDialog field that the callback dismisses.
        progressDialog = ProgressDialog.show(G.currentActivity, "ارسال اطلاعات", "در حال ارسال اطلاعات \n لطفا صبر نمایید", true);
        Ion.with(G.currentActivity)
                .load(G.baseUrl + "app/user/travel/rate")
                .setBodyParameter("api", G.preferences.getString("api", "0"))
                .setBodyParameter("travel_id", travelId)
                .setBodyParameter("rate", stars)
                .setBodyParameter("reason", reason)
                .asString(Charset.forName("UTF8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String s) {
                        System.out.println(s);
                        // A null body or one that does not start with "{" after trimming skips
                        // parsing, and this check makes nextValue return a JSONObject or throw
                        // JSONException, so the cast below cannot fail.
                        if (s != null && s.trim().startsWith("{")) {
                            try {
                                JSONObject reply = (JSONObject) new JSONTokener(s).nextValue();
                                // optBoolean returns false when the key is absent, so a JSON
                                // object without an error field counts as success.
                                if (!reply.optBoolean("error")) {
                                    progressDialog.dismiss();
                                    Toast.makeText(G.context, "با موفقیت ثبت شد.", Toast.LENGTH_SHORT).show();
                                    ratingContainer.setVisibility(View.GONE);
                                } else {
                                    progressDialog.dismiss();
                                }


                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(G.context, "دسترسی به اینترنت وجود ندارد.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }

                    }
                });
    }

    /**
     * Offers four reasons; each choice stores its code in reason, closes the dialog and sends the
     * current rate again with that code. The dialog is cancelable, so backing out sends nothing.
     */
    public static void showReasonDialog() {
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reason);

        LinearLayout one = (LinearLayout) dialog
                .findViewById(R.id.text1);
        LinearLayout two = (LinearLayout) dialog
                .findViewById(R.id.text2);
        LinearLayout four = (LinearLayout) dialog
                .findViewById(R.id.text4);
        LinearLayout three = (LinearLayout) dialog
                .findViewById(R.id.text3);
        dialog.setCancelable(true);
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Accept.reason="1";
                submitRating(rate,reason);
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Accept.reason="2";
                dialog.dismiss();
                submitRating(rate,reason);
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Accept.reason="3";
                dialog.dismiss();
                submitRating(rate,reason);
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Accept.reason="4";
                dialog.dismiss();
                submitRating(rate,reason);
            }
        });
        dialog.show();
    }


    /**
     * Shared by the rating request and both payment requests: each stores its dialog here before
     * sending, and its callback dismisses whatever this field holds when the reply arrives.
     */
    public static ProgressDialog progressDialog;
    /** This screen's hooks on SocketService, dropped at onDestroy unless a newer screen replaced them. */
    SocketService.WalletListener walletListener;
    SocketService.CashListener cashListener;
    /**
     * Binds views, copies the trip extras into the static fields, and wires the buttons, stars and
     * socket listeners. Then it closes LoadList if active, stops the Sinch client if its binder is
     * set, and switches to the paid state when the pay extra is "2". super.onCreate runs first so
     * that BaseActivity starts its SinchService binding.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept);
        rateToggle=(LinearLayout) findViewById(R.id.rate);
        rateLayout=(LinearLayout) findViewById(R.id.rateLayout);
        walletPayButton=(LinearLayout) findViewById(R.id.walletPayButton);
        payButton=(LinearLayout) findViewById(R.id.pay);
        ratingContainer=(LinearLayout) findViewById(R.id.rating);
        headerLayout=(LinearLayout) findViewById(R.id.header);
        destinationText=(TextView) findViewById(R.id.destination);
        amountText=(TextView) findViewById(R.id.amount);
        originText=(TextView) findViewById(R.id.origin);
        priceText=(TextView) findViewById(R.id.price);
        statusText=(TextView) findViewById(R.id.status);
        actionText=(TextView) findViewById(R.id.action);
        // Destination and origin come straight from the intent extras, and the price text shows
        // the extra as given, without formatPrice grouping.
        destinationText.setText(getIntent().getStringExtra("Destination_addresses"));
        price=getIntent().getStringExtra("price");
        travelId=getIntent().getStringExtra("id");
        originText.setText(getIntent().getStringExtra("Origin_addresses"));
        priceText.setText(getIntent().getStringExtra("price"));
        // Cash payment: when the pay extra is not "2" it posts app/user/cash/payment/travel for
        // travelId; otherwise the trip is already paid and the button just closes this screen. The
        // pay extra is read again on every tap, so it must be present in the launching intent.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!getIntent().getStringExtra("pay").equals("2")) {
                    progressDialog = ProgressDialog.show(Accept.this, "دریافت اطلاعات", "در حال دریافت اطلاعات \n لطفا صبر نمایید", true);
                    Ion.with(G.context)
                            .load(G.baseUrl + "app/user/cash/payment/travel")
                            .setBodyParameter("api", G.preferences.getString("api", "0"))
                            .setBodyParameter("travel_id", travelId)
                            .asString(Charset.forName("UTF8"))
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String s) {
                                    // Dismissed before anything else, so every outcome below,
                                    // including a parse error, leaves no spinner on screen.
                                    progressDialog.dismiss();
                                    if (s != null && s.trim().startsWith("{")) {
                                        try {
                                            JSONObject reply = (JSONObject) new JSONTokener(s).nextValue();
                                            if (!reply.optBoolean("error")) {

                                                // On success Splash is started with NEW_TASK and
                                                // CLEAR_TOP and this screen finishes, so the flow
                                                // goes back to the start of the app.
                                                Intent i = new Intent(Accept.this, Splash.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                Accept.this.startActivity(i);
                                                Accept.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                Accept.this.finish();

                                            } else {
                                                Toast.makeText(Accept.this, "مشکلی در پرداخت بوجود آمده است.", Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            Toast.makeText(Accept.this, "مشکل در ارتباط با اینترنت", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(Accept.this, "مشکل در ارتباط با اینترنت", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                } else {
                    Accept.this.finish();
                }
            }
        });

        // Wallet payment does nothing when the pay extra is "2". Otherwise walletBalance is
        // compared with the integer price: with a balance of 20000 and a price of "25000", the
        // user is offered the charge page. Only a balance of at least 25000 leads to the confirm
        // dialog that posts app/user/payment/travel.
        walletPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!getIntent().getStringExtra("pay").equals("2")) {
                    if(walletBalance<Integer.parseInt(price)){
                        SweetAlertDialog alertDialog = new SweetAlertDialog(Accept.this,1);
                        alertDialog.setTitleText("موجودی ناکافی")
                                .setContentText("آیا مایلید موجود خود را به مبلغ "+price+" تومان افزایش دهید")
                                .setConfirmText("بله")
                                .setCancelText("خیر")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Opens the wallet charge page in a browser, passing the
                                        // api key and the unformatted price as query parameters;
                                        // walletBalance changes only when the wallet listener
                                        // receives a message, not on return from the browser.
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://payments.example/app/user/charge/wallet?api="+ G.preferences.getString("api", "0")+"&price="+ price));
                                        startActivity(intent);
                                        sDialog.dismissWithAnimation();
                                    }
                                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                                .show();
                    }else{
                        SweetAlertDialog alertDialog = new SweetAlertDialog(Accept.this,3);
                        alertDialog.setTitleText("پرداخت با کیف پول")
                                .setContentText("آیا می خواهید از کیف پول خود پرداخت کنید؟")
                                .setConfirmText("بله")
                                .setCancelText("خیر")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                        // The confirm dialog stays open while the request runs and
                                        // is dismissed only on success, inside the runOnUiThread
                                        // block below.
                                        progressDialog = ProgressDialog.show(Accept.this, "دریافت اطلاعات", "در حال دریافت اطلاعات \n لطفا صبر نمایید", true);
                                        Ion.with(G.context)
                                                .load(G.baseUrl + "app/user/payment/travel")
                                                .setBodyParameter("api", G.preferences.getString("api", "0"))
                                                .setBodyParameter("travel_id", travelId)
                                                .asString(Charset.forName("UTF8"))
                                                .setCallback(new FutureCallback<String>() {
                                                    @Override
                                                    public void onCompleted(Exception e, String s) {
                                                        // Closed before parsing, so every branch below runs
                                                        // without the spinner.
                                                        progressDialog.dismiss();
                                                        if (s != null && s.trim().startsWith("{")) {
                                                            try {
                                                                JSONObject reply = (JSONObject) new JSONTokener(s).nextValue();
                                                                if (!reply.optBoolean("error")) {


                                                                    // On success the status text is marked paid and the
                                                                    // confirm dialog is replaced by a result dialog.
                                                                    // Only that dialog's confirm button restarts at
                                                                    // Splash, so until it is tapped the screen stays
                                                                    // open showing the updated status.
                                                                    Accept.this.runOnUiThread(new Runnable() {
                                                                        public void run() {
                                                                            statusText.setText("پرداخت انجام شده است.");
                                                                            sweetAlertDialog.dismissWithAnimation();
                                                                            SweetAlertDialog alertDialog = new SweetAlertDialog(Accept.this,2);
                                                                            alertDialog.setTitleText("پرداخت موفق")
                                                                                    .setContentText("پرداخت با موفقیت انجام شد.")
                                                                                    .setConfirmText("متشکر")
                                                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                                        @Override
                                                                                        public void onClick(SweetAlertDialog sDialog) {
                                                                                            Intent i = new Intent(Accept.this, Splash.class);
                                                                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                            Accept.this.startActivity(i);
                                                                                            Accept.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                                                            Accept.this.finish();
                                                                                        }
                                                                                    })
                                                                                    .show();

                                                                        }
                                                                    });

                                                                } else {
                                                                    // An error reply with status "6" gets its own toast;
                                                                    // every other error status shares the second toast,
                                                                    // so any new status falls into that branch.
                                                                    if(reply.optString("status").equals("6")){
                                                                        Toast.makeText(Accept.this, "موجودی کافی نمی  باشد .", Toast.LENGTH_SHORT).show();

                                                                    }else{
                                                                        Toast.makeText(Accept.this, "پرداخت قبلا انجام شده است.", Toast.LENGTH_SHORT).show();

                                                                    }
                                                                }

                                                            } catch (JSONException e1) {
                                                                e1.printStackTrace();
                                                                Toast.makeText(Accept.this, "مشکل در ارتباط با اینترنت", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(Accept.this, "اینترنت موجود نمی باشد .", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });

                                    }
                                })
                                .show();
                    }
                }
            }
        });
        // Installed as SocketService's static wallet hook and kept in walletListener so onDestroy
        // can tell whether this screen still owns the slot. Each message is handled on the UI
        // thread; when error is false the amount is shown through G.formatAmount and parsed into
        // walletBalance.
        SocketService.walletListener = walletListener = new SocketService.WalletListener() {
            @Override
            public void onMessage(final String msg) {
                Accept.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject reply = (JSONObject) new JSONTokener(msg).nextValue();

                            if (!reply.optBoolean("error")) {
                                // The text is set before the integer parse, so an amount that is
                                // not an int still updates amountText but leaves walletBalance
                                // unchanged; its NumberFormatException falls into the catch below.
                                amountText.setText(G.formatAmount(reply.optString("amount")));
                                walletBalance=Integer.parseInt(reply.optString("amount"));
                            }
                        } catch (Exception e1) {
                            // Malformed wallet messages are ignored.
                        }
                    }
                });
            }

        };
        // Any cash message, whatever its content, shows a dialog whose confirm button restarts at
        // Splash; the isFinishing check keeps the dialog off a screen that is already closing.
        SocketService.cashListener = cashListener = new SocketService.CashListener() {
            @Override
            public void onMessage(final String msg) {
                Accept.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if(!isFinishing()) {
                            SweetAlertDialog alertDialog = new SweetAlertDialog(Accept.this, 2);
                            alertDialog.setTitleText("پرداخت نقدی")
                                    .setContentText("پرداخت به صورت نقدی تعیین شده است .")
                                    .setConfirmText("متشکر").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    Intent i = new Intent(Accept.this, Splash.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    Accept.this.startActivity(i);
                                    Accept.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    Accept.this.finish();
                                }
                            }).show();
                        }
                    }
                });
            }

        };
        // Tapping star n fills stars 1 to n, empties the rest, stores n in rate and sends the
        // rating at once with an empty reason; for star 3, stars 1 to 3 get full_star and stars 4
        // and 5 get empty_star.
        final ImageView star1=(ImageView) findViewById(R.id.rate1);
        final ImageView star2=(ImageView) findViewById(R.id.rate2);
        final ImageView star3=(ImageView) findViewById(R.id.rate3);
        final ImageView star4=(ImageView) findViewById(R.id.rate4);
        final ImageView star5=(ImageView) findViewById(R.id.rate5);
        LinearLayout close=(LinearLayout) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Accept.this.finish();
            }
        });
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setBackgroundResource(R.drawable.full_star);
                star2.setBackgroundResource(R.drawable.empty_star);
                star3.setBackgroundResource(R.drawable.empty_star);
                star4.setBackgroundResource(R.drawable.empty_star);
                star5.setBackgroundResource(R.drawable.empty_star);
                rate="1";
                submitRating(rate,"");
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setBackgroundResource(R.drawable.full_star);
                star2.setBackgroundResource(R.drawable.full_star);
                star3.setBackgroundResource(R.drawable.empty_star);
                star4.setBackgroundResource(R.drawable.empty_star);
                star5.setBackgroundResource(R.drawable.empty_star);
                rate="2";
                submitRating(rate,"");
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setBackgroundResource(R.drawable.full_star);
                star2.setBackgroundResource(R.drawable.full_star);
                star3.setBackgroundResource(R.drawable.full_star);
                star4.setBackgroundResource(R.drawable.empty_star);
                star5.setBackgroundResource(R.drawable.empty_star);
                rate="3";
                submitRating(rate,"");
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setBackgroundResource(R.drawable.full_star);
                star2.setBackgroundResource(R.drawable.full_star);
                star3.setBackgroundResource(R.drawable.full_star);
                star4.setBackgroundResource(R.drawable.full_star);
                star5.setBackgroundResource(R.drawable.empty_star);
                rate="4";
                submitRating(rate,"");
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setBackgroundResource(R.drawable.full_star);
                star2.setBackgroundResource(R.drawable.full_star);
                star3.setBackgroundResource(R.drawable.full_star);
                star4.setBackgroundResource(R.drawable.full_star);
                star5.setBackgroundResource(R.drawable.full_star);
                rate="5";
                submitRating(rate,"");
            }
        });
        // Reveals the star row and hides the toggle itself, so the toggle can be used only once
        // per screen.
        rateToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateLayout.setVisibility(View.VISIBLE);
                rateToggle.setVisibility(View.GONE);
            }
        });
        // When a LoadList screen is active, its finish is posted to LoadList.mainHandler instead
        // of being called here, so it runs on that handler's thread.
        if(G.loadListActive){
            LoadList.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LoadList.activity.finish();
                }
            });
        }
       // Stops the Sinch client only if BaseActivity already holds a binder for this screen; when
       // getSinchService returns null, nothing is stopped.
       if(getSinchService()!=null){
           getSinchService().stopClient();
        }
        // Paid state: the status and action labels change and the status turns green, which
        // matches the pay button only closing the screen for this value.
        if(getIntent().getStringExtra("pay").equals("2")){
            statusText.setText("هزینه سفر پرداخت شده است.");
            actionText.setText("بستن");
            statusText.setTextColor(Color.parseColor("#689f38"));
        }
    }

    /**
     * Inflates menu_accept; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each time the screen resumes, this emits a user.wallet event carrying a fixed lat/lng
     * object, but only while SocketService.socketClient exists. Any exception is printed and the
     * resume goes on. super.onResume runs last, so BaseActivity sets G.currentActivity to this
     * screen only after the emit.
     */
    protected void onResume() {
        System.out.println("465465");
        try {
            JSONObject js=new JSONObject();
            js.put("lat","35.757541");
            js.put("lng","51.409833");

            if (js != null&&SocketService.socketClient!=null) {
                System.out.println("asdasda");
                SocketService.socketClient.emit("user.wallet", js);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (SocketService.walletListener == walletListener) SocketService.walletListener = null;
        if (SocketService.cashListener == cashListener) SocketService.cashListener = null;
        // BaseActivity.onDestroy then unbinds SinchService.
        super.onDestroy();
    }
}
