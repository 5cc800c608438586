/*
 * A FrameLayout that tells a listener about each press and release before passing the touch on to
 * its children as usual.
 */
package ir.midanix.app.netcsetra;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private TouchListener touchListener;
    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)  {
        boolean handled = false;
        try {
            // Only ACTION_DOWN and ACTION_UP reach the listener; moves and cancels are just
            // dispatched. The listener runs before the children see the event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchListener.onTouchDown();
                    break;

                case MotionEvent.ACTION_UP:
                    touchListener.onTouchUp();
                    break;
            }
            handled = super.dispatchTouchEvent(event);
        }catch(Exception e){
            // a failing listener call (e.g. none set) leaves the event undispatched
        }
        return handled;
    }

    public void setTouchListener(TouchListener listener){
        touchListener = listener;
    }

    public interface TouchListener {
        void onTouchDown();
        void onTouchUp();
    }
}
