package pl.wm.mobilneapi.network.models;

import java.util.ArrayList;

/**
 * A filled-in poll: when the user began and finished ("yyyy-MM-dd HH:mm:ss") and the answers.
 */
public class PollResponse {

    private long poll_id;
    private String start;
    private String stop;
    private ArrayList<QuestionResponse> responses;

    public PollResponse(long pollId, String startTime, String stopTime, ArrayList<QuestionResponse> responses) {
        this.poll_id = pollId;
        this.start = startTime;
        this.stop = stopTime;
        this.responses = responses;
    }
}
