/*
 * Asks the server for a trip price over the socket and shows it. onCreate sends a LoadPriceUser
 * request built from the origin and destination in G and blinks priceText while it waits.
 * socketReceiver, registered only while the screen is resumed, handles the reply. A YesPrice reply
 * fills the price, info and detail views and reveals priceLayout, and a tap on that panel opens
 * waiting2.
 */
package ir.midanix.app.netcsetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Price extends BaseActivity {
    TextView originText, destinationText, priceText, infoText, detailText;
    LinearLayout priceLayout;
    /**
     * Static, so the id from the last YesPrice reply outlives this activity.
     */
    static
    String priceId;
    static
    Animation blinkAnimation;
    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String message = intent.getStringExtra("SocketMSG");
            // Reply fields are the command, then YesPrice or NoPrice, then price id, info, price
            // and detail. A YesPrice reply with fewer than six fields is ignored.
            final String[] data = message.split(",");
            System.out.println(message);
            // Any LoadPriceUser reply stops the blinking, NoPrice included, but only a full
            // YesPrice reply reveals the panel. Other commands are ignored.
            if (data[0].equals("LoadPriceUser")) {
                priceText.clearAnimation();
                // For "LoadPriceUser,YesPrice,17,Fast,50000,Note", priceId is "17", infoText gets
                // "Fast", priceText gets "50000" and detailText gets "Note". split drops trailing
                // empty fields, so an empty detail leaves five fields and the reply is ignored.
                if(data.length >= 6 && !data[1].equals("NoPrice") && data[1].equals("YesPrice"))
                {
                    priceLayout.setVisibility(View.VISIBLE);
                    priceId=data[2];
                    priceText.setText(data[4]);
                    infoText.setText(data[3]);
                    detailText.setText(data[5]);
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_list);
        // Fields are comma-joined in this order, so a comma in an address goes as the Persian
        // comma and the field count stays.
        SocketService.session.send("LoadPriceUser,"+G.originLat+","+G.originLng+","+G.destinationLat+","+G.destinationLng+","+ G.originAddress.replace(',', '،') +","+G.destinationAddress.replace(',', '،'));
        priceText=(TextView) findViewById(R.id.priceText);
        originText = (TextView) findViewById(R.id.originText);
        destinationText = (TextView) findViewById(R.id.destinationText);
        detailText = (TextView) findViewById(R.id.detailText);
        infoText = (TextView) findViewById(R.id.infoText);
        priceLayout=(LinearLayout)findViewById(R.id.priceLayout);
        originText.setText(G.originAddress);
        destinationText.setText(G.destinationAddress);
        // Uses MainActivity's static blinkAnimation, so that animation has to be loaded before
        // this screen opens.
        priceText.startAnimation(MainActivity.blinkAnimation);
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens waiting2 with a fade and finishes, so back does not return here.
                Intent intent = new Intent(Price.this, waiting2.class);
                Price.this.startActivity(intent);
                Price.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                Price.this.finish();

            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Listens only from onResume to onPause, so a reply broadcast while the screen is paused
        // is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(socketReceiver,
                new IntentFilter("SocketService"));
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socketReceiver);
        super.onPause();
    }
}
