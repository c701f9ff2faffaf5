/*
 * Fills the injectable fields of a SOQuestResultsFragment: the base fragment's members go through
 * the supertype injector, then questHelper comes from its provider. Both collaborators are set
 * once at construction and used for every fragment injected.
 */
package pl.wm.coreguide.modules.quests;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;

public final class SOQuestResultsFragment_MembersInjector implements MembersInjector<SOQuestResultsFragment> {
    private final MembersInjector<SODrawerBaseFragment> supertypeInjector;
    private final Provider<QuestHelper> questHelperProvider;

    public SOQuestResultsFragment_MembersInjector(MembersInjector<SODrawerBaseFragment> supertypeInjector, Provider<QuestHelper> questHelperProvider) {
        // These checks run only when assertions are enabled; otherwise a null argument surfaces
        // later in injectMembers.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert questHelperProvider != null;
        this.questHelperProvider = questHelperProvider;
    }

    @Override
    public void injectMembers(SOQuestResultsFragment instance) {
        // A null fragment is rejected with NullPointerException before anything is injected.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Base-class members come first, so they are in place before the subclass field is
            // set.
            supertypeInjector.injectMembers(instance);
            instance.questHelper = questHelperProvider.get();
        }
    }

    /**
     * Static factory equivalent to calling the constructor.
     */
    public static MembersInjector<SOQuestResultsFragment> create(MembersInjector<SODrawerBaseFragment> supertypeInjector, Provider<QuestHelper> questHelperProvider) {
        return new SOQuestResultsFragment_MembersInjector(supertypeInjector, questHelperProvider);
    }
}
