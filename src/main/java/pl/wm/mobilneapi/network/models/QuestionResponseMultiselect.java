/*
 * Multiple-choice answer to one question, carrying the ids of all chosen answers.
 */
package pl.wm.mobilneapi.network.models;

import java.util.List;

public class QuestionResponseMultiselect extends QuestionResponse {

    private List<Long> answer_ids;

    public QuestionResponseMultiselect(long questionId, List<Long> answerIds) {
        super(questionId);
        this.answer_ids = answerIds;
    }
}
