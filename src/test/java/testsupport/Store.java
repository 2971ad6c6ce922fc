package testsupport;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import app.util.HttpPostTask;

/**
 * The store replacement (storeserver.StoreServer in stubs/) for tests: started once per JVM on
 * port 443, from target/classes through a class loader of its own, so Robolectric's sandboxes and
 * plain tests share one server. The pom's surefire argLine sends the app's hosts to it and trusts
 * its certificate. Its state (logins, reviews, sign-ups, photos, added reading records) lasts for the
 * whole test run.
 */
public final class Store {
    private static final String INSTANCE = "storeserver.instance";

    private Store() {
    }

    public static synchronized void ensureStarted() {
        if (System.getProperties().get(INSTANCE) != null) {
            return;
        }
        try {
            ClassLoader loader = new URLClassLoader(new URL[]{file("target/classes").toURI().toURL()},
                    ClassLoader.getPlatformClassLoader());
            Object server = loader.loadClass("storeserver.StoreServer").getMethod("start", File.class, File.class, int.class)
                    .invoke(null, dataDir(), file("stubs/storeserver/store.p12"), 443);
            System.getProperties().put(INSTANCE, server);
        } catch (Exception e) {
            throw new IllegalStateException("the store replacement did not start", e);
        }
    }

    /** The server's data folder (users.json, books.json, books/&lt;id&gt;/..., static/&lt;host&gt;/...). */
    public static File dataDir() {
        return file("stubs/storeserver/data");
    }

    /** Signs in as the app does (legacy/login) and returns the answer: the user's JSON, login_key included. */
    public static String login(String username, String password) {
        ensureStarted();
        return HttpPostTask.sendHttpPost("https://apiv2.ebookhub.example/legacy/login",
                "username=" + username + "&password=" + password + "&device_id=test", null).body;
    }

    /** The messaging token the server last received for the user, or null. */
    public static String messagingToken(String userId) {
        return (String) call("messagingToken", new Class<?>[]{String.class}, userId);
    }

    /** Adds a reading record of today for the user (the profile's counts and reports come from them). */
    public static void addReading(String userId, String bookId, int pages) {
        call("addReading", new Class<?>[]{String.class, String.class, int.class}, userId, bookId, pages);
    }

    /** Calls the running server's method (it lives in a class loader of its own). */
    private static Object call(String method, Class<?>[] types, Object... args) {
        ensureStarted();
        try {
            Object server = System.getProperties().get(INSTANCE);
            return server.getClass().getMethod(method, types).invoke(server, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static File file(String path) {
        return new File(System.getProperty("basedir", "."), path);
    }
}
