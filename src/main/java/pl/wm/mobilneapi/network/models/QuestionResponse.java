package pl.wm.mobilneapi.network.models;

/**
 * The user's answer to one question of a PollResponse.
 */
public abstract class QuestionResponse {

    protected long question_id;

    protected QuestionResponse(long questionId) {
        this.question_id = questionId;
    }
}
