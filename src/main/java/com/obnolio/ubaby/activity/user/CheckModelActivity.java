/*
 * Declares a class that adds no members, so every behaviour comes from Main.
 */
package com.obnolio.ubaby.activity.user;

import com.obnolio.ubaby.Main;

public class CheckModelActivity extends Main {
}
