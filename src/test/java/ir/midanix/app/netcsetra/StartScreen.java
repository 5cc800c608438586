/*
 * Runs the app once on a 360x640 dp xhdpi screen with native graphics and reports the screen it
 * reaches. When the start.api property is set, it signs in with that key first. It then launches
 * and runs the app for start.millis ms, or 4000 if the property is unset. It prints the activity's
 * class name and every visible non-empty text, and saves a PNG of the screen under target. When a
 * dialog is showing, the dialog's window is printed and drawn instead of the activity's.
 */
package ir.midanix.app.netcsetra;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Run by Start (not a test): launches Splash as Android would and shows what the user sees. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {
    @Test
    public void start() throws Exception {
        if (System.getProperty("start.api") != null) {
            AppRunner.signIn(System.getProperty("start.api"));
        }
        AppRunner.launch();
        Activity screen = AppRunner.run(Long.getLong("start.millis", 4000));
        System.out.println("screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            System.out.println("dialog: " + dialog.getClass().getSimpleName());
        }
        printTexts(root);
        // The bitmap takes the root's laid-out size. The NATIVE graphics mode on the class is what
        // lets draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not shown is skipped along with all its children,
     * because isShown is false when the view or any ancestor is not visible.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
