/*
 * Turns map camera changes and finger touches into four callbacks for a subclass: move started,
 * move stopped, idle and unsettled. Touch down starts a move. Touch up ends it and schedules a
 * check 500 ms later. Camera changes with no finger down also reschedule that check, so ongoing
 * motion keeps pushing idle back. The check reports idle only when the camera position read at
 * scheduling time equals the one read when the check fires. The moving and settled flags keep each
 * callback to one call per change of state.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import ir.midanix.app.netcsetra.TouchableMapFragment;
import ir.midanix.app.netcsetra.TouchableWrapper;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CameraMoveDebouncer {

	private static final int DEBOUNCE_DELAY_MS = 500;
	private Timer timer;
	private GoogleMap map;
	private Activity activity;
	private boolean moving = false;
	private boolean settled = false;
	private CameraPosition lastPosition;

	public abstract void onMoveStarted();
	public abstract void onIdle();
	public abstract void onMoveStopped();
	public abstract void onUnsettled();

	public CameraMoveDebouncer(GoogleMap map, TouchableMapFragment mapFragment, Activity activity) {
		this.map = map;
		this.activity = activity;

		this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition arg0) {

				// Any camera change first drops a settled state, which fires onUnsettled.
				cancelPendingIdle();

				// While a finger is down, the check waits for onTouchUp to schedule it.
				if (!moving)
					scheduleIdleCheck();
			}
		});

		mapFragment.setTouchListener(new TouchableWrapper.TouchListener() {
			@Override
			public void onTouchDown() {
				beginMove();
				cancelPendingIdle();
			}

			@Override
			public void onTouchUp() {
				endMove();
				scheduleIdleCheck();
			}
		});
	}

	private void scheduleIdleCheck() {

		// The read is posted to the UI thread, so lastPosition may be set after this method
		// returns.
		captureCameraPosition();

		// Cancelling the old timer keeps at most one pending check.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				// The TimerTask runs on the Timer's own thread, so the camera is read on the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						CameraPosition currentPosition = map.getCameraPosition();

						// A null lastPosition, as cancelPendingIdle leaves it, never matches, so
						// no idle is reported then.
						if (currentPosition.equals(lastPosition))
							notifyIdle();
					}
				});

			}
		}, DEBOUNCE_DELAY_MS);
	}

	private void captureCameraPosition() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lastPosition = map.getCameraPosition();
			}
		});
	}

	private void beginMove() {

		if (!moving) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			moving = true;
			onMoveStarted(); // Do this after moving = true! Allows code to check status of debouncer.
		}
	}

	private synchronized void endMove() {
		if (moving) {
			moving = false;
			onMoveStopped(); // Do this after moving = false! Allows code to check status of debouncer.
		}
	}

	public void cancelPendingIdle() {

		if (settled) {

			if (timer != null) {
				timer.cancel();
				timer.purge();
			}

			settled = false;
			lastPosition = null;
			onUnsettled(); // Do this at end.
		}
	}

	public void notifyIdle() {
		if (!settled) {
			settled = true;
			onIdle();
		}
	}

}
