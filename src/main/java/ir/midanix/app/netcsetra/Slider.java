/*
 * SeekBar used as a slide-to-confirm control. A drag must begin on the thumb. Releasing with
 * progress above 85 reports the registered SlideView to its listener, and every release snaps the
 * bar back to 0.
 */
package ir.midanix.app.netcsetra;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class Slider extends SeekBar {
    /**
     * Kept here because SeekBar.getThumb exists only from Jelly Bean on; older versions return
     * this copy.
     */
    private Drawable thumb;
    private SlideView.OnSlideCompleteListener slideListener;
    private SlideView slideView;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called, a release past the threshold only resets the bar.
     */
    void setSlideCallbacks(SlideView.OnSlideCompleteListener slideListener, SlideView slideView) {
        this.slideListener = slideListener;
        this.slideView = slideView;
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        super.setThumb(thumb);
    }

    @Override
    public Drawable getThumb() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getThumb();
        }
        return this.thumb;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false for a press outside the thumb's bounds declines the gesture, so its
            // later events are not delivered here.
            if (!thumb.getBounds()
                    .contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            super.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Strictly above 85: progress 86 fires the listener, 85 does not. The release is not
            // passed to SeekBar.
            if (this.getProgress() > 85 && slideListener != null) {
                slideListener.onSlideComplete(slideView);
            }
            // Reset on every release, whether or not the slide completed.
            setProgress(0);
        } else {
            super.onTouchEvent(event);
        }
        return true;
    }
}
