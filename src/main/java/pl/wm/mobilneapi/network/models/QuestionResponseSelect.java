/*
 * Single-choice answer to one question, carrying the chosen answer's id.
 */
package pl.wm.mobilneapi.network.models;

public class QuestionResponseSelect extends QuestionResponse {

    private long answer_id;

    public QuestionResponseSelect(long questionId, long answerId) {
        super(questionId);
        this.answer_id = answerId;
    }
}
