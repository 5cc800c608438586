/*
 * A TextView that loads the IRAN_Sans font from assets in every constructor, so text shows in that
 * font whether the view comes from code or from an inflated layout.
 */
package ir.midanix.app.netcsetra;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
        setCustomFont();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont();
    }

    private void setCustomFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/IRAN_Sans.ttf");
        setTypeface(customFont);
    }

}
