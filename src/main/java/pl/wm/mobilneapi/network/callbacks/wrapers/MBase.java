package pl.wm.mobilneapi.network.callbacks.wrapers;

/**
 * The envelope of every answer of the server. On failure (a non-2xx status) it carries an error
 * code and a message meant for the user.
 */
public class MBase {

    public static final String INVALID_TOKEN = "invalid_token";

    public boolean success;
    public String error;
    public String message;
}
