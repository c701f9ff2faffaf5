package pl.wm.coreguide.modules.allusers;

import com.google.gson.Gson;

/**
 * A user of the app as the user API and the chat store it. Gson and Firebase fill the public
 * fields by name and need the no-arg constructor.
 */
public class User {
    public long id;
    public String name;
    public String email;
    public String avatar;
    public String company;
    public String workplace;
    public String social_fb;
    public String social_gp;
    public String social_tw;
    public String social_lnkd;

    public User() {
    }

    /**
     * This user as JSON, to pass in fragment arguments.
     */
    public String getUserInJson() {
        return new Gson().toJson(this);
    }
}
