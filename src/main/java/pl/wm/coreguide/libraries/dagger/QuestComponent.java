/*
 * Declares the Dagger singleton component over QuestModule and the five quest fragments it can
 * inject. Each overload fills that fragment's injected members from the component's one scoped
 * QuestHelper, so all five share it per component instance.
 */
package pl.wm.coreguide.libraries.dagger;

import dagger.Component;

import javax.inject.Singleton;

import pl.wm.coreguide.modules.quests.SOBaseQuestFragment;
import pl.wm.coreguide.modules.quests.SOQuestPointDetailsFragment;
import pl.wm.coreguide.modules.quests.SOQuestResultsFragment;
import pl.wm.coreguide.modules.quests.SOQuestResultsVerifyFragment;
import pl.wm.coreguide.modules.quests.WMQuestsListFragment;

@Singleton
@Component(modules = QuestModule.class)
public interface QuestComponent {

	void inject(SOBaseQuestFragment sobaseQuestFragment);

	void inject(WMQuestsListFragment wmQuestsListFragment);

	void inject(final SOQuestPointDetailsFragment soQuestPointDetailsFragment);

	void inject(final SOQuestResultsFragment soQuestResultsFragment);

	void inject(SOQuestResultsVerifyFragment soQuestResultsVerifyFragment);
}
