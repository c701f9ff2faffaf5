/*
 * Fills a TrailPointDetailsFragment's injected fields: members of the Fragment supertype first,
 * then audioHelper from its provider, so each injection gets whatever that provider returns. A
 * null instance throws NullPointerException. The constructor's null checks run only with
 * assertions enabled.
 */
package pl.wm.coreguide.modules.trails.points;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrailPointDetailsFragment_MembersInjector implements MembersInjector<TrailPointDetailsFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<AudioHelper> audioHelperProvider;

  public TrailPointDetailsFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector, Provider<AudioHelper> audioHelperProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert audioHelperProvider != null;
    this.audioHelperProvider = audioHelperProvider;
  }

  @Override
  public void injectMembers(TrailPointDetailsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.audioHelper = audioHelperProvider.get();
  }

  /**
   * Static factory that does the same as calling the constructor with these two arguments.
   */
  public static MembersInjector<TrailPointDetailsFragment> create(
      MembersInjector<Fragment> supertypeInjector, Provider<AudioHelper> audioHelperProvider) {
    return new TrailPointDetailsFragment_MembersInjector(supertypeInjector, audioHelperProvider);
  }
}
