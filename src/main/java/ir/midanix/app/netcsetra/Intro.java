/*
 * Shows a four-page introduction in a ViewPager whose adapter receives the page count and an array
 * of empty titles, with four dot views marking the current page. A page-change listener repaints
 * the dots so that only the selected page's dot uses the filled drawable. The activity also
 * reports its pause and resume to the Adjust SDK.
 */
package ir.midanix.app.netcsetra;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.adjust.sdk.Adjust;

import unnamed.IntroPagerAdapter;

public class Intro extends BaseActivity {
    ViewPager viewPager;
    IntroPagerAdapter pagerAdapter;

    /**
     * One title per page; the array length matches pageCount and the four dot views.
     */
    CharSequence[] pageTitles = {"", "", "", ""};

    /**
     * Passed to the adapter as the number of pages, so it must agree with the titles array and the
     * dot branches below.
     */
    int pageCount = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // The full-screen flag hides the status bar during the introduction.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), pageTitles, pageCount);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        final LinearLayout dot1 = (LinearLayout) findViewById(R.id.intro_dot_1);
        final LinearLayout dot2 = (LinearLayout) findViewById(R.id.intro_dot_2);
        final LinearLayout dot3 = (LinearLayout) findViewById(R.id.intro_dot_3);
        final LinearLayout dot4 = (LinearLayout) findViewById(R.id.intro_dot_4);
        // The listener is attached after this call, so the dots start as the layout defines them,
        // not as onPageSelected would set them.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each branch fills exactly one dot. Any position other than 0, 1 or 2 fills the
                // fourth dot, so pages beyond four would all light that dot.
                if (position == 0) {
                    dot1.setBackgroundResource(R.drawable.round_shape_full_white_dot);
                    dot2.setBackgroundResource(R.drawable.round_shape_dot);
                    dot3.setBackgroundResource(R.drawable.round_shape_dot);
                    dot4.setBackgroundResource(R.drawable.round_shape_dot);
                } else if (position == 1) {
                    dot1.setBackgroundResource(R.drawable.round_shape_dot);
                    dot2.setBackgroundResource(R.drawable.round_shape_full_white_dot);
                    dot3.setBackgroundResource(R.drawable.round_shape_dot);
                    dot4.setBackgroundResource(R.drawable.round_shape_dot);
                } else if (position == 2) {
                    dot1.setBackgroundResource(R.drawable.round_shape_dot);
                    dot2.setBackgroundResource(R.drawable.round_shape_dot);
                    dot3.setBackgroundResource(R.drawable.round_shape_full_white_dot);
                    dot4.setBackgroundResource(R.drawable.round_shape_dot);
                } else {
                    dot1.setBackgroundResource(R.drawable.round_shape_dot);
                    dot2.setBackgroundResource(R.drawable.round_shape_dot);
                    dot3.setBackgroundResource(R.drawable.round_shape_dot);
                    dot4.setBackgroundResource(R.drawable.round_shape_full_white_dot);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Adjust.onPause and Adjust.onResume are paired with the lifecycle callbacks, so the SDK sees
     * when the activity leaves and returns to the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }
}
