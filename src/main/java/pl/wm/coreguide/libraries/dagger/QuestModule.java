/*
 * Dagger module providing QuestHelper; @Singleton makes its component cache one instance.
 */
package pl.wm.coreguide.libraries.dagger;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import pl.wm.coreguide.modules.quests.QuestHelper;

@Module
public class QuestModule {

	@Provides
	@Singleton
	QuestHelper provideQuestHelper() {
		return new QuestHelper();
	}
}
