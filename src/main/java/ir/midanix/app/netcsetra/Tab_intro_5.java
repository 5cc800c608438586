/*
 * Intro page fragment that inflates its layout and resizes the image to a square whose side is the
 * display width in pixels.
 */
package ir.midanix.app.netcsetra;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Tab_intro_5 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_intro_item_5, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        // The width is read through G.currentActivity, which must be set when the view is built;
        // on a 1080-pixel-wide display the image becomes 1080 by 1080.
        int size = ((WindowManager) G.currentActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size,size));
        return view;
    }

}
