/*
 * Lists each Category's title, one row at a time, in a title_row view, keeping a holder in each
 * view's tag for reuse. showInputDialog shows a titleless text-input dialog on G.currentActivity.
 * Tapping its dismiss area with text entered saves the text to G.inputText and closes it; with the
 * field empty, a toast asks the user to fill it.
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
 * Adapter that shows the title of each Category, one per row.
 */
public class TitleRowAdapter extends ArrayAdapter<Category> {

	public TitleRowAdapter(ArrayList<Category> objects) {
		super(G.context, R.layout.title_row, objects);
	}

	/**
	 * Groups digits in threes from the right with an Arabic comma by recursing on the leading
	 * part. "1234" becomes "1،234", and any string under four characters comes back as is.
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
                // Empty input keeps the dialog showing, so G.inputText never receives an empty
                // string here.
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

		TitleRowViewHolder viewHolder;

		// Inflation happens only without a recycled view. Storing the holder in the tag saves
		// looking the title up again later.
		if (convertView == null) {
			convertView = G.inflater.inflate(R.layout.title_row, parent, false);
			viewHolder = new TitleRowViewHolder(convertView);
			convertView.setTag(viewHolder);
			notifyDataSetChanged();
		} else {
			// The cast relies on every reused view having been inflated and tagged by this method.
			viewHolder = (TitleRowViewHolder) convertView.getTag();
		}

		viewHolder.bind(this, item, position);

		return convertView;
	}

	static class TitleRowViewHolder {

		public TextView titleView;

		public TitleRowViewHolder(View view) {
			this.titleView = (TextView) view.findViewById(R.id.title);
		}

		public void bind(final ArrayAdapter<Category> adapter, Category category, int position) {
			// Fills just the title text from the category.
			this.titleView.setText(category.title);
		}

	}

}
