/*
 * Gson fills users or user, depending on which one the JSON contains; the other stays null.
 */
package pl.wm.coreguide.modules.allusers;

import java.util.List;

import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;

public class ResponseUser extends MBase{
    public List<User> users;
    public User user;
}
