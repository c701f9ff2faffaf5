/*
 * Top-level wrapper whose data list holds the FacebookResponseData posts.
 */
package pl.wm.coreguide.modules.news;

import java.util.List;

public class FacebookResponse {

    public List<FacebookResponseData> data;

}
