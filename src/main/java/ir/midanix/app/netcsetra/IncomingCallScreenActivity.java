package ir.midanix.app.netcsetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;

/**
 * An incoming call (extra SinchService.EXTRA_CALL_ID): answer moves it to CallScreenActivity,
 * hang up or the caller hanging up finishes this screen.
 */
public class IncomingCallScreenActivity extends BaseActivity implements CallListener {
    private Call call;
    private TextView remoteUserText, callStateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        remoteUserText = (TextView) findViewById(R.id.remoteUser);
        callStateText = (TextView) findViewById(R.id.callState);
        findViewById(R.id.answerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (call == null) {
                    return;
                }
                call.answer();
                Intent intent = new Intent(IncomingCallScreenActivity.this, CallScreenActivity.class);
                intent.putExtra(SinchService.EXTRA_CALL_ID, call.getCallId());
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.hangupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (call != null) {
                    call.hangup();
                }
                finish();
            }
        });
    }

    @Override
    protected void onSinchConnected() {
        call = getSinchService().getCall2(getIntent().getStringExtra(SinchService.EXTRA_CALL_ID));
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
