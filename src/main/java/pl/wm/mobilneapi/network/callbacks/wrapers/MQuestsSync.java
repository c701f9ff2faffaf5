package pl.wm.mobilneapi.network.callbacks.wrapers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's stored quest progress: start and end of each quest in seconds (end null while
 * unfinished).
 */
public class MQuestsSync extends MBase {

    @SerializedName("quests")
    public List<QuestResponse> questsList;

    public static class QuestResponse {
        public long quest_id;
        public Long startTime;
        public Long endTime;
    }
}
