/*
 * Fills in a WMQuestsListFragment's injected members. It first runs the injector for
 * SODrawerBaseFragment's members, then sets questHelper from the QuestHelper provider.
 */
package pl.wm.coreguide.modules.quests;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;

public final class WMQuestsListFragment_MembersInjector implements MembersInjector<WMQuestsListFragment> {
  private final MembersInjector<SODrawerBaseFragment> supertypeInjector;
  private final Provider<QuestHelper> questHelperProvider;

  public WMQuestsListFragment_MembersInjector(
      MembersInjector<SODrawerBaseFragment> supertypeInjector,
      Provider<QuestHelper> questHelperProvider) {  
    // These asserts only check when assertions are enabled. Otherwise a null injector or provider
    // is stored and fails later, in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert questHelperProvider != null;
    this.questHelperProvider = questHelperProvider;
  }

  @Override
  public void injectMembers(WMQuestsListFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are filled first, then the subclass's own field.
    supertypeInjector.injectMembers(instance);
    // Whether each call yields a new QuestHelper or a shared one depends on the provider's
    // binding.
    instance.questHelper = questHelperProvider.get();
  }

  public static MembersInjector<WMQuestsListFragment> create(
      MembersInjector<SODrawerBaseFragment> supertypeInjector,
      Provider<QuestHelper> questHelperProvider) {  
      return new WMQuestsListFragment_MembersInjector(supertypeInjector, questHelperProvider);
  }
}
