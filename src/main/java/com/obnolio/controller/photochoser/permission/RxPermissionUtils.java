package com.obnolio.controller.photochoser.permission;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;

public class RxPermissionUtils {

    private RxPermissions mRxPermissions;


    private RxPermissionUtils() {
    }

    public static final RxPermissionUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public RxPermissions getmRxPermissions(MContextWrap mContextWrap) {
        // Built once from the first caller's activity; later calls reuse it and ignore the
        // argument.
        if (mRxPermissions == null) {
            mRxPermissions = new RxPermissions(mContextWrap.getActivity());
        }
        return mRxPermissions;
    }



    //单例
    private static class SingletonHolder {

        /**
         * Created when the holder class first loads, which the class loader does only once.
         */
        private static final RxPermissionUtils INSTANCE = new RxPermissionUtils();
    }
}
