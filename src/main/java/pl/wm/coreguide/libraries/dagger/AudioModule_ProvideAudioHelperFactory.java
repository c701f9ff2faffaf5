/*
 * Factory that hands out the AudioHelper made by AudioModule and refuses a null result.
 */
package pl.wm.coreguide.libraries.dagger;

import dagger.internal.Factory;

import pl.wm.coreguide.modules.trails.points.AudioHelper;

/**
 * Calls AudioModule.provideAudioHelper for each get(); the component wraps it in a ScopedProvider.
 */
public final class AudioModule_ProvideAudioHelperFactory implements Factory<AudioHelper> {
  private final AudioModule module;

  public AudioModule_ProvideAudioHelperFactory(AudioModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AudioHelper get() {
    // Each get() calls the module again; the scoped provider around it keeps a single instance.
    AudioHelper provided = module.provideAudioHelper();
    if (provided == null) {
      // A null from the module fails here at once instead of reaching the code that uses the
      // helper.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AudioHelper> create(AudioModule module) {
    return new AudioModule_ProvideAudioHelperFactory(module);
  }
}
