/*
 * Checks that launching the app without a stored API key lands on Intro once it has run for 500
 * ms.
 */
package ir.midanix.app.netcsetra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void withoutStoredApiKeyOpensIntro() throws Exception {
        AppRunner.launch();
        assertEquals(Intro.class, AppRunner.run(500).getClass());
    }
}
