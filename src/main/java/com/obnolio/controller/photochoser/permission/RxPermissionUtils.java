package com.obnolio.controller.photochoser.permission;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;

public class RxPermissionUtils {


    private RxPermissionUtils() {
    }

    public static final RxPermissionUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public RxPermissions getmRxPermissions(MContextWrap mContextWrap) {
        // Built from the caller's activity on each call, so no activity is kept after it
        // finishes.
        return new RxPermissions(mContextWrap.getActivity());
    }



    //单例
    private static class SingletonHolder {

        /**
         * Created when the holder class first loads, which the class loader does only once.
         */
        private static final RxPermissionUtils INSTANCE = new RxPermissionUtils();
    }
}
