package dk.veldetec.bilen_privat;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The backend stand-in (stubs/backend/backend.py) run on this machine, where the app's settings point. */
public class Backend {

    private static final File STORE = new File("target/backend-store.json");
    private static Process process;

    /** A test rule: the stand-in runs during each test (a test may stop and start it) and is stopped after it. */
    public static ExternalResource running() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                start();
            }

            @Override
            protected void after() {
                try {
                    stop();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public static void start() throws Exception {
        // Stops any earlier process first, so a restart does not find port 8089 still taken.
        stop();
        process = new ProcessBuilder("python3", "stubs/backend/backend.py", "--port", "8089", "--store", STORE.getPath())
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String ready = out.readLine();
        if (ready == null || !ready.startsWith("backend ready"))
            throw new IllegalStateException("backend did not start: " + ready);
        // Keeps draining output after the ready line, so the process never blocks on a full pipe.
        // As a daemon thread it does not keep the JVM alive.
        Thread log = new Thread(() -> out.lines().forEach(line -> System.out.println("[backend] " + line)));
        log.setDaemon(true);
        log.start();
    }

    public static void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            // Waits for exit so the port is free before the next start.
            process.waitFor();
            process = null;
        }
    }

    /** What the stand-in has stored: {"clients": [...], "reports": [...], "weather": [...]}. */
    public static JSONObject store() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(STORE.toPath()), StandardCharsets.UTF_8));
    }
}
