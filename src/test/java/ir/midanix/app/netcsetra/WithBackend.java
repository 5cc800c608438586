package ir.midanix.app.netcsetra;

import org.junit.After;
import org.junit.BeforeClass;

/** Tests of jobs that talk to the backend stand-in: it starts before the app is created. */
public abstract class WithBackend {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void closeSocket() {
        AppRunner.closeSocket();
    }
}
