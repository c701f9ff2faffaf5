package pl.wm.coreguide.libraries.eventbus;

/**
 * Posted when the user signs in (true) or out (false).
 */
public class LoginEvent {
    private boolean logged;

    public LoginEvent(boolean logged) {
        this.logged = logged;
    }

    public boolean isLogged() {
        return logged;
    }
}
