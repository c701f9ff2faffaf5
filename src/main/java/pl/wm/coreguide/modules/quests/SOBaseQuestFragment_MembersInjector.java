/*
 * Fills the injected fields of SOBaseQuestFragment: it injects the map-fragment base members
 * through the supertype injector, then sets questHelper from its provider.
 */
package pl.wm.coreguide.modules.quests;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.wm.coreguide.modules.map.BaseMapFragment;

public final class SOBaseQuestFragment_MembersInjector implements MembersInjector<SOBaseQuestFragment> {
  private final MembersInjector<BaseMapFragment> supertypeInjector;
  private final Provider<QuestHelper> questHelperProvider;

  public SOBaseQuestFragment_MembersInjector(
      MembersInjector<BaseMapFragment> supertypeInjector,
      Provider<QuestHelper> questHelperProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert questHelperProvider != null;
    this.questHelperProvider = questHelperProvider;
  }

  @Override
  public void injectMembers(SOBaseQuestFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.questHelper = questHelperProvider.get();
  }

  /**
   * Factory that wires the injector with its two dependencies. Both must be non-null, which the
   * constructor's asserts check only when assertions are enabled.
   */
  public static MembersInjector<SOBaseQuestFragment> create(
      MembersInjector<BaseMapFragment> supertypeInjector,
      Provider<QuestHelper> questHelperProvider) {
    return new SOBaseQuestFragment_MembersInjector(supertypeInjector, questHelperProvider);
  }
}
