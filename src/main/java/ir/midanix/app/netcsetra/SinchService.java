/*
 * Hosts one Sinch client for voice calls behind a bound-service binder. Callers bind, optionally
 * register a ClientCallback, call startClient with a user name, and then place or look up calls.
 * The fields client, userId and clientCallback are shared by the binder and both listeners; a null
 * client means not started, or already terminated. ClientStateListener passes client start and
 * failure to the callback, and IncomingCallListener opens IncomingCallScreenActivity for each
 * incoming call.
 */
package ir.midanix.app.netcsetra;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;

public class SinchService extends Service {
    /**
     * Extra key under which the incoming call id is put on the launch intent.
     */
    public static final String EXTRA_CALL_ID = "CALL_ID";
    private static final String applicationKey = "YOUR_SINCH_APPLICATION_KEY";
    private static final String applicationSecret = "YOUR_SINCH_APPLICATION_SECRET";
    private static final String environmentHost = "sandbox.sinch.com";
    static final String TAG = SinchService.class.getSimpleName();
    private SinchClient client;
    private String userId;

    /**
     * One binder instance is returned for every bind, so all bound callers share the same client
     * and callback.
     */
    private SinchBinder binder = new SinchBinder();
    private ClientCallback clientCallback;

    /**
     * Nulling the field lets a later startClient build a fresh client.
     */
    private void stopClient() {
        if (client != null) {
            client.terminate();
            client = null;
        }
    }

    /**
     * Does nothing when a client exists, so a second call with another user name keeps the old
     * client and userId. All setup and listeners are attached before start().
     */
    private void startClient(String userName) {
        if (client == null) {
            this.userId = userName;
            client = Sinch.getSinchClientBuilder().context(getApplicationContext()).userId(userName)
                    .applicationKey(applicationKey)
                    .applicationSecret(applicationSecret)
                    .environmentHost(environmentHost).build();
            client.setSupportCalling(true);
            client.startListeningOnActiveConnection();
            client.addSinchClientListener(new ClientStateListener());
            client.getCallClient().setRespectNativeCalls(false);
            client.getCallClient().addCallClientListener(new IncomingCallListener());
            // Start completes asynchronously; the outcome arrives through ClientStateListener,
            // either onClientStarted or onClientFailed.
            client.start();
        }
    }

    /**
     * False while a client exists but is still starting.
     */
    private boolean isStarted() {
        return client != null && client.isStarted();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (client != null) { // started or still starting
            client.terminate();
        }
        super.onDestroy();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service context
     * rather than from an activity.
     */
    class IncomingCallListener implements CallClientListener {
        private IncomingCallListener() {
        }

        @Override
        public void onIncomingCall(CallClient callClient, Call call) {
            Log.d(TAG, "Incoming call");
            Intent intent = new Intent(SinchService.this, IncomingCallScreenActivity.class);
            intent.putExtra(EXTRA_CALL_ID, call.getCallId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    class ClientStateListener implements SinchClientListener {
        private ClientStateListener() {
        }

        @Override
        public void onClientFailed(SinchClient client, SinchError sinchError) {
            if (clientCallback != null) {
                clientCallback.onFailed(sinchError);
            }
            SinchService.this.client.terminate();
            SinchService.this.client = null;
        }

        @Override
        public void onClientStarted(SinchClient client) {
            Log.d(TAG, "SinchClient started");
            if (clientCallback != null) {
                clientCallback.onStarted();
            }
        }

        @Override
        public void onClientStopped(SinchClient client) {
            Log.d(TAG, "SinchClient stopped");
        }

        @Override
        public void onLogMessage(int level, String area, String message) {
            // Maps Sinch log levels onto matching android Log calls; any other level is dropped.
            switch (level) {
                case Log.DEBUG:
                    Log.d(area, message);
                    break;
                case Log.ERROR:
                    Log.e(area, message);
                    break;
                case Log.INFO:
                    Log.i(area, message);
                    break;
                case Log.VERBOSE:
                    Log.v(area, message);
                    break;
                case Log.WARN:
                    Log.w(area, message);
                    break;
            }
        }

        @Override
        public void onRegistrationCredentialsRequired(SinchClient client,
                                                      ClientRegistration clientRegistration) {
        }
    }

    /**
     * Only one callback is held at a time.
     */
    public interface ClientCallback {
        void onStarted();

        void onFailed(SinchError error);
    }


    public class SinchBinder extends Binder {
        public Call callPhoneNumber(String phoneNumber) {
            return client.getCallClient().callPhoneNumber(phoneNumber);
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Replaces any earlier callback; passing null stops notifications.
         */
        public void setClientCallback(ClientCallback cb) {
            clientCallback = cb;
        }

        /**
         * Returns null when no client exists. callPhoneNumber and getCall use the client directly,
         * so they need startClient to have run first.
         */
        public Call callUser(String userName) {
            if (client == null) {
                return null;
            }

            return client.getCallClient().callUser(userName);
        }

        public boolean isClientStarted() {
            return isStarted();
        }

        public void stopClient() {
            SinchService.this.stopClient();
        }

        public void startClient(String userName) {
            SinchService.this.startClient(userName);
        }

        public Call getCall(String callId) {
            return client.getCallClient().getCall(callId);
        }
    }
}
