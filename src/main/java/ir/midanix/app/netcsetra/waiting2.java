/*
 * Waits for a driver to accept the user's trip request, which is sent over the shared socket
 * session. onCreate sends RequestTripUser at once and shows an animated loading page. Replies
 * arrive as comma-separated local broadcasts and are handled only while the screen is resumed. An
 * accept reply opens DriverInfo with the driver details and closes this screen. A refusal, or no
 * driver nearby, stops the animation and shows a message; retry then sends the request again.
 * Cancel just closes the screen, while completing the slide sends RejectRequestUser before
 * closing.
 */
package ir.midanix.app.netcsetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class waiting2 extends BaseActivity {

    static TextView statusText;
    static WebView loadingWebView;
    static ImageView statusIcon;
    static LinearLayout actionsLayout,retryLayout,cancelLayout;
    static Animation animation;


    static SlideView slideView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting);
        // The request goes out as soon as the screen is created, and socketReceiver handles its
        // answer.
        SocketService.session.send("RequestTripUser");
        statusText=(TextView) findViewById(R.id.textwait);
        loadingWebView=(WebView) findViewById(R.id.loadingwebview);
        statusIcon=(ImageView) findViewById(R.id.statusimgview);
        actionsLayout=(LinearLayout) findViewById(R.id.actions);
        retryLayout=(LinearLayout) findViewById(R.id.errorlinearlayout);
        cancelLayout=(LinearLayout) findViewById(R.id.cancel);



        // The transparent background lets the layout show behind the loading page loaded from the
        // app's assets.
        loadingWebView.setBackgroundColor(Color.TRANSPARENT);
        loadingWebView.loadUrl("file:///android_asset/html/loading.html");

        slideView = (SlideView) findViewById(R.id.slideView);


        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without sending anything over the socket, unlike the slide action.
                finish();
            }
        });

        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends the request and restores the waiting state that a refusal reply hid.
                SocketService.session.send("RequestTripUser");
                slideView.setVisibility(View.VISIBLE);
                loadingWebView.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusText.setText("لطفا منتظر بمانید ...");

            }
        });


        slideView.setOnSlideCompleteListener(new SlideView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideView slideView) {
                // Vibrates for 100 ms as feedback and disables the slider before the rejection is
                // sent.
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(100);
                slideView.setEnabled(false);
                SocketService.session.send("RejectRequestUser");
               finish();

            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // Registered on resume and removed on pause, so socket messages that arrive while another
        // screen is in front are not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(socketReceiver, new IntentFilter("SocketService"));

    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socketReceiver);
        super.onPause();
    }

    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("SocketMSG");
            // For example, RequestTripUser,DriverNotExist splits into two fields and takes the
            // last branch. A message whose first field differs, or that has no second field, is
            // ignored.
            String[] data = message.split(",");
            System.out.println(message);
            if (data[0].equals("RequestTripUser") && data.length > 1){
                if (data[1].equals("YesDriverAccept") && data.length >= 8){
                    // An accept reply with fewer than 8 fields is ignored.
                    // Fields 2 to 5 are name, price, picture URL and plaque, and fields 6 and 7
                    // are joined with a space for the car text.
                    Intent driverInfowait = new Intent(waiting2.this, DriverInfo.class);
                    // The id extra is fixed at 1000 rather than taken from the message.
                    driverInfowait.putExtra("id","1000");
                    driverInfowait.putExtra("drivername",data[2]);
                    driverInfowait.putExtra("price",data[3]);
                    driverInfowait.putExtra("urlPicdriver",data[4]);
                    driverInfowait.putExtra("plaque",data[5]);
                    // For example, fields Pride and White give the car text "Pride White".
                    driverInfowait.putExtra("car",data[6]+" "+data[7]);


                    startActivity(driverInfowait);
                    // Slides the driver screen in from the right and finishes this one, so Back
                    // does not return to waiting.
                    overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left);
                    waiting2.this.finish();
                }else if (data[1].equals("DriverNotAccept")){
                    // Hides the slider and animation and shows the status icon. The retry handler
                    // reverses these steps.
                    slideView.setVisibility(View.GONE);
                    loadingWebView.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusText.setText("درخواست سفر شما توسط هیچ کدام از راننده های اطراف پذیرفته نشد ، لطفا مجددا امتحان کنید .");
                }else if (data[1].equals("DriverNotExist")){
                    slideView.setVisibility(View.GONE);
                    loadingWebView.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusText.setText("اطراف شما راننده ای پیدا نشد . لطفا مجددا امتحان کنید و یا به صفحه نخست بازگردید.");
                }

            }
        }
    };
}
