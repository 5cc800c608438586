/*
 * Holds references to a route row's text fields, its logo image and its header, footer, body and
 * action layouts. They are found in the constructor, so a RecyclerView adapter can fill the row on
 * each bind without searching the view tree.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.midanix.app.netcsetra.R;

public class RouteViewHolder extends RecyclerView.ViewHolder {

	public TextView nameView;
	public TextView priceView;
	public TextView dateView;
	public TextView durationView;
	public TextView typeView;
	public TextView countView;
	public TextView codeView;
	public TextView summaryView;
	public TextView stateView;
	public TextView addressView;
	public TextView phoneView;
	public TextView emailView;
	public TextView cityView;
	public TextView postalView;

	public ImageView logoView;

	public LinearLayout headerLayout;
	public LinearLayout footerLayout;
	public LinearLayout bodyLayout;
	public LinearLayout actionLayout;



	public RouteViewHolder(View view) {
		super(view);

		// Each view is found by its row id in the passed view. findViewById returns null when the
		// layout has no such id, so binding code must allow for layouts that leave some of these
		// out.
		nameView = (TextView) view.findViewById(R.id.row_name);
		priceView = (TextView) view.findViewById(R.id.row_price);
		dateView = (TextView) view.findViewById(R.id.row_date);
		typeView = (TextView) view.findViewById(R.id.row_type);
		countView = (TextView) view.findViewById(R.id.row_count);
		codeView = (TextView) view.findViewById(R.id.row_code);
		stateView = (TextView) view.findViewById(R.id.row_state);
		addressView = (TextView) view.findViewById(R.id.row_address);
		phoneView = (TextView) view.findViewById(R.id.row_phone);
		emailView = (TextView) view.findViewById(R.id.row_email);
		cityView = (TextView) view.findViewById(R.id.row_city);
		postalView = (TextView) view.findViewById(R.id.row_postal);

		// The logo image is looked up the same way as the text fields.
		logoView = (ImageView) view.findViewById(R.id.row_logo);

		// The header, footer and body sections are held as layouts, so the binder can show, hide
		// or fill whole parts of the row.
		headerLayout = (LinearLayout) view.findViewById(R.id.row_header);
		footerLayout = (LinearLayout) view.findViewById(R.id.row_footer);
		bodyLayout = (LinearLayout) view.findViewById(R.id.row_body);

		// The action section is kept separate from the other three layouts.
		actionLayout = (LinearLayout) view.findViewById(R.id.row_action);
	}

}
