/*
 * Sets the map layout as its content view. The map, markers, panels and mode counters are static,
 * so every instance shares one copy of each. defaultCenter is a fixed coordinate pair, and
 * elapsedSeconds starts at 0.
 */
package ir.midanix.app.netcsetra;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapsActivity extends BaseActivity {

    static
    GoogleMap map;
    static
    LatLng defaultCenter = new LatLng(35.757541, 51.409833);
    static
    TextView headerText, timerText,priceText;
    static
    LinearLayout firstPanel, secondPanel, thirdPanel, fourthPanel,fifthPanel, sixthPanel;
    static
    Marker originMarker, destinationMarker;
    static
    int modeOne = 0, modeTwo = 0, modeThree = 0;

    int  elapsedSeconds = 0;
    CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
    }

}
