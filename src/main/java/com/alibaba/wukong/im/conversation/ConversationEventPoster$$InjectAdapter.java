/*
 * Dagger injection adapter that builds ConversationEventPoster instances and fills their
 * mConversationCache field. The Linker must call attach first, because it resolves the cache
 * binding that createPoster and injectPoster later read. get and injectMembers both go through
 * injectPoster, so a new instance and an existing one are injected the same way.
 */
package com.alibaba.wukong.im.conversation;

import com.alibaba.wukong.im.ConversationCache;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConversationEventPoster$$InjectAdapter extends Binding<ConversationEventPoster>
        implements MembersInjector<ConversationEventPoster>, Provider<ConversationEventPoster> {
    private Binding<ConversationCache> conversationCacheBinding;

    @Override
    public ConversationEventPoster get() {
        return createPoster();
    }

    @Override
    public void injectMembers(ConversationEventPoster object) {
        injectPoster(object);
    }

    public ConversationEventPoster$$InjectAdapter() {
        // Passes the provide key, the members-injection key, true for the singleton flag and the
        // class that requires this binding.
        super("com.alibaba.wukong.im.conversation.ConversationEventPoster", "members/com.alibaba.wukong.im.conversation.ConversationEventPoster", true, ConversationEventPoster.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Until this runs conversationCacheBinding is null, so calling get or injectMembers
        // earlier would throw a NullPointerException.
        conversationCacheBinding = (Binding<ConversationCache>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationCache", ConversationEventPoster.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The constructor takes no arguments, so the cache binding is needed only for members
        // injection and nothing goes into getBindings.
        injectMembersBindings.add(conversationCacheBinding);
    }

    public ConversationEventPoster createPoster() {
        ConversationEventPoster result = new ConversationEventPoster();
        injectPoster(result);
        return result;
    }

    public void injectPoster(ConversationEventPoster object) {
        object.mConversationCache = conversationCacheBinding.get();
    }
}
