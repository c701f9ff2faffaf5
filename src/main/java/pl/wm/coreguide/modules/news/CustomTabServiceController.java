package pl.wm.coreguide.modules.news;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import java.util.Collections;

/**
 * Binds to the browser's Custom Tabs service so the page at url opens faster: once connected the
 * browser is warmed up and told the url may be launched.
 */
public class CustomTabServiceController extends CustomTabsServiceConnection {
    private static final String CHROME_PACKAGE = "com.android.chrome";

    private final Context context;
    private final String url;
    private boolean bound;

    public CustomTabServiceController(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Does nothing when no Custom Tabs browser is installed.
     */
    public void bindCustomTabService() {
        String packageName = CustomTabsClient.getPackageName(context, Collections.singletonList(CHROME_PACKAGE));
        if (packageName != null) {
            bound = CustomTabsClient.bindCustomTabsService(context, packageName, this);
        }
    }

    public void unbindCustomTabService() {
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        client.warmup(0L);
        CustomTabsSession session = client.newSession(null);
        if (session != null) {
            session.mayLaunchUrl(Uri.parse(url), null, null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
    }
}
