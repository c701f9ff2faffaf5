/*
 * Dagger module providing AudioHelper; @Singleton makes its component cache one instance.
 */
package pl.wm.coreguide.libraries.dagger;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import pl.wm.coreguide.modules.trails.points.AudioHelper;

@Module
public class AudioModule {

	@Provides
	@Singleton
	AudioHelper provideAudioHelper() {
		return new AudioHelper();
	}
}
