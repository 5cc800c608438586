package ir.midanix.app.netcsetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app under Robolectric as Android would: what the app starts is started. */
public final class AppRunner {
    public static Activity current;

    /** Starts the launcher activity, Splash, with the launcher's intent. */
    public static Activity launch() {
        bindServices();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Splash.class.getName());
        current = Robolectric.buildActivity(Splash.class, intent).setup().get();
        return current;
    }

    /** Stores the api key as a signed-in user has it (G reads the setting when the app starts). */
    public static void signIn(String api) {
        G.preferences.edit().putString("api", api).commit();
    }

    /**
     * Closes the socket of the app process a test ran: SocketService keeps it in a static, and the
     * open sockets to one host are limited, so they must not pile up across tests in this JVM.
     */
    public static void closeSocket() {
        if (SocketService.socketClient != null) {
            SocketService.socketClient.off();
            SocketService.socketClient.close();
            SocketService.socketClient = null;
        }
    }

    /** Binding to SinchService hands out the real service's binder, as Android does. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SinchService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
                Robolectric.buildService(SinchService.class, intent).create().get().onBind(intent));
    }

    /** Lets the main looper run for ms, starting the services and screens the app asks for. */
    @SuppressWarnings("unchecked")
    public static Activity run(long ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null && service.getComponent() != null) {
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(c, service).create().startCommand(0, 1);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(c, next).setup().get();
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return current;
    }
}
