package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.List;

/**
 * The user's progress in one quest, posted by MConnection.postQuestInfo: start and end in
 * seconds (end null while unfinished), the ids of the points done and the answers given. The
 * server scores the first-try answers.
 */
public class MQuestsPoints {

    public long quest_id;
    public Long start_time;
    public Long end_time;
    public List<Long> points;
    public List<Answer> answers;

    public MQuestsPoints(long questId, Long startTime, Long endTime, List<Long> points, List<Answer> answers) {
        this.quest_id = questId;
        this.start_time = startTime;
        this.end_time = endTime;
        this.points = points;
        this.answers = answers;
    }

    public static class Answer {
        public long answer_id;
        public boolean first_try;

        public Answer(long answerId, boolean firstTry) {
            this.answer_id = answerId;
            this.first_try = firstTry;
        }
    }
}
