package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Title and left and right icon views, looked up once per item view.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public ImageView leftIconView;
	public ImageView rightIconView;

	public ItemViewHolder(View view) {
		super(view);

		titleView = (TextView) view.findViewById(2131624302);
		leftIconView = (ImageView) view
				.findViewById(2131624301);
		rightIconView = (ImageView) view
				.findViewById(2131624303);
	}

}
