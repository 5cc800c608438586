// Stands in for the Spotlight tour library's SpotlightView: a mask over the activity that rings one target view and shows a heading and a text about it, once per usage id.
package com.wooplr.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's view, which cuts the target out of the mask and draws an animated line and
 * arc from it to texts placed beside it, this one keeps the mask unbroken over the target, strokes
 * only a growing ring around it and centers the texts.
 */
public class SpotlightView extends FrameLayout {

    public interface SpotlightListener {
        void onUserClicked(String usageId);
    }

    private final Activity activity;
    private final SharedPreferences seen;
    private final LinearLayout textLayout;
    private final TextView headingView;
    private final TextView subHeadingView;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maskColor = 0xDC000000;
    private View target;
    private String usageId;
    private long introAnimationDuration = 400;
    private long fadeinTextDuration = 400;
    private long lineAnimDuration = 300;
    private boolean revealAnimationEnabled = true;
    private boolean dismissOnTouch = true;
    private boolean dismissOnBackPress;
    private boolean dismissAfterShown;
    private boolean performClick;
    private boolean textShown;
    private float ringFraction;
    private SpotlightListener listener;

    private SpotlightView(Activity activity) {
        super(activity);
        this.activity = activity;
        seen = activity.getSharedPreferences("spotlight", Context.MODE_PRIVATE);
        setWillNotDraw(false);
        setFocusableInTouchMode(true);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(0xFFEB273F);
        headingView = new TextView(activity);
        headingView.setGravity(Gravity.CENTER);
        subHeadingView = new TextView(activity);
        subHeadingView.setGravity(Gravity.CENTER);
        textLayout = new LinearLayout(activity);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * density);
        textLayout.setPadding(padding, padding, padding, padding);
        textLayout.addView(headingView);
        textLayout.addView(subHeadingView);
        addView(textLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        long textDelay = 0;
        // Reveal here is a plain alpha fade of the whole mask, where the library opens the mask
        // with a circular reveal from the target.
        if (revealAnimationEnabled) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(introAnimationDuration);
            textDelay = introAnimationDuration;
        }
        textLayout.setAlpha(0f);
        textLayout.animate().alpha(1f).setStartDelay(textDelay).setDuration(fadeinTextDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        textShown = true;
                    }
                });
        ValueAnimator ring = ValueAnimator.ofFloat(0f, 1f).setDuration(lineAnimDuration);
        ring.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ringFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ring.start();
    }

    /**
     * Removes the view at once with no exit animation, whereas the library animates it out first.
     */
    private void dismiss() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (usageId != null) {
            seen.edit().putBoolean(usageId, true).apply();
        }
        if (performClick && target != null) {
            target.performClick();
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(maskColor);
        if (target != null) {
            int[] targetLocation = new int[2];
            int[] location = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(location);
            float cx = targetLocation[0] - location[0] + target.getWidth() / 2f;
            float cy = targetLocation[1] - location[1] + target.getHeight() / 2f;
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + ringPaint.getStrokeWidth() * 3;
            canvas.drawCircle(cx, cy, radius * ringFraction, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouch && (textShown || !dismissAfterShown)) {
            dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && dismissOnBackPress) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static class Builder {
        private final SpotlightView view;

        public Builder(Activity activity) {
            view = new SpotlightView(activity);
        }

        /** Takes the colors, sizes, touch handling and line animation of a shared configuration. */
        public Builder setConfiguration(SpotlightConfig config) {
            view.maskColor = config.getMaskColor();
            view.ringPaint.setColor(config.getLineAndArcColor());
            view.headingView.setTextColor(config.getHeadingTvColor());
            view.headingView.setTextSize(config.getHeadingTvSize());
            view.subHeadingView.setTextColor(config.getSubHeadingTvColor());
            view.subHeadingView.setTextSize(config.getSubHeadingTvSize());
            view.dismissOnTouch = config.isDismissOnTouch();
            view.performClick = config.isPerformClick();
            view.revealAnimationEnabled = config.isRevealAnimationEnabled();
            view.lineAnimDuration = config.getLineAnimationDuration();
            return this;
        }

        /** Duration of the mask's fade-in (intro). */
        public Builder introAnimationDuration(long introAnimationDuration) {
            view.introAnimationDuration = introAnimationDuration;
            return this;
        }

        /** Whether the mask fades in (reveal). */
        public Builder enableRevealAnimation(boolean revealAnimationEnabled) {
            view.revealAnimationEnabled = revealAnimationEnabled;
            return this;
        }

        /** Whether the target gets a click when the spotlight closes. */
        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        /** Duration of the texts' fade-in. */
        public Builder fadeinTextDuration(long fadeinTextDuration) {
            view.fadeinTextDuration = fadeinTextDuration;
            return this;
        }

        /** Typeface of both texts. */
        public Builder setTypeface(Typeface typeface) {
            view.headingView.setTypeface(typeface);
            view.subHeadingView.setTypeface(typeface);
            return this;
        }

        /** Heading color. */
        public Builder headingTvColor(int color) {
            view.headingView.setTextColor(color);
            return this;
        }

        /** Heading size in sp. */
        public Builder headingTvSize(int size) {
            view.headingView.setTextSize(size);
            return this;
        }

        /** Heading text. */
        public Builder headingTvText(CharSequence heading) {
            view.headingView.setText(heading);
            return this;
        }

        /** Sub-heading color. */
        public Builder subHeadingTvColor(int color) {
            view.subHeadingView.setTextColor(color);
            return this;
        }

        /** Sub-heading size in sp. */
        public Builder subHeadingTvSize(int size) {
            view.subHeadingView.setTextSize(size);
            return this;
        }

        /** Sub-heading text. */
        public Builder subHeadingTvText(String subHeading) {
            view.subHeadingView.setText(subHeading);
            return this;
        }

        /** Mask color. */
        public Builder maskColor(int maskColor) {
            view.maskColor = maskColor;
            return this;
        }

        /** The view the spotlight rings. */
        public Builder target(View target) {
            view.target = target;
            return this;
        }

        /** Duration of the ring's growth. */
        public Builder lineAnimDuration(long lineAnimDuration) {
            view.lineAnimDuration = lineAnimDuration;
            return this;
        }

        /** Ring color. */
        public Builder lineAndArcColor(int color) {
            view.ringPaint.setColor(color);
            return this;
        }

        /** Whether a touch closes the spotlight. */
        public Builder dismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** Whether the back key closes the spotlight. */
        public Builder dismissOnBackPress(boolean dismissOnBackPress) {
            view.dismissOnBackPress = dismissOnBackPress;
            return this;
        }

        /** Whether a touch closes the spotlight only once its texts are fully shown. */
        public Builder enableDismissAfterShown(boolean dismissAfterShown) {
            view.dismissAfterShown = dismissAfterShown;
            return this;
        }

        /** The id under which the spotlight is remembered as seen. */
        public Builder usageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            view.listener = listener;
            return this;
        }

        /** Shows the spotlight over the activity, or returns null when its usage id was seen. */
        public SpotlightView show() {
            if (view.usageId != null && view.seen.getBoolean(view.usageId, false)) {
                return null;
            }
            view.show();
            return view;
        }
    }
}
