/*
 * Shows one call, picked by the id in the intent, and follows it until it ends. onCreate only
 * wires the views and the hang-up button. The call is fetched in onSinchConnected, which also
 * registers this activity as the call's listener. From then on, establishment updates the state
 * text and the end of the call closes the screen. A subclass swaps the layout through layout().
 */
package ir.midanix.app.netcsetra;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;

/**
 * A placed or answered call (extra "CALL_ID"): the remote user, the call's state and hang up.
 * Finishes when the call ends.
 */
public class CallScreenActivity extends BaseActivity implements CallListener {
    /**
     * Null until onSinchConnected finds the call. Protected so the incoming-call subclass can
     * answer it.
     */
    protected Call call;
    private TextView remoteUserText, callStateText;

    /** The screen's layout: the incoming call's has an answer button too. */
    protected int layout() {
        return R.layout.activity_call_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        remoteUserText = (TextView) findViewById(R.id.remoteUser);
        callStateText = (TextView) findViewById(R.id.callState);
        findViewById(R.id.hangupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can be pressed before the call has been looked up, so with a null
                // call it only closes the screen.
                if (call != null) {
                    call.hangup();
                }
                finish();
            }
        });
    }

    @Override
    protected void onSinchConnected() {
        call = getSinchService().getCall(getIntent().getStringExtra(SinchService.EXTRA_CALL_ID));
        if (call == null || call.getState() == CallState.ENDED) {
            finish();
            return;
        }
        call.addCallListener(this);
        remoteUserText.setText(call.getRemoteUserId());
        callStateText.setText(call.getState().toString());
    }

    @Override
    public void onCallEstablished(Call call) {
        callStateText.setText(call.getState().toString());
    }

    @Override
    public void onCallEnded(Call call) {
        finish();
    }
}
