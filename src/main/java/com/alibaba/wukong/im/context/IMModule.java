/*
 * Dagger 1 module that builds the IM object graph from an Android Context. Its injects list names
 * the types the graph can create or inject, and staticInjections makes Dagger fill IMService's
 * static fields, sInstance included, when injectStatics runs on the graph. Service interfaces are
 * bound to implementation classes that Dagger itself constructs and injects. Auth, the database
 * manager and cloud settings come instead from their own getInstance singletons.
 */
package com.alibaba.wukong.im.context;

import android.content.Context;

import com.alibaba.bee.DBManager;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageService;
import com.alibaba.wukong.im.UserService;
import com.alibaba.wukong.im.base.IMService;
import com.alibaba.wukong.im.conversation.ConversationServiceImpl;
import com.alibaba.wukong.im.message.MessageBuilderImpl;
import com.alibaba.wukong.im.message.MessageServiceImpl;
import com.alibaba.wukong.im.user.UserServiceImpl;
import com.alibaba.wukong.settings.CloudSettingService;
import com.alibaba.wukong.settings.CloudSettingServiceImpl;
import com.alibaba.wukong.sync.SyncService;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * IM module, used for Dagger injection.
 */
@dagger.Module(
        injects = {
                AuthService.class,
                ConversationService.class,
                DBManager.class,
                MessageBuilder.class,
                UserService.class,
                MessageService.class,
                SyncService.class,
                CloudSettingService.class,
        },
        staticInjections = IMService.class
)
public class IMModule{
    // Kept for the module's lifetime and returned by provideContext; the constructor does not
    // check it for null.
    private Context mContext;

    /**
     * IMModule constructor.
     * @param context app context
     */
    public IMModule(Context context){
        mContext = context;
    }

    // Consumers must ask for the Context with the same @Named("wukongim") qualifier, or Dagger
    // will not match this binding.
    @Provides
    @Named("wukongim")
    Context provideContext() {
        return mContext;
    }

    @Provides
    @Singleton
    AuthService provideAuth(){
        return AuthService.getInstance();
    }

    @Provides
    @Singleton
    DBManager provideDBManager(){
        return DBManager.getInstance();
    }

    // Dagger builds ConversationServiceImpl through its injectable constructor and serves it as
    // the interface; @Singleton keeps one instance per object graph.
    @Provides
    @Singleton
    ConversationService provideConversationService(ConversationServiceImpl instance) {
        return instance;
    }

    @Provides
    @Singleton
    MessageBuilder provideMessageBuilder(MessageBuilderImpl instance) {
        return instance;
    }

    @Provides
    @Singleton
    UserService provideUserService(UserServiceImpl instance) {
        return instance;
    }

    @Provides
    @Singleton
    MessageService provideMessageService(MessageServiceImpl instance) {
        return instance;
    }

    // The implementation comes from its own static getInstance, not from Dagger construction,
    // unlike the interface bindings above.
    @Provides
    @Singleton
    CloudSettingService provideCloudSettingService() {
        return CloudSettingServiceImpl.getInstance();
    }
}
