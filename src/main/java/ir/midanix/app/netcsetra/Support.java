/*
 * Shows a tree of support categories fetched from the server and files a support ticket against a
 * leaf category. loadCategories fills G.allCategories with every category and G.shownCategories
 * with the top-level ones (parent id "0"). A tap on a row either swaps G.shownCategories for that
 * row's children through showSubCategories or, at a leaf, opens showDescriptionDialog, whose
 * submit calls submitSupportTicket. The views and the adapter are static fields assigned in
 * onCreate, so the static methods work only once onCreate has run. Loading, error and empty states
 * are shown by toggling the visibility of separate layouts.
 */
package ir.midanix.app.netcsetra;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.Category;
import unnamed.TitleRowAdapter;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class Support extends BaseActivity {

    static TextView headerText;
    /**
     * Built over G.shownCategories, the same list that the load callback and showSubCategories
     * change in place, so notifying it or rebuilding it refreshes the rows.
     */
    static TitleRowAdapter categoryAdapter;

    public static LinearLayout loadingLayout;

    public static LinearLayout errorLayout;
    public static LinearLayout noResultLayout;
    public static LinearLayout contentLayout;
    public static LinearLayout emptyLayout;
    /**
     * Held statically so the reply callback in submitSupportTicket can dismiss the dialog that the
     * call opened.
     */
    public static ProgressDialog progressDialog;

    public static int requestCount = 0;
    static ListView categoryList;

    /**
     * position indexes G.shownCategories: the label is read when the dialog opens, and the
     * category id sent with the ticket is read again at the moment submit is tapped.
     */
    public static void showDescriptionDialog(final int position) {
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_support_description_dialog);
        LinearLayout submit = (LinearLayout) dialog.findViewById(R.id.dialog_submit_button);

        final EditText input = (EditText) dialog.findViewById(R.id.text);


        TextView dCategory = (TextView) dialog.findViewById(R.id.d_category);
        dCategory.setText(G.shownCategories.get(position).text);


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused; the text is not trimmed, so a lone space is
                // sent. On refusal the dialog stays open for another try.
                if(input.getText().toString().length() > 0) {
                    submitSupportTicket(input.getText().toString(),G.shownCategories.get(position).id);
                    dialog.dismiss();
                }else{
                    Toast.makeText(G.currentActivity,"لطفا توضیحات مورد نظر خود را بنویسید.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }
    /**
     * Posts the saved api key, or "0" when none is stored, and on reply rebuilds both category
     * lists.
     */
    public static void loadCategories(final String parent, final Boolean noProgress) {

        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // The callback calls categoryAdapter, which onCreate assigns only after starting this
        // request, so it relies on the reply arriving after onCreate returns.
        Ion.with(G.context)
                .load(G.baseUrl+"app/user/category")
                .setBodyParameter("api",G.preferences.getString("api","0"))
                .asString(Charset.forName("UTF8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        loadingLayout.setVisibility(View.GONE);
                        System.out.println(result);
                        // A null result, a body not starting with "{", an "error": true reply and
                        // a parse failure all end on the error layout; only a well-formed reply
                        // with a non-empty category array fills the list.
                        if (result != null && result.trim().startsWith("{")) {
                            try {

                                JSONObject response = (JSONObject) new JSONTokener(result).nextValue();
                                if (!response.optBoolean("error")) {
                                    // optString gives the array's JSON text, compared literally
                                    // with "[]", so only that exact text shows the empty layout; a
                                    // missing key gives "", which fails the array parse below and
                                    // lands on the error layout.
                                    if(!response.optString("category").equals("[]")) {
                                        String categories = response.optString("category");

                                        JSONArray category_array = new JSONArray(categories);
                                        // Both lists are cleared before filling, so a reload
                                        // replaces rather than appends and resets any drill-down
                                        // to the top level. If a later getInt or getString throws,
                                        // the lists stay partly filled and the error layout shows.
                                        G.allCategories.clear();
                                        G.shownCategories.clear();
                                        for (int l = 0; l < category_array.length(); l++) {
                                            JSONObject category_object = category_array.getJSONObject(l);
                                            Category category = new Category();
                                            // Numeric fields are stored as strings, so id 7
                                            // becomes "7"; the parent check below and
                                            // showSubCategories compare them with equals.
                                            category.id = category_object.getInt("id") + "";
                                            category.parentId = category_object.getInt("parent_id") + "";
                                            category.sort = category_object.getInt("sort") + "";
                                            category.text = category_object.getString("text");
                                            category.textEn = category_object.getString("text_en");
                                            category.title = category_object.getString("title");
                                            category.titleEn = category_object.getString("title_en");


                                            G.allCategories.add(category);

                                            // Parent id "0" marks a top-level category; only these
                                            // are listed first.
                                            if (category.parentId.equals("0")) {
                                                G.shownCategories.add(category);
                                            }
                                        }
                                        // The adapter already holds G.shownCategories, so a change
                                        // notice is enough to redraw the rows.
                                        categoryAdapter.notifyDataSetChanged();
                                        categoryList.setVisibility(View.VISIBLE);
                                    }else{
                                        loadingLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    loadingLayout.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                loadingLayout.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            loadingLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    /**
     * title carries the description typed in the dialog and id the category id; the api key falls
     * back to "0" as in loadCategories.
     */
    public static void submitSupportTicket(String title,String id) {
        progressDialog = ProgressDialog.show(G.currentActivity, "ارسال اطلاعات","در حال ارسال اطلاعات \n لطفا صبر نمایید", true);
        Ion.with(G.context)
                .load(G.baseUrl+"app/user/support/new")
                .setBodyParameter("api",G.preferences.getString("api","0"))
                .setBodyParameter("id",id)
                .setBodyParameter("title",title)
                .asString(Charset.forName("UTF8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The dialog is dismissed before the reply is handled. An "error" reply or
                        // a parse failure shows that the ticket was not filed.
                        progressDialog.dismiss();
                        // Any reply that is null or not a JSON object gets the connection toast,
                        // whatever the cause.
                        if (result != null && result.trim().startsWith("{")) {
                            try {
                                JSONObject response = (JSONObject) new JSONTokener(result).nextValue();
                                if (!response.optBoolean("error")) {

                                    // On success G.currentActivity is finished first, and the
                                    // toast is then shown with it as context.
                                    G.currentActivity.finish();
                                    Toast.makeText(G.currentActivity,"با موفقیت ثبت شد.",Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(G.currentActivity,"مشکلی در ارسال اطلاعات بوجود آمده است",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Toast.makeText(G.currentActivity,"مشکلی در ارسال اطلاعات بوجود آمده است",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(G.currentActivity,"دسترسی به اینترنت موجود نمی باشد.",Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_support);

        headerText = (TextView) findViewById(R.id.header_text);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

        categoryList = (ListView) findViewById(R.id.category_list);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) findViewById(R.id.connection_error);

        // loadCategories toggles emptyLayout and loadingLayout at once, so those views must be
        // found before this call, as they are above.
        loadCategories("0",false);

        LinearLayout closeButton = (LinearLayout) findViewById(R.id.close_button);
        LinearLayout moshkelfaniButton = (LinearLayout) findViewById(R.id.moshkelfani);
        LinearLayout encarButton = (LinearLayout) findViewById(R.id.encar);
        LinearLayout hamkarButton = (LinearLayout) findViewById(R.id.hamkar);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        moshkelfaniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the three buttons only opens the dialer with a fixed number; the user
                // still places the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02100000000"));
                startActivity(callIntent);
            }
        });
        encarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02100000001"));
                startActivity(callIntent);
            }
        });
        hamkarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02100000002"));
                startActivity(callIntent);
            }
        });
        // A tap on the error layout hides it and repeats the same load, which shows the loading
        // layout again.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.GONE);
                loadCategories("0",false);
            }
        });



        categoryAdapter = new TitleRowAdapter(G.shownCategories);
        categoryList.setAdapter(categoryAdapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row with children replaces the list contents and gets a fresh adapter over the
                // same G.shownCategories; a row without children opens the description dialog for
                // that row.
                if(showSubCategories(i)){
                    categoryAdapter = new TitleRowAdapter(G.shownCategories);
                    categoryList.setAdapter(categoryAdapter);
                }else{
                    showDescriptionDialog(i);
                }
            }
        });
    }

    public int indexOfCategory(String id) {
        for (int i = 0; i < G.allCategories.size(); i++) {
            if (G.allCategories.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gathers every category whose parentId equals the tapped row's id into G.subCategories;
     * tapping id "3" collects all rows with parent "3". If there are any, they replace
     * G.shownCategories and true is returned; otherwise the shown list is left as is and false
     * tells the caller the row is a leaf.
     */
    public boolean showSubCategories(int position) {
        G.subCategories.clear();

        boolean enter_category = false;

        for (int i = 0; i < G.allCategories.size(); i++) {
            if (G.shownCategories.get(position).id.equals(G.allCategories.get(i).parentId)) {
                G.subCategories.add(G.allCategories.get(i));
            }
        }

        if(G.subCategories.size() > 0) {
            // The clear comes after the loop because the loop reads the tapped row from
            // G.shownCategories on every pass.
            G.shownCategories.clear();
            G.shownCategories.addAll(G.subCategories);
            enter_category = true;
        }

        return enter_category;
    }

}
