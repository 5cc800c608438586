/*
 * Shows transaction rows with amount, balance, time, a status label and the order id. The amount
 * is colored by status. Views are reused through a holder stored in each view's tag.
 * showAccountDialog opens the same kind of titleless input dialog as the title adapters. It saves
 * non-empty text to G.inputText and closes the dialog, or shows a toast when the field is empty.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.midanix.app.netcsetra.G;
import ir.midanix.app.netcsetra.R;

import java.util.ArrayList;

public class TransactionAdapter extends ArrayAdapter<TransactionItem> {

	public TransactionAdapter(ArrayList<TransactionItem> objects) {
		super(G.context, R.layout.transaction_row, objects);

	}

	/**
	 * Recursively places an Arabic comma before each trailing group of three characters. "1500000"
	 * becomes "1،500،000", and "999" is returned unchanged.
	 */
	private static String formatAmount(String str) {
		return str.length() >= 4 ? formatAmount(str.substring(0, str.length() - 3))
				+ "\u060C" + str.substring(str.length() - 3, str.length())
				: str;
	}

    public static void showAccountDialog(){
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input);

        LinearLayout dismiss = (LinearLayout) dialog.findViewById(R.id.input_dismiss);
        final EditText input = (EditText) dialog.findViewById(R.id.input_text);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text closes the dialog; otherwise it stays open behind a toast
                // asking to fill the field.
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
		TransactionItem item = getItem(position);

		TransactionViewHolder viewHolder;

		// A new row is inflated from transaction_row only when nothing can be recycled, and its
		// holder is kept in the tag.
		if (convertView == null) {
			convertView = G.inflater.inflate(R.layout.transaction_row, parent,
					false);
			viewHolder = new TransactionViewHolder(convertView);
			convertView.setTag(viewHolder);
			notifyDataSetChanged();
		} else {
			// Recycled rows reuse the holder found in their tag.
			viewHolder = (TransactionViewHolder) convertView.getTag();
		}

		viewHolder.bind(this, item, position);

		return convertView;
	}

	static class TransactionViewHolder {

		public TextView dateView;
		public TextView titleView;
		public TextView statusView;
		public TextView amountView;
		public TextView balanceView;

		public TransactionViewHolder(View view) {
			// The amount lives in the view with id row_price; the other four views use transaction
			// ids.
			this.amountView = (TextView) view
					.findViewById(R.id.row_price);
			this.balanceView = (TextView) view
					.findViewById(R.id.transaction_credit);
			this.dateView = (TextView) view
					.findViewById(R.id.transaction_date);
			this.statusView = (TextView) view
					.findViewById(R.id.transaction_status);
			this.titleView = (TextView) view
					.findViewById(R.id.transaction_title);
		}

		public void bind(final ArrayAdapter<TransactionItem> adapter,
				TransactionItem transactionItem, int position) {
            // Total and balance are shown as given, followed by the toman unit word, without digit
            // grouping.
            this.amountView.setText(transactionItem.total + " تومان");

            this.balanceView.setText(transactionItem.balance + " تومان");

			this.dateView.setText(transactionItem.time);

			// Status "1" marks an account charge, shown with a green amount and a matching label.
			// Any other value is labelled as a payment in red. A null status throws here.
			if (transactionItem.status.equals("1")) {
				this.amountView.setTextColor(Color.parseColor("#689f38"));
				this.statusView.setText("شارژ حساب");
			} else {
				this.statusView.setText("پرداخت");
				this.amountView.setTextColor(Color.parseColor("#b71c1c"));
			}

			// The title line shows the order id.
			this.titleView.setText(transactionItem.orderId);
		}

	}

}
