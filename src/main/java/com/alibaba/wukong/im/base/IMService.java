package com.alibaba.wukong.im.base;

import com.alibaba.wukong.im.ConversationCache;
import com.alibaba.wukong.im.EventPoster;
import com.alibaba.wukong.im.IMContext;
import com.alibaba.wukong.im.MessageCache;
import com.alibaba.wukong.im.MessageEventPoster;
import com.alibaba.wukong.im.UserCache;
import com.alibaba.wukong.im.UserEventPoster;
import com.alibaba.wukong.im.conversation.ConversationDB;
import com.alibaba.wukong.im.conversation.ConversationEventPoster;
import com.alibaba.wukong.im.conversation.ConversationRpc;
import com.alibaba.wukong.im.message.MessageDs;
import com.alibaba.wukong.im.message.MessageRpc;
import com.alibaba.wukong.im.push.IMPush;
import com.alibaba.wukong.im.user.UserDB;
import com.alibaba.wukong.im.user.UserRpc;
import com.alibaba.wukong.im.utils.PrefsTools;
import com.alibaba.wukong.settings.CloudSettingPref;
import com.alibaba.wukong.sync.SyncService;

import dagger.Lazy;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * IM service facade.
 */
@Singleton
public class IMService {
    /**
     * Set only by static injection. It stays null until the graph's injectStatics() has run.
     */
    @Inject
    static IMService sInstance;

    /**
     * Not lazy: the push component is created as soon as IMService itself is injected.
     */
    @Inject
    protected IMPush mIMPush;
    /**
     * Each Lazy below creates its target on the first get() and returns that same instance on
     * later calls.
     */
    @Inject
    protected Lazy<ConversationRpc> mConversationRpc;
    @Inject
    protected Lazy<ConversationCache> mConversationCache;
    @Inject
    protected Lazy<ConversationDB> mConversationDB;
    @Inject
    protected Lazy<ConversationEventPoster> mConversationEventPoster;
    @Inject
    protected Lazy<MessageRpc> mMessageRpc;
    @Inject
    protected Lazy<MessageCache> mMessageCache;
    @Inject
    protected Lazy<MessageDs> mMessageDs;
    @Inject
    protected Lazy<MessageEventPoster> mMessageEventPoster;
    @Inject
    protected Lazy<UserRpc> mUserRpc;
    @Inject
    protected Lazy<UserCache> mUserCache;
    @Inject
    protected Lazy<UserDB> mUserDB;
    @Inject
    protected Lazy<UserEventPoster> mUserEventPoster;
    @Inject
    protected Lazy<PrefsTools> mPrefsTools;
    @Inject
    protected Lazy<EventPoster> mEventPoster;
    @Inject
    protected Lazy<SyncService> mSyncService;
    @Inject
    protected Lazy<IMContext> mIMContext;

    /**
     * The injection adapter in this package creates the instance with new and then assigns the
     * fields.
     */
    protected IMService(){
    }

    /**
     * Get singleton instance.
     *
     * @return singleton instance
     */
    public static IMService getInstance() {
        // Returns null if called before static injection has run.
        return sInstance;
    }

    /**
     * Get conversation RPC instance.
     *
     * @return conversation RPC instance
     */
    public ConversationRpc getConversationRpc() {
        return mConversationRpc.get();
    }

    /**
     * Get conversation cache.
     *
     * @return conversation cache instance
     */
    public ConversationCache getConversationCache() {
        return mConversationCache.get();
    }

    /**
     * Get conversation db.
     *
     * @return conversation db instance
     */
    public ConversationDB getConversationDB() {
        return mConversationDB.get();
    }

    /**
     * Get conversation event poster.
     *
     * @return conversation event poster
     */
    public ConversationEventPoster getConversationEventPoster() {
        return mConversationEventPoster.get();
    }

    /**
     * Get message RPC instance.
     *
     * @return message RPC instance
     */
    public MessageRpc getMessageRpc() {
        return mMessageRpc.get();
    }

    /**
     * Get message cache.
     *
     * @return message cache instance
     */
    public MessageCache getMessageCache() {
        return mMessageCache.get();
    }

    /**
     * Get message data store.
     *
     * @return message data store
     */
    public MessageDs getMessageDs() {
        return mMessageDs.get();
    }

    /**
     * Get message event poster.
     *
     * @return message event poster
     */
    public MessageEventPoster getMessageEventPoster() {
        return mMessageEventPoster.get();
    }

    /**
     * Get cloud setting pref
     *
     * @return cloud setting pref
     */
    public CloudSettingPref getCloudSettingPref() {
        // Reads the settings singleton directly rather than through the injected graph.
        return CloudSettingPref.getInstance();
    }

    /**
     * Get user rpc.
     *
     * @return user rpc
     */
    public UserRpc getUserRpc() {
        return mUserRpc.get();
    }

    /**
     * Get user cache.
     *
     * @return user cache
     */
    public UserCache getUserCache() {
        return mUserCache.get();
    }

    /**
     * Get user DB.
     *
     * @return user DB
     */
    public UserDB getUserDB() {
        return mUserDB.get();
    }

    /**
     * Get user event poster.
     *
     * @return event poster instance
     */
    public UserEventPoster getUserEventPoster() {
        return mUserEventPoster.get();
    }

    /**
     * Get preference tools.
     *
     * @return prefs tools
     */
    public PrefsTools getPrefsTools() {
        return mPrefsTools.get();
    }

    /**
     * Get event poster.
     *
     * @return event poster instance
     */
    public EventPoster getEventPoster() {
        return mEventPoster.get();
    }

    /**
     * Get SyncService instance.
     *
     * @return syncService instance
     */
    public SyncService getSyncService() {
        return mSyncService.get();
    }

    /**
     * Get IMContext instance.
     *
     * @return IMContext instance
     */
    public IMContext getIMContext() {
        return mIMContext.get();
    }
}
