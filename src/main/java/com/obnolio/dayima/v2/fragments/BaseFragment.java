/*
 * Empty Fragment subclass that the app's fragments extend as a common type.
 */
package com.obnolio.dayima.v2.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
