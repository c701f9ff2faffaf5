/*
 * Author part of a tweet; getLink reads only screen_name.
 */
package pl.wm.coreguide.modules.news;

public class TwitterUser {
    String screen_name;
}
