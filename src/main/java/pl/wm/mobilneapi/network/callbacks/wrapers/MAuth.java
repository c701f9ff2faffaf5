package pl.wm.mobilneapi.network.callbacks.wrapers;

/**
 * A sign-in or registration: the user and the token the following requests send.
 */
public class MAuth extends MBase {

    public String token;
    public User user;

    public static class User {
        public long id;
        public String name;
        public String email;
    }
}
