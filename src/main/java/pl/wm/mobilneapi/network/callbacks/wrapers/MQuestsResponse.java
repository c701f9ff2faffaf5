package pl.wm.mobilneapi.network.callbacks.wrapers;

/**
 * The stored progress of a quest; its id identifies the user's result when it is verified.
 */
public class MQuestsResponse extends MBase {

    public Result result;

    public static class Result {
        public long id;

        public long getId() {
            return id;
        }
    }
}
