/*
 * Declares a stopAudio call for fragments that play audio.
 */
package pl.wm.coreguide.modules.trails.points;

public interface AudioFragment {
  void stopAudio();
}
