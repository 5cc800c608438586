/*
 * Base for screens that bind SinchService: each instance binds in onCreate and unbinds in
 * onDestroy, keeps the binder once connected and exposes it through getSinchService. Every resume
 * also records the screen as G.currentActivity, so static helpers elsewhere can find the
 * foreground screen.
 */
package ir.midanix.app.netcsetra;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection {
    /**
     * Null until onServiceConnected delivers a SinchService binder, and set back to null on
     * disconnect.
     */
    private SinchService.SinchBinder sinchService;
    /**
     * Empty hooks that subclasses may override to react once the binder is set or cleared.
     */
    protected void onSinchConnected() {}

    protected void onSinchDisconnected() {}
    protected SinchService.SinchBinder getSinchService() {
        return sinchService;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound through the application context, so the binding is not tied to this activity's
        // context. Each onCreate binds again, and onDestroy unbinds.
        getApplicationContext()
                .bindService(new Intent(this, SinchService.class), this,
                        BIND_AUTO_CREATE);

    }
    @Override
    protected void onDestroy() {
        getApplicationContext().unbindService(this);
        super.onDestroy();
    }
    /**
     * Sets G.currentActivity before super.onResume runs here, so a subclass that calls super last
     * still sees the previous screen until then.
     */
    protected void onResume() {
        G.currentActivity=this;
        super.onResume();
    }
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        // Only a connection whose component is SinchService sets the binder and calls the hook.
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            sinchService = (SinchService.SinchBinder)iBinder;
                onSinchConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

        if (SinchService.class.getName().equals(componentName.getClassName())) {
            sinchService = null;
            onSinchDisconnected();
        }
    }

}
