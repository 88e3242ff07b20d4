/*
 * Static registry that hands out one shared instance of each of four IM service implementations.
 * The static initializer builds all four once when the class loads, and getIMService maps a
 * requested interface class to the matching instance.
 */
package com.obnolio.im;

import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.im.ctrl.auth.AuthServiceImpl;
import com.obnolio.im.ctrl.conversation.ConversationService;
import com.obnolio.im.ctrl.conversation.ConversationServiceImpl;
import com.obnolio.im.ctrl.message.MessageService;
import com.obnolio.im.ctrl.message.MessageServiceImpl;
import com.obnolio.im.ctrl.user.UserService;
import com.obnolio.im.ctrl.user.UserServiceImpl;

public class IMEngine {

    private static MessageService mMessageService = null;
    private static ConversationService mConversationService = null;
    private static UserService mUserService = null;
    private static AuthService mAuthService= null;

    static {
        if(mMessageService == null) {
            mMessageService = new MessageServiceImpl();
        }
        if(mConversationService == null) {
            mConversationService = new ConversationServiceImpl();
        }
        if(mUserService == null) {
            mUserService = new UserServiceImpl();
        }
        if(mAuthService == null){
        	mAuthService = new AuthServiceImpl();
        }
    }

    public static <T> T getIMService(Class<T> clazz) {
    	Object o = null;
    	if(null != clazz){
    		// Matching compares simple names only, so any class with the same simple name as one
    		// of the four interfaces gets that service, and a null or unmatched class yields null.
    		if(clazz.getSimpleName().equals(MessageService.class.getSimpleName())){
        		o = mMessageService;
        	} else if(clazz.getSimpleName().equals(ConversationService.class.getSimpleName())){
        		o = mConversationService;
        	} else if(clazz.getSimpleName().equals(UserService.class.getSimpleName())){
        		o = mUserService;
        	} else if(clazz.getSimpleName().equals(AuthService.class.getSimpleName())){
        		o = mAuthService;
        	} 
    	}
      // Unchecked cast to T, and a null result passes through unchanged.
      return (T) o;
    }

}
