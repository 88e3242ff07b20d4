/*
 * Dagger binding that produces ConversationCache objects: get just calls the no-argument
 * constructor, and because it overrides neither attach nor getDependencies it links no other
 * bindings and injects no members.
 */
package com.alibaba.wukong.im.conversation;

import com.alibaba.wukong.im.ConversationCache;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ConversationCache$$InjectAdapter extends Binding<ConversationCache> implements Provider<ConversationCache> {
  public ConversationCache$$InjectAdapter() {
    super("com.alibaba.wukong.im.conversation.ConversationCache", "members/com.alibaba.wukong.im.conversation.ConversationCache", true, ConversationCache.class);
  }

  @Override
  public ConversationCache get() {
    ConversationCache result = new ConversationCache();
    return result;
  }
}
