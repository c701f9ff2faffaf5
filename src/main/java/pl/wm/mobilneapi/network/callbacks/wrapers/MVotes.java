package pl.wm.mobilneapi.network.callbacks.wrapers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.wm.localdatabase.votes;

/**
 * The user's votes on the list voted on; sent with an "already voted" refusal too.
 */
public class MVotes extends MBase {

    public static final String ALREADY_VOTED = "already_voted";

    @SerializedName("votes")
    public List<votes> votesList;
}
