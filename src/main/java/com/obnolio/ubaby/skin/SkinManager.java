/*
 * Process-wide singleton that forwards each notifySkinChanged path to every registered
 * SkinChangeListener, in registration order and on the caller's thread. The list is locked for
 * each operation. Adding does not check for duplicates, so a listener added twice is called twice.
 */
package com.obnolio.ubaby.skin;

import java.util.ArrayList;

/**
 * 换肤
 * 通知各界面换肤
 */
public class SkinManager {

    private ArrayList<SkinChangeListener> listeners;
    
    private static SkinManager instance;
    
    private SkinManager() {
        listeners = new ArrayList<SkinChangeListener>();
    }
    
    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }
 
    public void addListener(SkinChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(SkinChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void notifySkinChanged(String path) {
        synchronized (listeners) {
            for (SkinChangeListener listener : listeners) {
                listener.onSkinChanged(path);
            }
        }
    }
}
