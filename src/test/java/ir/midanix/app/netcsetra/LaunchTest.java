package ir.midanix.app.netcsetra;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void signedInWithoutTripOpensMain() throws Exception {
        AppRunner.signIn("seed-api");
        AppRunner.launch();
        assertEquals(MainActivity.class, AppRunner.run(5000).getClass());
    }
}
