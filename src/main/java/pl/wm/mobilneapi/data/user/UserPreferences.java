package pl.wm.mobilneapi.data.user;

import android.content.Context;
import android.content.SharedPreferences;

import pl.wm.mobilneapi.ui.helpers.MHelper;

/**
 * The signed-in user and the API token, kept in SharedPreferences. getId() is -1 when nobody is
 * signed in.
 */
public class UserPreferences {

    private static final String PREFS = "UserPreferences";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String TOKEN = "token";

    private static UserPreferences instance;

    private final SharedPreferences preferences;

    private UserPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new UserPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static UserPreferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException("UserPreferences.init(Context) has not been called");
        }
        return instance;
    }

    /** Stores the user who has just signed in. */
    public void setUser(long id, String name, String email, String token) {
        preferences.edit().putLong(ID, id).putString(NAME, name).putString(EMAIL, email)
                .putString(TOKEN, token).apply();
    }

    public Long getId() {
        return preferences.getLong(ID, -1);
    }

    public boolean hasUser() {
        return getId() != -1;
    }

    public String getName() {
        return preferences.getString(NAME, null);
    }

    public String getEmail() {
        return preferences.getString(EMAIL, null);
    }

    public String getToken() {
        return preferences.getString(TOKEN, null);
    }

    /** The avatar URL (as MHelper gives it for the id); null when signed out. */
    public String getUserImage() {
        return hasUser() ? MHelper.getUserImageUrl(getId()) : null;
    }

    public void logout() {
        preferences.edit().clear().apply();
    }
}
