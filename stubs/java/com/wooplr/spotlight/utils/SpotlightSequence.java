// Stands in for the Spotlight tour library's SpotlightSequence: shows a queue of spotlights one after another.
package com.wooplr.spotlight.utils;

import android.app.Activity;
import android.view.View;

import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;

import java.util.LinkedList;
import java.util.Queue;

public class SpotlightSequence {

    public interface SequenceListener {
        void onSpotlightDone(String usageId);
    }

    /** Told the usage id of each spotlight the user has closed. */
    public static SequenceListener sequenceListener;

    private final Activity activity;
    private final SpotlightConfig config;
    private final Queue<SpotlightView.Builder> queue = new LinkedList<>();

    private SpotlightSequence(Activity activity, SpotlightConfig config) {
        this.activity = activity;
        this.config = config == null ? new SpotlightConfig() : config;
    }

    public static SpotlightSequence getInstance(Activity activity, SpotlightConfig config) {
        return new SpotlightSequence(activity, config);
    }

    public SpotlightSequence addSpotlight(View target, String title, String subTitle, String usageId) {
        queue.add(new SpotlightView.Builder(activity)
                .setConfiguration(config)
                .headingTvText(title)
                .subHeadingTvText(subTitle)
                .target(target)
                .usageId(usageId)
                .setListener(new SpotlightView.SpotlightListener() {
                    @Override
                    public void onUserClicked(String usageId) {
                        if (sequenceListener != null) {
                            sequenceListener.onSpotlightDone(usageId);
                        }
                        startSequence();
                    }
                }));
        return this;
    }

    /** Shows the next spotlight not seen before; the rest follow as each is closed. */
    public void startSequence() {
        SpotlightView.Builder next;
        while ((next = queue.poll()) != null) {
            if (next.show() != null) {
                return;
            }
        }
    }
}
