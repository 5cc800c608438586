package ir.midanix.app.netcsetra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Slide-to-confirm bar: holds a Slider and tells the listener when its thumb is let go near the
 * end. Once disabled, it keeps touches from the slider.
 */
public class SlideView extends FrameLayout {

    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideView slideView);
    }

    private final Slider slider;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slider = new Slider(context, null);
        slider.setMax(100);
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        slider.setSlideCallbacks(listener, this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !isEnabled();
    }
}
