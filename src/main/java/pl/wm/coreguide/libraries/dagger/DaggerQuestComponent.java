/*
 * Wires QuestModule into five quest fragments. initialize creates a single scoped QuestHelper
 * provider and one members injector per fragment type, all fed by that provider, and each inject
 * overload passes its fragment to the matching injector. The constructor is private, so instances
 * come from builder().build() or create(), and initialize must run before any inject call because
 * the injector fields are null until then.
 */
package pl.wm.coreguide.libraries.dagger;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import pl.wm.coreguide.modules.quests.QuestHelper;
import pl.wm.coreguide.modules.quests.SOBaseQuestFragment;
import pl.wm.coreguide.modules.quests.SOBaseQuestFragment_MembersInjector;
import pl.wm.coreguide.modules.quests.SOQuestPointDetailsFragment;
import pl.wm.coreguide.modules.quests.SOQuestPointDetailsFragment_MembersInjector;
import pl.wm.coreguide.modules.quests.SOQuestResultsFragment;
import pl.wm.coreguide.modules.quests.SOQuestResultsFragment_MembersInjector;
import pl.wm.coreguide.modules.quests.SOQuestResultsVerifyFragment;
import pl.wm.coreguide.modules.quests.SOQuestResultsVerifyFragment_MembersInjector;
import pl.wm.coreguide.modules.quests.WMQuestsListFragment;
import pl.wm.coreguide.modules.quests.WMQuestsListFragment_MembersInjector;

public final class DaggerQuestComponent implements QuestComponent {
  /**
   * Shared by all five injectors; its scope makes every fragment injected by this component
   * receive the same QuestHelper.
   */
  private Provider<QuestHelper> provideQuestHelperProvider;
  private MembersInjector<SOBaseQuestFragment> sOBaseQuestFragmentMembersInjector;
  private MembersInjector<WMQuestsListFragment> wMQuestsListFragmentMembersInjector;
  private MembersInjector<SOQuestPointDetailsFragment>
      sOQuestPointDetailsFragmentMembersInjector;
  private MembersInjector<SOQuestResultsFragment> sOQuestResultsFragmentMembersInjector;
  private MembersInjector<SOQuestResultsVerifyFragment>
      sOQuestResultsVerifyFragmentMembersInjector;

  private DaggerQuestComponent(Builder builder) {  
    // The assert runs only when assertions are enabled; Builder.build is the only caller shown,
    // and it passes itself.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Equivalent to builder().build() with the default QuestModule.
   */
  public static QuestComponent create() {  
    return builder().build();
  }

  private void initialize(final Builder builder) {  
    // ScopedProvider caches the first QuestHelper from the factory. A second DaggerQuestComponent
    // gets its own helper, so the singleton holds per component, not per process.
    this.provideQuestHelperProvider =
        ScopedProvider.create(QuestModule_ProvideQuestHelperFactory.create(builder.questModule));

    // The first argument injects supertype members; noOp skips that, so only each fragment's own
    // injection points are filled.
    this.sOBaseQuestFragmentMembersInjector =
        SOBaseQuestFragment_MembersInjector.create(
            MembersInjectors.noOp(), provideQuestHelperProvider);

    this.wMQuestsListFragmentMembersInjector =
        WMQuestsListFragment_MembersInjector.create(
            MembersInjectors.noOp(), provideQuestHelperProvider);

    this.sOQuestPointDetailsFragmentMembersInjector =
        SOQuestPointDetailsFragment_MembersInjector.create(
            MembersInjectors.noOp(), provideQuestHelperProvider);

    this.sOQuestResultsFragmentMembersInjector =
        SOQuestResultsFragment_MembersInjector.create(
            MembersInjectors.noOp(), provideQuestHelperProvider);

    this.sOQuestResultsVerifyFragmentMembersInjector =
        SOQuestResultsVerifyFragment_MembersInjector.create(
            MembersInjectors.noOp(), provideQuestHelperProvider);
  }

  @Override
  public void inject(SOBaseQuestFragment sOBaseQuestFragment) {  
    // Members are set on the passed fragment itself, and each call uses the same cached
    // QuestHelper.
    sOBaseQuestFragmentMembersInjector.injectMembers(sOBaseQuestFragment);
  }

  @Override
  public void inject(WMQuestsListFragment wMQuestsListFragment) {  
    wMQuestsListFragmentMembersInjector.injectMembers(wMQuestsListFragment);
  }

  @Override
  public void inject(SOQuestPointDetailsFragment sOQuestPointDetailsFragment) {  
    sOQuestPointDetailsFragmentMembersInjector.injectMembers(sOQuestPointDetailsFragment);
  }

  @Override
  public void inject(SOQuestResultsFragment sOQuestResultsFragment) {  
    sOQuestResultsFragmentMembersInjector.injectMembers(sOQuestResultsFragment);
  }

  @Override
  public void inject(SOQuestResultsVerifyFragment sOQuestResultsVerifyFragment) {  
    sOQuestResultsVerifyFragmentMembersInjector.injectMembers(sOQuestResultsVerifyFragment);
  }

  public static final class Builder {
    private QuestModule questModule;
  
    private Builder() {  
    }
  
    public QuestComponent build() {  
      // Without an explicit module a new QuestModule is used, so builder().build() needs no setup.
      if (questModule == null) {
        this.questModule = new QuestModule();
      }
      return new DaggerQuestComponent(this);
    }
  
    public Builder questModule(QuestModule questModule) {  
      // null is refused with a NullPointerException naming the module, and any module already set
      // is kept.
      if (questModule == null) {
        throw new NullPointerException("questModule");
      }
      this.questModule = questModule;
      return this;
    }
  }
}
