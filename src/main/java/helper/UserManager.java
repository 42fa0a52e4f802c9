package helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.entity.LoginEntity;

/**
 * The signed-in user. The server's login answer ({@link LoginEntity}) is kept as JSON in shared
 * preferences until logout; every question about the user (signed in, member, device slots) is
 * answered from it. The account name typed at the last sign-in is kept apart, so the login form
 * can offer it again after logout.
 */
public class UserManager {

    private static final String PREFS = "ddp_user";
    private static final String KEY_LOGIN = "LOGIN_ENTITY";
    private static final String KEY_USERNAME = "USERNAME";

    private static final Gson GSON = new Gson();

    /**
     * cached, loaded and loadedFor are read and written only under the class lock, in the
     * synchronized methods.
     */
    private static LoginEntity cached;
    private static boolean loaded;
    /** The application whose preferences the cache was read from; a new one reads them again. */
    private static Object loadedFor;

    private UserManager() {
    }

    /** Stores the login answer of a successful sign-in or profile update. */
    public static synchronized void saveLoginEntity(LoginEntity loginEntity) {
        cached = loginEntity;
        loaded = true;
        // The new answer becomes the cache at once, so the next read does not wait for apply() to
        // reach the preferences.
        loadedFor = MApplication.getInstance();
        // Storing null removes the key, so after logout a fresh read finds nobody signed in.
        prefs().edit().putString(KEY_LOGIN, loginEntity == null ? null : GSON.toJson(loginEntity)).apply();
    }

    /** @return the stored login answer, or null when nobody is signed in */
    public static synchronized LoginEntity getLoginEntity() {
        // The preferences are read again when nothing is loaded yet, or when the application
        // instance differs by reference from the one the cache came from.
        if (!loaded || loadedFor != MApplication.getInstance()) {
            loadedFor = MApplication.getInstance();
            String json = prefs().getString(KEY_LOGIN, null);
            try {
                cached = json == null ? null : GSON.fromJson(json, LoginEntity.class);
            } catch (JsonParseException e) {
                // Stored JSON that cannot be parsed counts as signed out rather than failing. The
                // text stays stored until the next save.
                cached = null;
            }
            loaded = true;
        }
        return cached;
    }

    /** @return the signed-in user's data, or null when nobody is signed in */
    public static LoginEntity.DataBean getUser() {
        LoginEntity entity = getLoginEntity();
        // The shared cached object is returned, not a copy.
        return entity == null ? null : entity.getData();
    }

    public static boolean isLoggedIn() {
        // A stored answer without data counts as signed out.
        return getUser() != null;
    }

    /** @return whether the signed-in user is a member, as the server said at sign-in */
    public static boolean isVip() {
        LoginEntity.DataBean user = getUser();
        return user != null && user.isVip();
    }

    /** @return the signed-in user's account name, or null */
    public static String getUsername() {
        LoginEntity.DataBean user = getUser();
        return user == null ? null : user.getUsername();
    }

    /** @return the signed-in user's nickname, or null */
    public static String getNickname() {
        LoginEntity.DataBean user = getUser();
        return user == null ? null : user.getNickname();
    }

    /** @return the WeChat account bound to the signed-in user, or null when none is */
    public static String getWechatOpenId() {
        LoginEntity.DataBean user = getUser();
        return user == null ? null : user.getWechatOpenId();
    }

    /** @return how many devices the signed-in user's membership covers; 0 when signed out */
    public static int getDeviceCount() {
        LoginEntity.DataBean user = getUser();
        return user == null ? 0 : user.getDeviceCount();
    }

    /** Forgets the signed-in user; the remembered account name stays. */
    public static synchronized void logout() {
        // This goes through saveLoginEntity so the cache and the preferences change together.
        // KEY_USERNAME is left untouched.
        saveLoginEntity(null);
    }

    /** Remembers the account name used to sign in. */
    public static void saveUsername(String username) {
        // This value is not cached; it is read straight from the preferences each time.
        prefs().edit().putString(KEY_USERNAME, username).apply();
    }

    /** @return the account name of the last sign-in, or null */
    public static String getSavedUsername() {
        return prefs().getString(KEY_USERNAME, null);
    }

    private static SharedPreferences prefs() {
        return MApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
