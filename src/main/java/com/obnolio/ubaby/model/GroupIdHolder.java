/*
 * Interface for objects that report an integer group id, which User reads from preferences.
 */
package com.obnolio.ubaby.model;

public interface GroupIdHolder {
    public int getGroupId();
}
