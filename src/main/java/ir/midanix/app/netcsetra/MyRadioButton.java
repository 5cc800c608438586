/*
 * A RadioButton whose three constructors all call setCustomFont, so the IRAN_Sans asset font is
 * applied however the button is created. Each instance builds its own Typeface from the assets.
 */
package ir.midanix.app.netcsetra;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        super(context);
        setCustomFont();
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont();
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont();
    }

    private void setCustomFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/IRAN_Sans.ttf");
        setTypeface(customFont);
    }

}
