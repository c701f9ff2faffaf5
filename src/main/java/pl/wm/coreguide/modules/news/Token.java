/*
 * Token response body; NewsFragment prefixes access_token with Bearer.
 */
package pl.wm.coreguide.modules.news;

public class Token{
    public String token_type;
    public String access_token;
}
