package pl.wm.coreguide.modules.quests.point;

/**
 * The host of a quest point's questions: told when a question has been answered, to show the next
 * step.
 */
public interface QuestPointStepListener {

    void onStepCompleted();
}
