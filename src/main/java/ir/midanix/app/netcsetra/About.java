/*
 * Shows a fixed about screen: the layout, the build's version name after a fixed prefix, and a
 * close button that finishes the activity. It holds no state and makes no other calls.
 */
package ir.midanix.app.netcsetra;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import unnamed.BuildConfig;

/**
 * About the app: its name and version.
 */
public class About extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView versionText = (TextView) findViewById(R.id.about_version);
        versionText.setText("نسخه " + BuildConfig.VERSION_NAME);
        findViewById(R.id.about_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
