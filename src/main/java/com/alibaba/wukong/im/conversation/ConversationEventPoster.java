/*
 * Fans out conversation events to two static listener registries: ConversationListener for
 * additions and removals, and ConversationChangeListener for per-field changes and typing events.
 * Single-conversation post methods wrap their argument in a one-element list, batch methods pass
 * their list through, and each hands a Runnable to CallbackUtils.runOnUiThread that loops over the
 * current registry while holding that registry's lock. Registration takes the same lock and, while
 * a loop is running, swaps in a copy before changing it, so a listener that registers or
 * unregisters from inside its own callback leaves the running loop intact. Typing events also need
 * the injected ConversationCache.
 */
package com.alibaba.wukong.im.conversation;

import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.idl.typing.models.DeliveryTypingModel;
import com.alibaba.wukong.idl.typing.models.TypingModel;
import com.alibaba.wukong.im.CachedConversation;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationCache;
import com.alibaba.wukong.im.ConversationChangeListener;
import com.alibaba.wukong.im.ConversationListener;
import com.alibaba.wukong.im.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The registries and their lock are static and shared by every instance, so listeners registered
 * through any poster receive events posted through any other.
 */
@Singleton
public class ConversationEventPoster {

    /**
     * Guards changeListeners for registration and for every change dispatch, typing events
     * included; the addition and removal registry uses the poster instance as its lock instead.
     */
    private static final Object changeListenersLock = new Object();
    /**
     * Add and remove may replace this reference with a copy during a dispatch, so code must read
     * the field each time rather than keep an earlier reference.
     */
    private static List<ConversationChangeListener> changeListeners =
            Collections.synchronizedList(new ArrayList<ConversationChangeListener>());
    /**
     * Read and replaced only while the poster instance is locked, by addListener, removeListener
     * and the added and removed dispatch Runnables.
     */
    private static List<ConversationListener> listeners =
            Collections.synchronizedList(new ArrayList<ConversationListener>());

    /**
     * Set by the generated inject adapter right after construction. Only postTypingEvents reads
     * it, so it has to be injected before any typing event is posted.
     */
    @Inject
    protected ConversationCache mConversationCache;

    /**
     * True only while a change-listener loop runs under changeListenersLock; addChangeListener and
     * removeChangeListener check it to decide whether to copy the list first.
     */
    private boolean changeDispatching = false;
    /**
     * Same role as changeDispatching, but for the ConversationListener loops that run while the
     * poster instance is locked.
     */
    private boolean listenerDispatching = false;

    /**
     * The adapter in this package calls this constructor and then injects mConversationCache, so
     * the field is null until injection finishes.
     */
    @Inject
    protected ConversationEventPoster() {

    }

    /**
     * Null is ignored, and duplicates are not checked, so adding a listener twice delivers each
     * event to it twice. From inside a change callback the lock is reentrant and changeDispatching
     * is true, so the list is copied and the running for-each keeps iterating the old list without
     * a ConcurrentModificationException. The new listener then gets events from the next dispatch
     * on. Another thread waits on the lock until the loop ends, and by then the flag is false
     * again.
     */
    public void addChangeListener(ConversationChangeListener listener) {
        if (listener != null) {
            synchronized (changeListenersLock) {
                if (changeDispatching) {
                    changeListeners = new ArrayList<ConversationChangeListener>(changeListeners);
                }
                changeListeners.add(listener);
            }
        }
    }

    /**
     * List.remove drops only the first matching entry, so a listener added twice needs two calls,
     * and removing an unregistered listener changes nothing. A removal made inside a callback
     * takes effect only from the next dispatch.
     */
    public void removeChangeListener(ConversationChangeListener listener) {
        if (listener != null) {
            synchronized (changeListenersLock) {
                if (changeDispatching) {
                    changeListeners = new ArrayList<ConversationChangeListener>(changeListeners);
                }
                changeListeners.remove(listener);
            }
        }
    }

    /**
     * Synchronized on the poster instance, which is the same monitor the added and removed
     * Runnables lock, so the reentrant-copy reasoning of addChangeListener applies here too.
     */
    public synchronized void addListener(ConversationListener listener) {
        if (listener != null) {
            if (listenerDispatching) {
                listeners = new ArrayList<ConversationListener>(listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * Removes at most one matching entry. A removal made during a dispatch leaves the listener
     * receiving the current event.
     */
    public synchronized void removeListener(ConversationListener listener) {
        if (listener != null) {
            if (listenerDispatching) {
                listeners = new ArrayList<ConversationListener>(listeners);
            }
            listeners.remove(listener);
        }
    }

    /**
     * A null conversation posts nothing. Example: posting conversation c calls onAdded on each
     * registered ConversationListener with the list [c].
     */
    public void postConversationAdded(Conversation conversation) {
        if (conversation != null) {
            // The list is built before the Runnable is handed off, so every listener receives the
            // same one-element list object.
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Holding the poster's own monitor here makes addListener and removeListener
                    // on other threads wait until every listener has been called.
                    synchronized (ConversationEventPoster.this) {
                        // Set before the loop so that a callback which adds or removes a listener
                        // makes those methods copy the list instead of changing the one being
                        // iterated.
                        ConversationEventPoster.this.listenerDispatching = true;
                        // The static field is read once when the loop starts, so a copy installed
                        // mid-loop is seen only by later dispatches.
                        for (ConversationListener listener: ConversationEventPoster.listeners) {
                            listener.onAdded(list);
                        }
                        ConversationEventPoster.this.listenerDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Null or empty lists post nothing. The caller's list is passed to the listeners as it is,
     * without being copied.
     */
    public void postConversationsAdded(final ArrayList<Conversation> list) {
        if (list != null && !list.isEmpty()) {
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (ConversationEventPoster.this) {
                        ConversationEventPoster.this.listenerDispatching = true;
                        for (ConversationListener listener: ConversationEventPoster.listeners) {
                            listener.onAdded(list);
                        }
                        ConversationEventPoster.this.listenerDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Mirrors postConversationAdded but calls onRemoved; a null conversation posts nothing.
     */
    public void postConversationRemoved(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (ConversationEventPoster.this) {
                        ConversationEventPoster.this.listenerDispatching = true;
                        for (ConversationListener listener: ConversationEventPoster.listeners) {
                            listener.onRemoved(list);
                        }
                        ConversationEventPoster.this.listenerDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Batch form of postConversationRemoved: every listener gets the whole list in one onRemoved
     * call. Null or empty lists are skipped.
     */
    public void postConversationsRemoved(final ArrayList<Conversation> list) {
        if (list != null && !list.isEmpty()) {
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (ConversationEventPoster.this) {
                        ConversationEventPoster.this.listenerDispatching = true;
                        for (ConversationListener listener: ConversationEventPoster.listeners) {
                            listener.onRemoved(list);
                        }
                        ConversationEventPoster.this.listenerDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * First of the change posts, all built the same way: ignore null, wrap the conversation in a
     * list, then call one ConversationChangeListener method per listener under
     * changeListenersLock.
     */
    public void postTitleChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Change dispatch locks changeListenersLock rather than the poster, so it
                    // never waits on addition or removal dispatch or on addListener.
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onTitleChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Same pattern as postTitleChanged, but the callback is onIconChanged.
     */
    public void postIconChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onIconChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * A null conversation posts nothing; otherwise each change listener gets onStatusChanged with
     * a one-element list.
     */
    public void postStatusChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onStatusChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Single-conversation form. postLatestMessagesChanged below calls the same callback with many
     * conversations, so listeners cannot assume the list holds one element.
     */
    public void postLatestMessageChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onLatestMessageChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Unlike the single form, an empty list is skipped as well as null, so listeners never receive
     * an empty list from here.
     */
    public void postLatestMessagesChanged(final ArrayList<Conversation> list) {
        if (list != null && !list.isEmpty()) {
            CallbackUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onLatestMessageChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Shares the onUnreadCountChanged callback with postUnreadCountsChanged; here the list always
     * has exactly one element.
     */
    public void postUnreadCountChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onUnreadCountChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Batch form: one onUnreadCountChanged call per listener carries the whole list, instead of
     * one call per conversation.
     */
    public void postUnreadCountsChanged(final ArrayList<Conversation> list) {
        if (list != null && !list.isEmpty()) {
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onUnreadCountChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Null is ignored; otherwise onDraftChanged runs for each change listener under
     * changeListenersLock.
     */
    public void postDraftChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onDraftChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Same wrap-and-dispatch pattern, calling onAuthorityChanged.
     */
    public void postAuthorityChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onAuthorityChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Same wrap-and-dispatch pattern, calling onTagChanged.
     */
    public void postTagChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onTagChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Same wrap-and-dispatch pattern, calling onExtensionChanged.
     */
    public void postExtensionChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onExtensionChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Same wrap-and-dispatch pattern, calling onAtMeStatusChanged.
     */
    public void postAtMeStatusChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onAtMeStatusChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Same wrap-and-dispatch pattern, calling onLocalExtrasChanged.
     */
    public void postLocalExtrasChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onLocalExtrasChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Same wrap-and-dispatch pattern, calling onNotificationChanged.
     */
    public void postNotificationChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onNotificationChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Same wrap-and-dispatch pattern, calling onNotificationSoundChanged.
     */
    public void postNotificationSoundChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onNotificationSoundChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Same wrap-and-dispatch pattern, calling onTopChanged.
     */
    public void postTopChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onTopChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Last single-conversation change post, calling onMemberCountChanged with a one-element list.
     */
    public void postMemberCountChanged(Conversation conversation) {
        if (conversation != null) {
            final ArrayList<Conversation> list = wrapInList(conversation);
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (changeListenersLock) {
                        ConversationEventPoster.this.changeDispatching = true;
                        for (ConversationChangeListener listener: ConversationEventPoster.changeListeners) {
                            listener.onMemberCountChanged(list);
                        }
                        ConversationEventPoster.this.changeDispatching = false;
                    }
                }
            });
        }
    }

    /**
     * Returns a new mutable list of size one on each call, so separate events never share a list
     * object.
     */
    private ArrayList<Conversation> wrapInList(Conversation conversation) {
        ArrayList<Conversation> list = new ArrayList<Conversation>();
        list.add(conversation);
        return list;
    }

    /**
     * Returns without posting when the model or its typingModels list is null. Each TypingModel is
     * looked up by conversationId in mConversationCache, and models whose conversation is not
     * cached are skipped. Example: three models where the second is not cached give every change
     * listener two onTypingEvent calls, for the first and third.
     */
    public void postTypingEvents(final DeliveryTypingModel typingModel) {
        if (typingModel == null || typingModel.typingModels == null) {
            return;
        }

        CallbackUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The cache lookup runs inside the Runnable, so it uses the cache contents at the
                // moment the task runs.
                for (TypingModel model : typingModel.typingModels) {
                    CachedConversation cachedConversation = mConversationCache.getCachedConversation(model.conversationId);
                    if (cachedConversation != null) {
                        // -1 is the fallback passed to Utils.intValue for the command and type
                        // numbers; which constant fromValue yields for it is decided by each enum.
                        Conversation.TypingCommand command = Conversation.TypingCommand.fromValue(
                                Utils.intValue(model.command, -1)
                        );
                        Conversation.TypingType type = Conversation.TypingType.fromValue(
                                Utils.intValue(model.type, -1)
                        );
                        // The lock is taken once per model rather than around the whole loop.
                        // Registration on other threads can therefore slip in between models, and
                        // a listener added during one callback also receives the later models of
                        // the same batch, because the field is read again for each model.
                        synchronized (changeListenersLock) {
                            ConversationEventPoster.this.changeDispatching = true;
                            for (ConversationChangeListener listener : ConversationEventPoster.changeListeners) {
                                listener.onTypingEvent(cachedConversation, command, type);
                            }
                            ConversationEventPoster.this.changeDispatching = false;
                        }
                    }
                }
            }
        });
    }
}
