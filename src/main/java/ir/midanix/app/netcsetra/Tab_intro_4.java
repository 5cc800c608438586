/*
 * Intro page fragment that makes its image a square as wide as the display and adds a start button
 * that leaves the intro for GetCard.
 */
package ir.midanix.app.netcsetra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Tab_intro_4 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_intro_item_4, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        View startButton = view.findViewById(R.id.start_button);

        // The width is read through G.currentActivity, which must be set when the view is built;
        // on a 1080-pixel-wide display the image becomes 1080 by 1080.
        int size = ((WindowManager) G.currentActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size,size));


        // The start button opens GetCard with a slide from the right and finishes
        // G.currentActivity, so back does not lead back to it.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(G.currentActivity,GetCard.class);
                startActivity(intent);
                G.currentActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                G.currentActivity.finish();
            }
        });

        return view;
    }

}
