/*
 * Dagger binding that builds ConversationDB and fills in its IMContext field. The linker first
 * calls attach, which looks up the IMContext binding by its key string. getDependencies then
 * reports that binding as a members dependency. get constructs the object and hands it to
 * injectMembers, which sets mIMContext from the linked binding.
 */
package com.alibaba.wukong.im.conversation;

import com.alibaba.wukong.im.IMContext;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConversationDB$$InjectAdapter extends Binding<ConversationDB> implements Provider<ConversationDB>, MembersInjector<ConversationDB> {
  private Binding<IMContext> mIMContext;

  public ConversationDB$$InjectAdapter() {
    super("com.alibaba.wukong.im.conversation.ConversationDB", "members/com.alibaba.wukong.im.conversation.ConversationDB", true, ConversationDB.class);
  }

  @Override
  public void attach(Linker linker) {
    mIMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", ConversationDB.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed only as a members dependency and not a get dependency, because the constructor takes
    // no arguments.
    injectMembersBindings.add(mIMContext);
  }

  @Override
  public ConversationDB get() {
    ConversationDB result = new ConversationDB();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConversationDB object) {
    // Relies on attach having run first; until then mIMContext is null here and this line throws.
    object.mIMContext = mIMContext.get();
  }
}
