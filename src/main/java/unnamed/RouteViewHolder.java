package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the row's views so binding needs no lookups.
 */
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

		// Any id missing from the inflated layout leaves its field null.
		nameView = (TextView) view.findViewById(2131624095);
		// Same view id that TransactionAdapter uses for its balance view.
		priceView = (TextView) view.findViewById(2131624176);
		dateView = (TextView) view.findViewById(2131624317);
		typeView = (TextView) view.findViewById(2131624314);
		countView = (TextView) view.findViewById(2131624315);
		codeView = (TextView) view.findViewById(2131624119);
		stateView = (TextView) view.findViewById(2131624190);
		addressView = (TextView) view.findViewById(2131624091);
		phoneView = (TextView) view.findViewById(2131624207);
		emailView = (TextView) view.findViewById(2131624205);
		cityView = (TextView) view.findViewById(2131624206);
		postalView = (TextView) view.findViewById(2131624204);

		// Logo image and the four section layouts come from the same row view.
		logoView = (ImageView) view.findViewById(2131624112);

		headerLayout = (LinearLayout) view.findViewById(2131624312);
		footerLayout = (LinearLayout) view.findViewById(2131624318);
		bodyLayout = (LinearLayout) view.findViewById(2131624316);

		actionLayout = (LinearLayout) view.findViewById(2131624109);
	}

}
