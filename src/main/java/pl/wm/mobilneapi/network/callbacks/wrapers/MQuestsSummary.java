package pl.wm.mobilneapi.network.callbacks.wrapers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's quest statistics and badges, and the standings of all users (best first).
 */
public class MQuestsSummary extends MBase {

    public Stats stats;
    @SerializedName("standings")
    public List<Standing> standingsList;

    public static class Stats {
        public Counter points;
        public Counter score;
        @SerializedName("badges")
        public List<Badge> badgesList;

        public static class Badge {
            public long id;
        }
    }

    /** The user's part of a total. */
    public static class Counter {
        public long user;
        public long total;

        /** Whole percent of the total, e.g. "40%"; "0%" for a total of 0. */
        public String getPercentage() {
            return (total == 0 ? 0 : user * 100 / total) + "%";
        }
    }

    public static class Standing {
        public long id;
        public String name;
        public long score;
    }
}
