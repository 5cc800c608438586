/*
 * Shows the user's wallet. onCreate binds the layout views into static fields, then fetches the
 * transaction list from the server into the shared list G.walletItems, which the list adapter
 * displays. loadWallets switches among the loading, empty, error and list views according to the
 * reply, and tapping the error view runs it again. The charge area opens a dialog that reads an
 * amount and, for 10000 or more, hands off to a browser charge page. Smaller or non-numeric input
 * shows an alert whose confirm button reopens the dialog.
 */
package ir.midanix.app.netcsetra;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.midanix.app.netcsetra.util.SweetAlertDialog;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import unnamed.TransactionItem;
import unnamed.TransactionAdapter;

public class Wallet extends BaseActivity {
    /**
     * These views are static so the static loadWallets and its callback can update the screen. All
     * are assigned in onCreate, so loadWallets relies on onCreate having bound them first.
     */
    static TransactionAdapter walletAdapter;
    static TextView balanceText;
    public static LinearLayout loadingLayout, errorLayout,chargeLayout,extraLayout,emptyLayout;
    static ListView walletListView;
    public static ProgressDialog progressDialog;
    /**
     * Reset to 0 each time the charge dialog opens.
     */
    public static int selection;


    public static void loadWallets(String Status,final Boolean recharge){
        // Hides any earlier empty message before showing the loading view. The error view is
        // hidden by its own click handler instead.
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Requests the list asynchronously, sending the stored api key as a header (or "0" when
        // none is saved) along with apitype 1, and decodes the body as UTF-8.
        Ion.with(G.context)
                .load(G.baseUrl + "app/user/wallet/list")
                .setHeader("api", G.preferences.getString("api", "0"))
                .setHeader("apitype", "1")
                .asString(Charset.forName("UTF8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String s) {
                        // Runs when the request finishes or fails. A failure gives a null s, which
                        // takes the final else and shows the error view. A body that does not
                        // start with a brace after trimming takes that same branch.
                        loadingLayout.setVisibility(View.GONE);
                        if (s != null && s.trim().startsWith("{")){
                            try {
                                JSONObject walletObj = (JSONObject) new JSONTokener(s).nextValue();
                                // optBoolean gives false when the key is missing, so a reply
                                // without an error field counts as success.
                                Boolean error= walletObj.optBoolean("error");
                                if( !error) {
                                    // An empty array in the wallet field, compared as the text [],
                                    // shows the empty view. A missing wallet field gives an empty
                                    // string, which the JSONArray constructor rejects, so it lands
                                    // in the catch.
                                    if (!walletObj.optString("wallet").equals("[]")){
                                        String orders = walletObj.optString("wallet");
                                        JSONArray jsonArray = new JSONArray(orders);
                                        // The newest row comes first and carries the balance.
                                        balanceText.setText(G.formatAmount(jsonArray.getJSONObject(0).getString("wallet")));
                                        // Cleared before refilling so a reload replaces the rows
                                        // instead of appending. On the empty and error paths the
                                        // list keeps its earlier items.
                                        G.walletItems.clear();
                                        for (int x = 0; x < jsonArray.length() ; x++){
                                            JSONObject obj = jsonArray.getJSONObject(x);
                                            TransactionItem item=new TransactionItem();
                                            // getString and getInt throw JSONException when a
                                            // field is missing, which shows the error view. Rows
                                            // added before the bad one stay in the list.
                                            item.balance=obj.getString("wallet");
                                            item.time=obj.getString("time");
                                            item.total=obj.getString("amount");
                                            item.status=obj.getString("status");
                                            // The numeric id is stored as text, so 42 becomes
                                            // "42".
                                            item.orderId=obj.getInt("id")+"";
                                            G.walletItems.add(item);}

                                        // The adapter wraps this same list, so notifying it is
                                        // enough to redraw the new rows.
                                        walletAdapter.notifyDataSetChanged();
                                        walletListView.setVisibility(View.VISIBLE);

                                    }else{
                                        loadingLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    loadingLayout.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                loadingLayout.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                            }


                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });





    }

    /**
     * Builds a fresh untitled dialog on each call. The pay button dismisses it before validating,
     * so every alert below calls showChargeDialog again from its confirm button to let the user
     * retry.
     */
    public void showChargeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.charge_new);
        G.selectedOption="0";
        final LinearLayout payButton;
        payButton = (LinearLayout) dialog.findViewById(R.id.wallet);
        selection=0;
        final EditText amountInput= (EditText) dialog.findViewById(R.id.charge);
        final TextView hintText = (TextView)dialog.findViewById(R.id.wallet_var_text);
        final TextView title = (TextView)dialog.findViewById(R.id.textView3);
        title.setText("شارژ");
        amountInput.setVisibility(View.VISIBLE);
        hintText.setText("مبلغ را به ریال وارد کنید");
        payButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    String amountText = amountInput.getText().toString();
                    // Throws NumberFormatException when the amount is not a number
                    Long.parseLong(amountText);
                    if (amountInput.getText().toString().length() > 0) {
                        // The bound is exclusive: 9999 shows the alert, while 10000 opens the
                        // browser.
                        if (Long.parseLong(amountInput.getText().toString()) > 9999L) {
                            // The api key and the typed amount go into the query string, and the
                            // payment continues outside the app.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/app/user/charge/wallet?api="+G.preferences.getString("api", "0")+"&price="+amountInput.getText().toString()));
                            startActivity(browserIntent);

                        } else {
                            // G.currentActivity is the alert's context.
                            SweetAlertDialog pDialog = new SweetAlertDialog(G.currentActivity, 3);
                            pDialog.setTitle("مبلغ اشتباه است ");
                            pDialog.setContentText("لطفا مبلغ بیشتر از ۱۰۰۰۰ ریال را وارد نمایید");
                            pDialog.setConfirmText("بستن");
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    showChargeDialog();
                                }
                            });
                            // Tapping outside closes the alert without reopening the charge
                            // dialog.
                            pDialog.setCanceledOnTouchOutside(true);
                            pDialog.show();
                        }
                    }
                    else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(G.currentActivity, 3);
                        pDialog.setTitle("مبلغ اشتباه است ");
                        pDialog.setContentText("لطفا مبلغ را وارد نمایید");
                        pDialog.setConfirmText("بستن");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                showChargeDialog();
                            }
                        });
                        pDialog.setCanceledOnTouchOutside(true);
                        pDialog.show();
                    }
                } catch (NumberFormatException e)
                {
                    // Any text that Long.parseLong rejects lands here, including an empty field or
                    // a value beyond the long range.
                    SweetAlertDialog pDialog = new SweetAlertDialog(G.currentActivity, 3);
                    pDialog.setTitle("خطا");
                    pDialog.setContentText("مبلغ اشتباه است");
                    pDialog.setConfirmText("بستن");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            showChargeDialog();
                        }
                    });
                    pDialog.setCanceledOnTouchOutside(true);
                    pDialog.show();
                }

            }

        });
        dialog.show();}



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet);
        chargeLayout=(LinearLayout) findViewById(R.id.chargewallet);
        balanceText=(TextView) findViewById(R.id.wallet_balance);
        chargeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChargeDialog();
            }
        });
        emptyLayout=(LinearLayout) findViewById(R.id.empty);
        walletListView = (ListView) findViewById(R.id.list);
        loadingLayout = (LinearLayout) findViewById(R.id.loadinglinearlayout);
        errorLayout = (LinearLayout) findViewById(R.id.errorlinearlayout);
        // Starts the first load once the views it touches right away have been bound.
        loadWallets("0",false);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_button_layout);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the error view hides it and repeats the same request.
        errorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                loadWallets("0",false);
            }
        });
         // The adapter wraps G.walletItems itself, the list that loadWallets clears and refills.
         walletAdapter = new TransactionAdapter(G.walletItems);
        walletListView.setAdapter(walletAdapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
