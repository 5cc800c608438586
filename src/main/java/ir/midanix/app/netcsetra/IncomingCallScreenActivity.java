package ir.midanix.app.netcsetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * An incoming call (extra SinchService.EXTRA_CALL_ID): answer moves it to CallScreenActivity,
 * hang up or the caller hanging up finishes this screen.
 */
public class IncomingCallScreenActivity extends CallScreenActivity {
    @Override
    protected int layout() {
        return R.layout.activity_incoming_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    }
}
