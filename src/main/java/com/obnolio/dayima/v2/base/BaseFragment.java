/*
 * Empty common base for the app's support-library fragments; adds no behaviour.
 */
package com.obnolio.dayima.v2.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
