/*
 * Builds a custom alert whose setters can be chained before or after show(). Each setter stores
 * its value and most of them call updateViews, which copies all stored state onto the views.
 * updateViews does nothing until onCreate has found them. onCreate finds the views, sets up the
 * icon and calls updateViews itself, so values set before showing appear once the dialog is
 * created. Both buttons route clicks to onClick.
 */
package ir.midanix.app.netcsetra.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.midanix.app.netcsetra.R;

/**
 * The app's alert dialog: a round icon colored by type (0 normal, without icon; 1 error;
 * 2 success; 3 warning), a title, a content text, an optional custom view, a confirm button
 * (always shown, "OK" unless given a text) and a cancel button (shown once it has a text or a
 * listener). A button without a listener dismisses the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * Indexed by alert type. Entry 0 is never read, because type 0 and any out-of-range type hide
     * the icon.
     */
    private static final int[] TYPE_COLORS = {0, 0xFFF27474, 0xFFA5DC86, 0xFFF8BB86};

    private final int alertType;
    private String titleText;
    private String contentText;
    private String cancelText;
    private String confirmText;
    private View customView;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;

    private View typeIcon;
    private TextView titleView;
    private TextView contentView;
    private FrameLayout customViewContainer;
    private Button confirmButton;
    private Button cancelButton;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);
        typeIcon = findViewById(R.id.type_icon);
        titleView = (TextView) findViewById(R.id.title_text);
        contentView = (TextView) findViewById(R.id.content_text);
        customViewContainer = (FrameLayout) findViewById(R.id.custom_view_container);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Only types 1 to 3 get a circle drawable. For example, type 2 paints the icon with
        // TYPE_COLORS[2], while 0, a negative type, or 4 and above hide it.
        if (alertType > 0 && alertType < TYPE_COLORS.length) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(TYPE_COLORS[alertType]);
            typeIcon.setBackground(circle);
        } else {
            typeIcon.setVisibility(View.GONE);
        }
        updateViews();
    }

    /** Puts the texts, the custom view and the buttons' visibility on the views once they exist. */
    private void updateViews() {
        // Setters called before onCreate end here. titleView is found in onCreate along with the
        // other views, so null means none exist yet, and the stored values wait for onCreate.
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        // A null text hides its view; an empty string still shows it.
        titleView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        contentView.setText(contentText);
        contentView.setVisibility(contentText == null ? View.GONE : View.VISIBLE);
        customViewContainer.removeAllViews();
        if (customView != null) {
            // A view can have only one parent, so it is detached from any other parent before
            // being added here.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            customViewContainer.addView(customView);
        }
        confirmButton.setText(confirmText == null ? "OK" : confirmText);
        cancelButton.setText(cancelText == null ? "Cancel" : cancelText);
        // With only a listener set, the button shows the default label.
        cancelButton.setVisibility(cancelText != null || cancelClickListener != null ? View.VISIBLE : View.GONE);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        updateViews();
        return this;
    }

    /** The window title is not shown, so a title set this way goes to the title text. */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title == null ? null : title.toString());
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        updateViews();
        return this;
    }

    /**
     * Does not call updateViews, since the confirm button is always visible and its label does not
     * depend on the listener.
     */
    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCustomView(View view) {
        customView = view;
        updateViews();
        return this;
    }

    /** Fades the dialog out, then dismisses it. */
    public void dismissWithAnimation() {
        // With the dialog not showing or without a window, there is nothing to fade, so it
        // dismisses at once.
        final View decor = getWindow() == null ? null : getWindow().getDecorView();
        if (!isShowing() || decor == null) {
            dismiss();
            return;
        }
        decor.animate().alpha(0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is cleared first because the view's animator is reused by later
                // animations. Alpha goes back to 1 after dismissing so a later show() is not
                // invisible.
                decor.animate().setListener(null);
                dismiss();
                decor.setAlpha(1f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the confirm button, meaning the cancel button, picks the
        // cancel listener.
        OnSweetClickListener listener = v == confirmButton ? confirmClickListener : cancelClickListener;
        // A set listener replaces the dismiss, so the dialog stays open unless the listener closes
        // it, as GetCard's does with dismissWithAnimation.
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }
}
