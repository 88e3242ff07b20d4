/*
 * Declares an empty class with no fields or methods.
 */
package com.obnolio.ubaby.logic.user;

public class UserInfoProgressDialog {
}
