/*
 * Supplies the app-lock settings from stored preferences: whether the lock is on, which activity
 * asks for the password, and a fixed timeout. getInstance creates one shared instance on its first
 * call and returns it afterwards.
 */
package com.obnolio.controller.passwordlock;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.applock.PageConfig;

public class AppContextProvider extends PageConfig
{

    static AppContextProvider instance = null;

    @Override
    protected boolean isLockEnabled()
    {
        // Both conditions must hold: the status must be exactly "on" and a non-empty password must
        // be stored.
        if ("on".equals(PrefsHelper.getString("protect_status"))
                && PrefsHelper.getString("protect_password").length() > 0)
            return true;
        return false;
    }

    @Override
    protected String getLockActivityName()
    {
        // Any entrance value other than "male" selects the default password activity.
        if (!PrefsHelper.getString("key_entrance").equals("male"))
            return "com.obnolio.dayima.activity.PasswordInputActivity";
        else
            return "com.obnolio.dayima.male.MalePasswordInputActivity";

    }

    @Override
    protected long getLockTimeout()
    {
        return 10000;
    }

    public static PageConfig getInstance()
    {
        if (instance == null)
            instance = new AppContextProvider();
        return instance;
    }

}
