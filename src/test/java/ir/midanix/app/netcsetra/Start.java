package ir.midanix.app.netcsetra;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the backend stand-in, then the app: mvn -q test-compile exec:java (see README). */
public class Start {
    public static void main(String[] args) throws Exception {
        // the backend stand-in first, then the app, which talks to it
        Backend.start();
        Result r = JUnitCore.runClasses(StartScreen.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric leaves a non-daemon main thread behind, so exit explicitly.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
