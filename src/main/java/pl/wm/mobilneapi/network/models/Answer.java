package pl.wm.mobilneapi.network.models;

/**
 * A choice of a poll question: check is the user's selection, percent the share of respondents
 * in results.
 */
public class Answer {

    private long id;
    private String answer;
    private double percent;
    private boolean check;

    public long getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public double getPercent() {
        return percent;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
