/*
 * Shows each Category's title in a title_row view, reusing recycled views through a holder kept in
 * the view's tag. showInputDialog opens a titleless input dialog on G.currentActivity. Its dismiss
 * area stores non-empty text in G.inputText and closes the dialog; if the field is empty, it shows
 * a toast instead.
 */
package unnamed;

import android.app.Dialog;
import ir.midanix.app.netcsetra.R;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.midanix.app.netcsetra.G;

import java.util.ArrayList;

/**
 * Adapter that shows each Category's title, with the same row layout as the row adapter.
 */
public class TitleGridAdapter extends ArrayAdapter<Category> {

	public TitleGridAdapter(ArrayList<Category> objects) {
		super(G.context, R.layout.title_row, objects);

	}

	/**
	 * Inserts an Arabic comma before every group of three digits from the right, by recursing on
	 * all but the last three characters. "12345678" becomes "12" + "،345" + "،678". Strings
	 * shorter than four characters return unchanged.
	 */
	private static String formatThousands(String str) {
		return str.length() >= 4 ? formatThousands(str.substring(0, str.length() - 3)) + "\u060C" + str.substring(str.length() - 3, str.length()) : str;
	}
    public static void showInputDialog(){
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input);

        LinearLayout dismiss = (LinearLayout) dialog.findViewById(R.id.input_dismiss);
        final EditText input = (EditText) dialog.findViewById(R.id.input_text);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank field leaves the dialog open, so G.inputText is only ever set to
                // non-empty text.
                if (!input.getText().toString().equals("")) {
                    G.inputText=input.getText().toString();
                    dialog.dismiss();}
                else{
                    Toast.makeText(G.currentActivity,"لطفا فیلد ها را پر کنید",Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Category item = getItem(position);

		TitleGridViewHolder viewHolder;

		// A view is inflated only when no recycled one is given. The holder goes into its tag so
		// later reuse skips findViewById.
		if (convertView == null) {
			convertView = G.inflater.inflate(R.layout.title_row, parent, false);
			viewHolder = new TitleGridViewHolder(convertView);
			convertView.setTag(viewHolder);
			notifyDataSetChanged();
		} else {
			// A recycled view already carries the holder set when it was inflated.
			viewHolder = (TitleGridViewHolder) convertView.getTag();
		}

		viewHolder.bind(this, item, position);

		return convertView;
	}

	static class TitleGridViewHolder {

		public TextView titleView;

		public TitleGridViewHolder(View view) {
			this.titleView = (TextView) view.findViewById(R.id.title);
		}

		public void bind(final ArrayAdapter<Category> adapter, Category category, int position) {
			// Only the category's title text is set.
			this.titleView.setText(category.title);
		}

	}

}
