package pl.wm.coreguide.modules.plan;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

/**
 * Interfejs JavaScript do komunikacji z Androidem i z planem WebView.
 */
public class JSInterface {
    Context context;

    View view;

    RoomClick roomClick;

    JSInterface(Context context, View view, RoomClick roomClick) {
        this.roomClick = roomClick;
        this.context = context;
        this.view = view;
    }

    // Metoda wymagana dla Android 4.2+
    @JavascriptInterface
    public void selectPlace(String id) {

        // id must be a decimal number string. Any other value throws NumberFormatException.
        long placeId = Long.parseLong(id);
        // JavaScript-interface calls arrive on a WebView thread, not the main thread.
        roomClick.onRoomClicked(placeId);
    }

}
