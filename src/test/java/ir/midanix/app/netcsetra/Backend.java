package ir.midanix.app.netcsetra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

/**
 * Starts the backend stand-in (stubs/server) once for the JVM, points the app at it through the
 * "netcsetra.server" setting, and plays the driver's side through its control endpoints. The
 * server exits when this JVM ends (its stdin closes).
 */
public final class Backend {
    /** The lines the server printed, such as "SMS <mobile> <text>". */
    public static final List<String> log = new ArrayList<>();

    public static synchronized String start() throws IOException {
        String url = System.getProperty("netcsetra.server");
        if (url != null) {
            return url;
        }
        Process process = new ProcessBuilder("node", "stubs/server/server.js")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        while (line != null && !line.startsWith("LISTENING ")) {
            line = out.readLine();
        }
        if (line == null) {
            throw new IOException("the backend stand-in did not start (npm install in stubs/server?)");
        }
        url = "http://127.0.0.1:" + line.substring("LISTENING ".length()).trim();
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = out.readLine()) != null; ) {
                    synchronized (log) {
                        log.add(l);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        System.setProperty("netcsetra.server", url);
        return url;
    }

    /** A new user signed up and verified on the stand-in; gives its api key. */
    public static String newUser() throws IOException {
        return newUser("0937" + (1000000 + new Random().nextInt(9000000)));
    }

    public static String newUser(String mobile) throws IOException {
        String signup = post("app/user/signup", "mobile", mobile, "password", "123456", "name", "کاربر تازه");
        try {
            org.json.JSONObject up = new org.json.JSONObject(signup);
            return new org.json.JSONObject(post("app/user/signin/verification", "api", up.getString("api"),
                    "code", up.getString("code"))).getString("api");
        } catch (org.json.JSONException e) {
            throw new IOException(signup, e);
        }
    }

    /** The last SMS text the server would have sent to this mobile. */
    public static String lastSms(String mobile) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) {
                if (log.get(i).startsWith("SMS " + mobile + " ")) {
                    return log.get(i).substring(("SMS " + mobile + " ").length());
                }
            }
        }
        return null;
    }

    /** The stand-in's fare rule for a way there and back: 5000 + 2000 a km, rounded up to 1000. */
    public static String roundTripFare(double lat, double lng, double lat2, double lng2) {
        return "" + (int) Math.ceil((5000 + 2000 * 2 * G.distance(lat, lng, lat2, lng2)) / 1000) * 1000;
    }

    /** POSTs a form to the stand-in (such as "control/accept", "travel_id", "3") and returns its reply. */
    public static String post(String path, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(start() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
