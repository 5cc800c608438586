/*
 * Holds a list row's title text and its left and right icons. They are looked up once when the
 * holder is built, so binding code can set them without searching the view again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.midanix.app.netcsetra.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public ImageView leftIconView;
	public ImageView rightIconView;

	public ItemViewHolder(View view) {
		super(view);

		titleView = (TextView) view.findViewById(R.id.item_title);
		leftIconView = (ImageView) view
				.findViewById(R.id.item_left_icon);
		rightIconView = (ImageView) view
				.findViewById(R.id.item_right_icon);
	}

}
