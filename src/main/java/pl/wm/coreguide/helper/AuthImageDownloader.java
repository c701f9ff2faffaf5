package pl.wm.coreguide.helper;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import pl.wm.mobilneapi.data.user.UserPreferences;

/**
 * Image downloader that sends the signed-in user's token in the "Token" header, as the API calls
 * do, so images behind the user's account (avatars, uploads) load too.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        UserPreferences user = UserPreferences.getInstance();
        if (user.hasUser() && user.getToken() != null) {
            connection.setRequestProperty("Token", user.getToken());
        }
        return connection;
    }
}
