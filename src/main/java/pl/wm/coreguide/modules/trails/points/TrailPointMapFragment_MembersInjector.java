/*
 * Injects TrailPointMapFragment's fields: first the supertype's members through the injector it is
 * given, then audioHelper from its provider, called on each injection.
 */
package pl.wm.coreguide.modules.trails.points;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrailPointMapFragment_MembersInjector implements MembersInjector<TrailPointMapFragment> {
  private final MembersInjector<TrailPointBaseMapFragment> supertypeInjector;
  private final Provider<AudioHelper> audioHelperProvider;

  public TrailPointMapFragment_MembersInjector(
      MembersInjector<TrailPointBaseMapFragment> supertypeInjector,
      Provider<AudioHelper> audioHelperProvider) {
    // These null checks apply only when the JVM runs with assertions enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert audioHelperProvider != null;
    this.audioHelperProvider = audioHelperProvider;
  }

  @Override
  public void injectMembers(TrailPointMapFragment instance) {
    // A null target is rejected before either injection step runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.audioHelper = audioHelperProvider.get();
  }

  /**
   * Static factory that pairs the supertype injector with the audio helper provider.
   */
  public static MembersInjector<TrailPointMapFragment> create(
      MembersInjector<TrailPointBaseMapFragment> supertypeInjector,
      Provider<AudioHelper> audioHelperProvider) {
    return new TrailPointMapFragment_MembersInjector(supertypeInjector, audioHelperProvider);
  }
}
