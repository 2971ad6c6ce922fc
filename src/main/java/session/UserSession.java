/*
 * Keeps one account's login data in public fields and stores it through PreferenceHelper. save
 * adds the id to the stored id list once and writes the whole object under its own key; load and
 * loadAll read those objects back. removeSession undoes both and clears the signed-in marker only
 * when it names that account. init, run directly or through setContext, must come before
 * setPasswordHash can store anything, since the static application context is set only there.
 */
package session;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.PreferenceHelper;
import model.Library;

/**
 * A signed-in account. Every account that signed in on this device is stored (as JSON, under
 * "LOGIN_TAG_USER" + its id, the ids listed under "LOGIN_TAG_USERS"); the one in use is named by
 * "LOGIN_TAG_SIGNEDIN". Screens receive the session as JSON in their Intent extras.
 */
public class UserSession {
    private static final String SIGNED_IN = "LOGIN_TAG_SIGNEDIN";
    private static final String USERS = "LOGIN_TAG_USERS";
    private static final String USER = "LOGIN_TAG_USER";
    /**
     * Shared by all instances and set only by init. setPasswordHash skips saving while it is still
     * null.
     */
    private static Context appContext;

    public String id;
    public String userId;
    public String username;
    public String loginKey;
    public String encryptKey;
    public String fullname;
    public String email;
    public String contactNo;
    public String passwordHash;
    public String facebookId;
    public String libraryUrl;
    public String info;
    public String memberId;
    public String signingSecret;
    public ArrayList<Library> libraries;
    public boolean subscribed;
    public boolean premium;
    public Integer premiumAge;
    public boolean storeAccess;
    public boolean promotionsEnabled;

    /**
     * The id is copied into id, userId and memberId, and socialId is kept as facebookId. The
     * password itself is not kept, only AppUtils.hash of it behind a fixed prefix. A null password
     * leaves passwordHash null.
     */
    public UserSession(String id, String password, String username, String contactNo, String email, String encryptKey,
                       String loginKey, String fullname, String socialId, ArrayList<Library> libraries,
                       boolean subscribed, boolean premium, Integer premiumAge) {
        this.id = id;
        this.userId = id;
        this.passwordHash = password == null ? null : AppUtils.hash("PASSWORD_SALT" + password);
        this.username = username;
        this.contactNo = contactNo;
        this.email = email;
        this.encryptKey = encryptKey;
        this.loginKey = loginKey;
        this.fullname = fullname;
        this.facebookId = socialId;
        this.libraries = libraries;
        this.subscribed = subscribed;
        this.premium = premium;
        this.premiumAge = premiumAge;
        this.memberId = id;
    }

    /** Takes the account's store and promotion gates from its login answer. */
    public UserSession withStoreAccess(JSONObject login) throws JSONException {
        // parseBoolean turns only the text true, in any letter case, into true. Any other text,
        // such as yes or 1, gives false, and a missing key throws JSONException.
        storeAccess = Boolean.parseBoolean(login.getString("store_access"));
        promotionsEnabled = Boolean.parseBoolean(login.getString("promotions_enabled"));
        return this;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Stores this session among the accounts of this device. */
    public void setContext(Context context) {
        // init runs first so that later setPasswordHash calls on any session can store their
        // change.
        init(context);
        save(context);
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
        if (appContext != null) {
            save(appContext);
        }
    }

    /**
     * The id list is rewritten only when userId is new, so saving twice does not list the account
     * twice. The object is overwritten on every call. A null userId, as createSession gives, is
     * stored under the prefix followed by the text null.
     */
    private void save(Context context) {
        ArrayList<String> ids = storedIds(context);
        if (!ids.contains(userId)) {
            ids.add(userId);
            PreferenceHelper.putList(context, ids, USERS, null);
        }
        PreferenceHelper.putObject(context, this, USER + userId);
    }

    /**
     * A missing list comes back as a new empty list, so save and removeSession can add and remove
     * without a null check.
     */
    private static ArrayList<String> storedIds(Context context) {
        ArrayList<String> ids = PreferenceHelper.getList(context, new TypeToken<ArrayList<String>>() {
        }, USERS, null);
        return ids == null ? new ArrayList<String>() : ids;
    }

    public static UserSession createSession(Context context, String fullname) {
        // Only the name is set; every id and key is null, libraries is empty and premiumAge is 0.
        // Nothing is stored until setContext.
        return new UserSession(null, null, null, null, null, null, null, fullname, null, new ArrayList<Library>(), false, false, 0);
    }

    public static UserSession load(Context context, String userId) {
        return (UserSession) PreferenceHelper.getObject(context, UserSession.class, USER + userId);
    }

    public static ArrayList<UserSession> loadAll(Context context) {
        ArrayList<UserSession> sessions = new ArrayList<UserSession>();
        for (String id : storedIds(context)) {
            // Ids whose stored object does not load are skipped, so the result can be shorter than
            // the id list.
            UserSession session = load(context, id);
            if (session != null) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    public static ArrayList<UserSession> getSessions(Context context) {
        return loadAll(context);
    }

    /** Names the account in use; the launcher resumes it. */
    public static void setCurrentUser(Context context, String userId) {
        // The stored value is the key prefix plus the id, not the bare id. For id 42 it stores
        // LOGIN_TAG_USER42.
        PreferenceHelper.putString(context, USER + userId, SIGNED_IN, null);
    }

    public static String getStoredUserId(Context context) {
        String tag = PreferenceHelper.getString(context, SIGNED_IN, null);
        // Removes the 14-character prefix again, turning LOGIN_TAG_USER42 back into 42. With no
        // marker stored it returns null.
        return tag == null ? null : tag.substring(USER.length());
    }

    /**
     * Removing another account leaves the current account signed in, because the marker is cleared
     * only when it names this one.
     */
    public static void removeSession(Context context, UserSession session) {
        ArrayList<String> ids = storedIds(context);
        ids.remove(session.userId);
        PreferenceHelper.putList(context, ids, USERS, null);
        PreferenceHelper.putString(context, null, USER + session.userId, null);
        if (session.userId != null && session.userId.equals(getStoredUserId(context))) {
            PreferenceHelper.putString(context, null, SIGNED_IN, null);
        }
    }

    public static void clearSession(Context context, UserSession session) {
        removeSession(context, session);
    }

    /**
     * The sessions are read once before the loop, so removing each one does not disturb the
     * iteration. The marker is then cleared even if no loaded session matched it.
     */
    public static void clearAll(Context context) {
        for (UserSession session : loadAll(context)) {
            removeSession(context, session);
        }
        PreferenceHelper.putString(context, null, SIGNED_IN, null);
    }
}
