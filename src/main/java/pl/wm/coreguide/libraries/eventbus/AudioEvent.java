/*
 * Event that carries a single play flag, set when it is built and read back through getPlaying.
 */
package pl.wm.coreguide.libraries.eventbus;

public class AudioEvent {
    private boolean play;

    public AudioEvent(boolean play) {
        this.play = play;
    }

    public boolean getPlaying() {
        return play;
    }
}
