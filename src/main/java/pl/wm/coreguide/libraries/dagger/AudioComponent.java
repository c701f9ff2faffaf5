/*
 * Dagger singleton component over AudioModule that injects into the two trail point fragments,
 * which share one AudioHelper per component instance.
 */
package pl.wm.coreguide.libraries.dagger;

import dagger.Component;

import javax.inject.Singleton;

import pl.wm.coreguide.modules.trails.points.TrailPointDetailsFragment;
import pl.wm.coreguide.modules.trails.points.TrailPointMapFragment;

@Singleton
@Component(modules = AudioModule.class)
public interface AudioComponent {
	void inject(TrailPointDetailsFragment trailPointDetailsFragment);
	void inject(TrailPointMapFragment trailPointMapFragment);
}
