/*
 * Drives one MediaPlayer through setting a source, asynchronous preparation, play and pause
 * toggling, and completion, and reports progress to an optional listener in whole seconds. A setup
 * call sets the source, then onClick asks for preparation, and onPrepared starts playback if play
 * is still wanted. While playing, a Timer posts a message at once and then every second to a
 * Handler, which reads the position and forwards it. The flags isPlaying, isPrepared and
 * isPreparing are shared between onClick and the player callbacks.
 */
package pl.wm.coreguide.modules.trails.points;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import pl.wm.mobilneapi.util.Log;

public class AudioHelper implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
  public interface AudioListener {
    void onBufferUpdate(int buffered);

    void onProgressUpdate(int progress);

    void onAudioStarted(int duration);

    void onAudioCompleted();
  }

  private MediaPlayer player = new MediaPlayer();
  private int duration;
  /**
   * isPlaying is the wanted state that onClick flips; isPrepared means preparation was requested
   * for the current source; isPreparing stays true until onPrepared runs.
   */
  private boolean isPlaying, isPrepared, isPreparing;
  private AudioListener audioListener;
  private Timer timer = new Timer();
  /**
   * Built with no looper argument, so it delivers on the thread that constructs this helper; the
   * position is turned from milliseconds into seconds by integer division.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (audioListener != null) {
        audioListener.onProgressUpdate(Math.round(player.getCurrentPosition() / 1000));
      }
    }
  };

  public AudioHelper() {
    init();
  }

  public AudioHelper init() {
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    player.setOnPreparedListener(this);
    player.setOnBufferingUpdateListener(this);
    player.setOnCompletionListener(this);
    return this;
  }

  /**
   * Toggles the wanted state and returns it. Right after setup, false becomes true, prepareAsync
   * is called and true is returned. A second click before onPrepared only sets false, so
   * onPrepared will not start playback. If prepareAsync throws, the method returns false.
   */
  public boolean onClick() {
    isPlaying = !isPlaying;
    if (!isPrepared) {
      try {
        player.prepareAsync();
      } catch (IllegalStateException e) {
        isPlaying = false;
        return false;
      }
      isPrepared = true;
      isPreparing = true;
    } else if (!isPreparing) {
      if (isPlaying) {
        if (!player.isPlaying()) {
          player.start();
          startTimer();
        }
      } else {
        player.pause();
        stopTimer();
      }
    }
    return isPlaying;
  }

  public void setup(AssetFileDescriptor afd) {
    Log.d(getClass().getSimpleName(), "Setup from assets.");
    isPlaying = false;
    player.reset();
    isPrepared = false;
    try {
      player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      afd.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void setup(String url) {
    Log.d(getClass().getSimpleName(), "Setup from url.");
    isPlaying = false;
    player.reset();
    isPrepared = false;
    try {
      player.setDataSource(url);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void startTimer() {
    // A cancelled Timer cannot be scheduled again, so each start uses a new one.
    timer = new Timer();
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        handler.obtainMessage(1).sendToTarget();
      }
    }, 0, 1000);
  }

  private void stopTimer() {
    timer.cancel();
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    isPreparing = false;
    // Duration in whole seconds; for example, 95400 ms gives 95.
    duration = mp.getDuration() / 1000;
    if (isPlaying) {
      if (audioListener != null) {
        audioListener.onAudioStarted(duration);
      }
      mp.start();
      startTimer();
    }
  }

  public void setAudioListener(AudioListener listener) {
    this.audioListener = listener;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    stop();
    stopTimer();
    if (audioListener != null) {
      audioListener.onProgressUpdate(duration);
      audioListener.onAudioCompleted();
    }
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    if (audioListener != null) {
      // Buffered share of the track in seconds: 40% of 300 s gives 120. Before onPrepared,
      // duration is 0, so 0 is sent.
      audioListener.onBufferUpdate((int) ((percent / 100f) * duration));
    }
  }

  public void stop() {
    isPlaying = false;
    if (player.isPlaying()) {
      player.stop();
      stopTimer();
    }
  }

  public void reset() {
    isPlaying = false;
    if (player.isPlaying()) {
      player.reset();
      stopTimer();
    }
  }

  public boolean isPlaying() {
    return isPlaying;
  }
}
