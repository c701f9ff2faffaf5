package pl.wm.mobilneapi.network.callbacks.wrapers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.wm.database.comments;

/**
 * The comments of one item; also the body of a post (ids of 0 and below are new comments).
 */
public class MComments extends MBase {

    @SerializedName("comments")
    public List<comments> commentsList;

    public MComments() {
    }
}
