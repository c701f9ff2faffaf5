/*
 * Fills the injectable fields of a SOQuestResultsVerifyFragment: the base fragment's members first
 * through the supertype injector, then questHelper from its provider. Both collaborators are set
 * once at construction and used for every fragment injected.
 */
package pl.wm.coreguide.modules.quests;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;

public final class SOQuestResultsVerifyFragment_MembersInjector implements MembersInjector<SOQuestResultsVerifyFragment> {
    private final MembersInjector<SODrawerBaseFragment> supertypeInjector;
    private final Provider<QuestHelper> questHelperProvider;

    public SOQuestResultsVerifyFragment_MembersInjector(MembersInjector<SODrawerBaseFragment> supertypeInjector, Provider<QuestHelper> questHelperProvider) {
        // Active only with assertions enabled; without them, a null argument is stored and fails
        // later in injectMembers.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert questHelperProvider != null;
        this.questHelperProvider = questHelperProvider;
    }

    @Override
    public void injectMembers(SOQuestResultsVerifyFragment instance) {
        // A null fragment is rejected with NullPointerException before anything is injected.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The supertype goes first so base-class fields are set before questHelper.
            supertypeInjector.injectMembers(instance);
            // One provider lookup per injected fragment; sharing of the helper depends on the
            // provider.
            instance.questHelper = questHelperProvider.get();
        }
    }

    /**
     * Static factory with the same effect as the constructor.
     */
    public static MembersInjector<SOQuestResultsVerifyFragment> create(MembersInjector<SODrawerBaseFragment> supertypeInjector, Provider<QuestHelper> questHelperProvider) {
        return new SOQuestResultsVerifyFragment_MembersInjector(supertypeInjector, questHelperProvider);
    }
}
