/*
 * Wires AudioModule into the two trail point fragments. initialize builds one scoped AudioHelper
 * provider and two members injectors that share it, and each inject call hands the fragment to its
 * injector. Instances come only from builder() or create().
 */
package pl.wm.coreguide.libraries.dagger;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import pl.wm.coreguide.modules.trails.points.AudioHelper;
import pl.wm.coreguide.modules.trails.points.TrailPointDetailsFragment;
import pl.wm.coreguide.modules.trails.points.TrailPointDetailsFragment_MembersInjector;
import pl.wm.coreguide.modules.trails.points.TrailPointMapFragment;
import pl.wm.coreguide.modules.trails.points.TrailPointMapFragment_MembersInjector;

public final class DaggerAudioComponent implements AudioComponent {
  private Provider<AudioHelper> provideAudioHelperProvider;
  private MembersInjector<TrailPointDetailsFragment> trailPointDetailsFragmentMembersInjector;
  private MembersInjector<TrailPointMapFragment> trailPointMapFragmentMembersInjector;

  private DaggerAudioComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  public static AudioComponent create() {  
    return builder().build();
  }

  private void initialize(final Builder builder) {  
    // ScopedProvider keeps the first AudioHelper it makes and returns it on every later request,
    // so both fragments share one per component instance, not per process.
    this.provideAudioHelperProvider =
        ScopedProvider.create(AudioModule_ProvideAudioHelperFactory.create(builder.audioModule));

    // The no-op injector means nothing is injected for the fragment's supertypes before its own
    // members.
    this.trailPointDetailsFragmentMembersInjector =
        TrailPointDetailsFragment_MembersInjector.create(
            MembersInjectors.noOp(), provideAudioHelperProvider);

    this.trailPointMapFragmentMembersInjector =
        TrailPointMapFragment_MembersInjector.create(
            MembersInjectors.noOp(), provideAudioHelperProvider);
  }

  @Override
  public void inject(TrailPointDetailsFragment trailPointDetailsFragment) {  
    trailPointDetailsFragmentMembersInjector.injectMembers(trailPointDetailsFragment);
  }

  @Override
  public void inject(TrailPointMapFragment trailPointMapFragment) {  
    trailPointMapFragmentMembersInjector.injectMembers(trailPointMapFragment);
  }

  public static final class Builder {
    private AudioModule audioModule;
  
    private Builder() {  
    }
  
    public AudioComponent build() {  
      // An unset module is replaced with a default AudioModule, so create() works without
      // configuration.
      if (audioModule == null) {
        this.audioModule = new AudioModule();
      }
      return new DaggerAudioComponent(this);
    }
  
    public Builder audioModule(AudioModule audioModule) {  
      // Passing null is rejected at once rather than silently falling back to the default.
      if (audioModule == null) {
        throw new NullPointerException("audioModule");
      }
      this.audioModule = audioModule;
      return this;
    }
  }
}
