/*
 * Free-text answer to one question, carrying the text the user typed.
 */
package pl.wm.mobilneapi.network.models;

public class QuestionResponseFill extends QuestionResponse {

    private String answer;

    public QuestionResponseFill(long questionId, String answer) {
        super(questionId);
        this.answer = answer;
    }
}
