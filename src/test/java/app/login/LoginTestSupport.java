package app.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import model.Library;
import session.UserSession;
import testsupport.Store;

/** Steps the login tests share. */
public final class LoginTestSupport {

    /** Waits (bounded) for an answer that arrives on a background thread, running the main looper meanwhile. */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The session an Intent carries as JSON in one of its extras, or null. */
    public static UserSession sessionIn(Intent intent) {
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new java.util.HashSet<String>() : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && ((String) value).contains("\"loginKey\"")) {
                return new Gson().fromJson((String) value, UserSession.class);
            }
        }
        return null;
    }

    /** Stores a session as an earlier login on this device would have (its login key from the store). */
    public static UserSession storeSession(Context context, String username, String password) throws Exception {
        JSONObject json = new JSONObject(Store.login(username, password));
        UserSession session = new UserSession(json.getString("id"), password, username, "", "", "",
                json.getString("login_key"), "", null, new ArrayList<Library>(), false, false, 0).withStoreAccess(json);
        session.setContext(context);
        return session;
    }
}
