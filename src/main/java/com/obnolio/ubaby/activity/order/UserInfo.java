/*
 * Mutable record of a user's id, name, phone, uid and default flag, with no behavior.
 */
package com.obnolio.ubaby.activity.order;

public class UserInfo {
    public int id;
    public String name;
    public String phone;
    public boolean isDefault;
    public String uid;
}
