/*
 * A TextView that uses the bold IRAN_Sans asset font, set from each of its three constructors. A
 * missing asset makes createFromAsset throw while the view is being built.
 */
package ir.midanix.app.netcsetra;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewBold extends TextView {

    public MyTextViewBold(Context context) {
        super(context);
        setCustomFont();
    }

    public MyTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont();
    }

    public MyTextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont();
    }

    private void setCustomFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/IRAN_Sans_Bold.ttf");
        setTypeface(customFont);
    }

}
