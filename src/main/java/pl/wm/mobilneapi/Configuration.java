package pl.wm.mobilneapi;

import android.content.Context;

import pl.wm.coreguide.R;

/**
 * The app's fixed settings: app id, the shipped content database (name and data version) and the
 * server base URL. The URL comes from the string resource server_url unless the system property
 * wm.server.url is set.
 */
public final class Configuration {

    public static final String SERVER_URL_PROPERTY = "wm.server.url";

    private final Context context;
    private final int appId;
    private final String databaseName;
    private final int databaseVersion;
    private final String serverUrl;

    private Configuration(Builder builder) {
        context = builder.context;
        appId = context.getResources().getInteger(R.integer.m_app_id);
        databaseName = context.getString(R.string.m_db_name);
        databaseVersion = context.getResources().getInteger(R.integer.m_db_version);
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            url = context.getString(R.string.server_url);
        }
        // Retrofit and the image URLs append relative paths to it.
        serverUrl = url.endsWith("/") ? url : url + "/";
    }

    public Context getContext() {
        return context;
    }

    public int getAppId() {
        return appId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /** The data version of the content shipped in the assets. */
    public int getDatabaseVersion() {
        return databaseVersion;
    }

    /** Base URL of the server, ending in '/'. */
    public String getServerUrl() {
        return serverUrl;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
