package pl.wm.mobilneapi.network.gcm;

import android.os.Bundle;

/**
 * A push message as its data bundle carries it: id, title and message. The notification's intent
 * carries the same keys, so the opened activity can read it back with new GCMMessage(extras).
 */
public class GCMMessage {

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";

    private final String id;
    private final String title;
    private final String message;

    public GCMMessage(Bundle bundle) {
        id = bundle.getString(ID);
        title = bundle.getString(TITLE);
        message = bundle.getString(MESSAGE);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(ID, id);
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        return bundle;
    }
}
