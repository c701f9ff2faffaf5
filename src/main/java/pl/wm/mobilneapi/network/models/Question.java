package pl.wm.mobilneapi.network.models;

import java.util.List;

/**
 * A poll question. Type 0 is free text (the user's text kept in answer), 1 single choice, 2
 * multiple choice.
 */
public class Question {

    private long id;
    private String question;
    private int type;
    private List<Answer> answers;
    private String answer;

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public int getType() {
        return type;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
