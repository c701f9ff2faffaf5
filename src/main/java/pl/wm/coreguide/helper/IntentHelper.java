/*
 * Fills an Intent with an action string and long extras naming a trail point, optionally with a
 * quest, for a receiver that reads them back by these keys.
 */
package pl.wm.coreguide.helper;

import android.content.Intent;

public class IntentHelper {

    public static final String ACTION_SHOW_TRAIL_POINT = "ACTION_SHOW_TRAIL_POINT";
    public static final String PARAM_TRAIL_ID = "TRAIL_ID";
    public static final String PARAM_TRAIL_POINT_ID = "TRAIL_POINT_ID";


    public static final String ACTION_SHOW_TRAIL_POINT_OR_QUEST = "ACTION_SHOW_TRAIL_POINT_OR_QUEST";
    public static final String PARAM_QUEST_ID = "QUEST_ID";


    /**
     * Ids are stored as long extras, so readers need getLongExtra; the action set here replaces
     * any earlier one.
     */
    public static void setShowTrailPointIntent(Intent intent, long trail_id, long point_id) {
        intent.setAction(ACTION_SHOW_TRAIL_POINT);
        intent.putExtra(PARAM_TRAIL_ID, trail_id);
        intent.putExtra(PARAM_TRAIL_POINT_ID, point_id);
    }

    public static void setShowTrailPointOrQuestIntent(Intent intent, long trail_id, long point_id, long quest_id) {
        intent.setAction(ACTION_SHOW_TRAIL_POINT_OR_QUEST);
        intent.putExtra(PARAM_TRAIL_ID, trail_id);
        intent.putExtra(PARAM_TRAIL_POINT_ID, point_id);
        intent.putExtra(PARAM_QUEST_ID, quest_id);
    }

}
