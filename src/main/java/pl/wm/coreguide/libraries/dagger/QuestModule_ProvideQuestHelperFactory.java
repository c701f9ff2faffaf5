/*
 * Factory that hands out the QuestHelper made by QuestModule and refuses a null result.
 */
package pl.wm.coreguide.libraries.dagger;

import dagger.internal.Factory;

import pl.wm.coreguide.modules.quests.QuestHelper;

/**
 * Calls QuestModule.provideQuestHelper for each get(); the component wraps it in a ScopedProvider.
 */
public final class QuestModule_ProvideQuestHelperFactory implements Factory<QuestHelper> {
  private final QuestModule module;

  public QuestModule_ProvideQuestHelperFactory(QuestModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public QuestHelper get() {
    // Each get() calls the module again; the scoped provider around it keeps a single instance.
    QuestHelper provided = module.provideQuestHelper();
    if (provided == null) {
      // A null from the module fails here at once instead of reaching the code that uses the
      // helper.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<QuestHelper> create(QuestModule module) {
    return new QuestModule_ProvideQuestHelperFactory(module);
  }
}
