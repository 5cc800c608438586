/*
 * Feeds a RecyclerView from a list of RequestItem entries. onCreateViewHolder inflates one row
 * layout into a RouteViewHolder, and onBindViewHolder fills it with texts, an image loaded from a
 * URL and a reordered plack value. showCancelDialog stands apart from binding: it asks for
 * confirmation, posts a cancel request for an id with Ion, and then either reopens LoadList or
 * shows a failure toast. The list is kept by reference, so changes to it appear once the adapter
 * is notified.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import ir.midanix.app.netcsetra.G;
import ir.midanix.app.netcsetra.LoadList;
import ir.midanix.app.netcsetra.R;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestAdapter extends RecyclerView.Adapter {


	
	//_  Reference _________________
	private ArrayList<RequestItem> items;
	static int defaultCode = 0;
	static String statusCancelled = "3";
	static String statusPending = "1";

	
	//_  Constructor _________________
	public RequestAdapter(ArrayList<RequestItem> items) {
		super();
		this.items = items;
	}
	
	
	//_  Inflate layout _________________
    public RouteViewHolder createHolder (ViewGroup viewGroup, int i) {
		// attachToRoot is false: RecyclerView attaches the row itself, while viewGroup still
		// supplies the layout params.
		View itemView = G.inflater.inflate(R.layout.request_row, viewGroup, false);
		return new RouteViewHolder(itemView);
    }

	
	//_ CANCEL REQUEST _________________
	public void showCancelDialog(final String requestId) {
		// Builds a dialog without a title from dialog_cancel_request. Only the confirm and dismiss
		// areas get listeners.
		final Dialog dialog = new Dialog(G.currentActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_cancel_request);
		final LinearLayout confirmLayout = (LinearLayout) dialog.findViewById(R.id.approveLayout);
		final LinearLayout dismissLayout = (LinearLayout) dialog.findViewById(R.id.cancelRequst);
		final LinearLayout loadingLayout = (LinearLayout) dialog.findViewById(R.id.loadingLayout);
		LinearLayout parentLayout = (LinearLayout) dialog.findViewById(R.id.parentLayout);
		
		
		
		confirmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The loading area stays visible while the request runs. The dialog closes when
				// the callback arrives, whatever the outcome.
				loadingLayout.setVisibility(LinearLayout.VISIBLE);
				Builders.Any.B x = Ion.with(G.context).load(G.baseUrl+"web/user/cancel/request");
				// The api value comes from G.preferences and is empty if it was never stored. It
				// is sent with requestId as multipart fields, and the reply is read as UTF-8 text.
				x.setMultipartParameter("api", G.preferences.getString("api", ""))
						.setMultipartParameter("request_id", requestId)
						.asString(Charset.forName("UTF8"))
						.setCallback(new FutureCallback<String>() {
							@Override
							public void onCompleted(Exception e, String result1) {

								dialog.cancel();
								System.out.println(result1);
								// A failed call leaves result1 null, and a reply that is not a
								// JSON object fails the "{" test. Both end in the failure toast.
								if (result1 != null && result1.trim().startsWith("{")){
									try {
										JSONObject res1 = (JSONObject) new JSONTokener(result1).nextValue();
										// optBoolean gives false when "error" is absent, so {}
										// counts as success; only {"error":true} or a parse error
										// fails. On success the current activity finishes and
										// LoadList starts.
										if (!res1.optBoolean("error")){
											Toast.makeText(G.currentActivity,"درخواست لغو شد",Toast.LENGTH_SHORT).show();
											G.currentActivity.finish();
											G.currentActivity.startActivity(new Intent(G.currentActivity, LoadList.class));
										}else{
											Toast.makeText(G.currentActivity,"ناموفق مجددا تست کنید",Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
										Toast.makeText(G.currentActivity,"ناموفق مجددا تست کنید",Toast.LENGTH_SHORT).show();
									}
								}else {
									Toast.makeText(G.currentActivity,"ناموفق مجددا تست کنید",Toast.LENGTH_SHORT).show();
								}

							}
						});
			}
		});
		
		
		dismissLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});


		dialog.create();
		dialog.show();
	}
	
	//_  Bind item to viewholder _________________
     public void bindHolder (final RouteViewHolder holder, int position) {

		holder.phoneView.setText(items.get(position).name);
		holder.dateView.setText("تاریخ : "+items.get(position).timeCreate);
		holder.priceView.setText(items.get(position).cost+" تومان ");
		// Payment types other than "1" and "2" show no pay type, as a fresh row does.
		if (items.get(position).pay.equals("1")){
			holder.nameView.setText("نوع پرداخت : نقدی ");
		}else if (items.get(position).pay.equals("2")){
			holder.nameView.setText("نوع پرداخت : کیف پول");
		}else {
			holder.nameView.setText("");
		}

		 final String path = items.get(position).path;
		 holder.logoView.setTag(path); // the row's image, until the holder is bound again
		 Builders.Any.B x = Ion.with(G.context).load(path);

		 // The tag test in the callback compares references, so only the path object set by this
		 // binding matches.
		 x.withBitmap().asBitmap()
				 .setCallback(new FutureCallback<Bitmap>() {
					 @Override
					 public void onCompleted(Exception e, Bitmap result) {
						 // result is null when the load fails, and that clears the logo. A load
						 // for an earlier binding of this recycled holder is dropped.
						 if (holder.logoView.getTag() == path)
							 holder.logoView.setImageBitmap(result);
					 }
				 });



		 // Dotted value: first three parts shown reversed, fourth part shown separately
		 String[] plateParts=items.get(position).plack.split("\\.");
		 // Example: "12.A.345.67" shows "345A12" in emailView and "67" in cityView. With fewer
		 // than four parts, plateParts[3] throws before any text is set, so the whole plate is shown and
		 // cityView keeps its previous text.
		 try {
			 String temp = plateParts[3];
			 StringBuilder builder = new StringBuilder();
			 builder.append(plateParts[2]);
			 builder.append(plateParts[1]);
			 builder.append(plateParts[0]);
			 String result = builder.toString();
			 holder.emailView.setText(result);
			 holder.cityView.setText(temp);

		 }
		 catch (Exception ex)
		 {
			 holder.emailView.setText(items.get(position).plack);
		 }

		 holder.typeView.setText(items.get(position).car);
		 holder.countView.setText(items.get(position).color);
		 // A null address empties addressView and hides bodyLayout, whatever the holder showed.
		 if (!(items.get(position).origin==null)) {
			 holder.addressView.setText(items.get(position).origin);
			 holder.bodyLayout.setVisibility(LinearLayout.VISIBLE);
		 } else {
			 holder.addressView.setText("");
			 holder.bodyLayout.setVisibility(LinearLayout.GONE);
		 }
		 holder.postalView.setText(items.get(position).destination);


		 // Visibility and color are set on every bind, so every recycled holder shows the same
		 // header.
		 holder.headerLayout.setVisibility(LinearLayout.VISIBLE);
		 holder.headerLayout.setBackgroundColor(Color.parseColor("#689f38"));

    }
    
    
    //_  Get item count _________________
    @Override
    public int getItemCount() {
        // The size is read live from the shared list at each call.
        return items.size();
    }
 
    
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		// The cast holds because onCreateViewHolder returns createHolder's RouteViewHolder for
		// every view type.
		bindHolder((RouteViewHolder) viewHolder, i);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Every view type gets the same request_row layout.
		return createHolder(viewGroup, i);
	}
	
	
}
