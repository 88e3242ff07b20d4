/*
 * Turns an advert click into an Android launch. Every openUrl variant and openScreenAdvertUrl
 * first tries the advert's deeplink through openDeeplink. openDeeplink reports the tracker URLs
 * and starts the activity only when canOpenDeeplink finds an activity that can handle the link. If
 * that fails and dpAdType is 1, the variant launches the installed app by its launch intent or
 * opens its market page, either directly or after a confirmation dialog. Depending on the variant,
 * a "notFound" package name or an empty one falls back to a VIEW intent on the link URL. A true
 * result means something was started or a dialog was shown; every start goes through
 * Misc.startActivity.
 */
package com.obnolio.dayima.v2.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.obnolio.controller.apinew.manager.UserAPIManager;
import com.obnolio.controller.mydialog.DialogTips;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

import java.util.List;

/**
 * 广告跳转相关逻辑
 */
public class AdLinkLogic {
    /**
     * 是否可以打开DeepLink
     *
     * @param intent
     * @param deppLink
     * @return true 可以打开，false 不能打开
     */
    public static boolean canOpenDeeplink(Intent intent, String deppLink) {
        // Resolution looks only at the intent and matches only activities that declare the default
        // category, which are the ones an implicit start can reach.
        List<ResolveInfo> apps = ApplicationManager.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An empty result means no activity would handle the link, so openDeeplink returns false
        // and the openUrl callers fall through to their package or URL branches.
        return !apps.isEmpty();
    }

    /**
     * 打开DeepLink
     *
     * @param deeplink:打开链接
     * @param dp_trackers:打开监听链接
     * @return true：调用deeplink成功, false ：调用失败
     */
    public static boolean openDeeplink(String deeplink, List<String> dp_trackers) {
        boolean bFlag = false;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        // FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a context that is not an
        // activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Trackers are reported only when the link resolves, and before the start; an unresolvable
        // deeplink sends nothing and returns false.
        if (canOpenDeeplink(intent, deeplink)) {
            if (null != dp_trackers && dp_trackers.size() > 0) {
                for (String trackerUrl : dp_trackers) {
                    // Each tracker URL goes to addThirdPartStatistics in list order; a null or
                    // empty list skips reporting.
                    UserAPIManager.getInstance().addThirdPartStatistics(trackerUrl);
                }
            }

            Misc.startActivity(intent);
            // The result becomes true as soon as the start is requested; what Misc.startActivity
            // does afterwards does not change it.
            bFlag = true;
        }

        return bFlag;
    }


    /**
     * Any package name that getPackageInfo rejects with NameNotFoundException counts as not
     * installed; flags 0 asks for no extra package details.
     */
    public static boolean isAppInstall(String appPackage) {
        try {
            PackageInfo info = ApplicationManager.getContext().getPackageManager().getPackageInfo(appPackage, 0);
            if (info == null) {
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openMarket(String pakgName) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse("market://details?id=" + pakgName));//pakgName，为应用包名
        Misc.startActivity(goToMarket);
    }

    /**
     * 打开链接
     */
    public static boolean openUrl(final Advert advert, Context context) {
        if (null == advert) {
            return false;
        }
        //如果存在deeplink链接则不需要执行下边操作
        if (openDeeplink(advert.deeplink, advert.dp_trackers)) {
            return true;
        }
        // Only adverts with dpAdType 1 and a non-empty package name go further; every other advert
        // returns false, even when it has a link URL.
        if (advert.dpAdType == 1 && !TextUtils.isEmpty(advert.packageName)) {
            // The package name "notFound" marks the advert as a web link: a non-empty link URL
            // opens in a VIEW intent, and an empty one returns false.
            if (TextUtils.equals("notFound", advert.packageName)) {
                if (!TextUtils.isEmpty(advert.getLinkurl())) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(advert.getLinkurl());
                    intent.setData(content_url);
                    Misc.startActivity(intent);
                    return true;
                }
                return false;
            }
            if (isAppInstall(advert.packageName)) {
                Intent LaunchIntent = ApplicationManager.getContext().getPackageManager().getLaunchIntentForPackage(advert.packageName);
                Misc.startActivity(LaunchIntent);
            } else {
                // When the app is not installed, the dialog's confirm button opens the market
                // page; the method returns true whether or not the user confirms.
                DialogTips dialogTips = new DialogTips(context, "第三方合作，前往应用市场下载？", "应用市场", "取消", "温馨提示", true);
                dialogTips.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openMarket(advert.packageName);
                    }
                });
                dialogTips.show();
            }
            return true;
        }

        return false;
    }

    /**
     * 打开链接
     *
     * @param advert
     * @param context
     * @param isFinish 用于决策跳转类型 true则跳转安装市场  false则弹窗提示是否跳转应用市场
     * @return
     */
    public static boolean openUrl(final Advert advert, Context context, boolean isFinish) {
        if (null == advert) {
            return false;
        }
        //如果存在deeplink链接则不需要执行下边操作
        if (openDeeplink(advert.deeplink, advert.dp_trackers)) {
            return true;
        }
        // Unlike the two-argument overload, this one has no "notFound" case, so the package name
        // "notFound" is checked for installation like any other. The link URL is used only when
        // the package name is empty.
        if (advert.dpAdType == 1) {
            if (!TextUtils.isEmpty(advert.packageName)) {
                if (isAppInstall(advert.packageName)) {
                    Intent LaunchIntent = ApplicationManager.getContext().getPackageManager().getLaunchIntentForPackage(advert.packageName);
                    Misc.startActivity(LaunchIntent);
                } else {
                    //直接跳应用市场
                    if (isFinish) {
                        openMarket(advert.packageName);
                    } else {
                        DialogTips dialogTips = new DialogTips(context, "第三方合作，前往应用市场下载？", "应用市场", "取消", "温馨提示", true);
                        dialogTips.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openMarket(advert.packageName);
                            }
                        });
                        dialogTips.show();
                    }
                }
                return true;
            } else if (!TextUtils.isEmpty(advert.getLinkurl())) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(advert.getLinkurl());
                intent.setData(content_url);
                Misc.startActivity(intent);
                return true;
            }
        }

        return false;
    }

    /**
     * 点击交互
     *
     * @param advert
     * @param context
     * @return
     */
    public static boolean openUrl(final CooperateADBean advert, Context context) {
        if (null == advert) {
            return false;
        }
        //如果存在deeplink链接则不需要执行下边操作
        if (openDeeplink(advert.deeplink, advert.dp_trackers)) {
            return true;
        }
        // Requires dpAdType 1 and a non-empty package name. There is no "notFound" check here, so
        // any non-empty package name either launches the app or shows the market dialog.
        if (advert.dpAdType == 1 && !TextUtils.isEmpty(advert.packageName)) {
            if (!TextUtils.isEmpty(advert.packageName)) {
                // A missing app gets the confirmation dialog, an installed one is launched; both
                // paths return true.
                if (!isAppInstall(advert.packageName)) {
                    DialogTips dialogTips = new DialogTips(context, "第三方合作，前往应用市场下载？", "应用市场", "取消", "温馨提示", true);
                    dialogTips.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openMarket(advert.packageName);
                        }
                    });
                    dialogTips.show();
                } else {
                    Intent LaunchIntent = ApplicationManager.getContext().getPackageManager().getLaunchIntentForPackage(advert.packageName);
                    Misc.startActivity(LaunchIntent);
                }
                return true;
            } else if (!TextUtils.isEmpty(advert.linkUrl)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(advert.linkUrl);
                intent.setData(content_url);
                Misc.startActivity(intent);
                return true;
            }
        }

        return false;
    }

    /**
     * 闪屏页点击交互
     *
     * @param advert
     * @param context
     * @return
     */
    public static boolean openScreenAdvertUrl(final CooperateADBean advert, Context context) {
        if (null == advert) {
            return false;
        }
        //如果存在deeplink链接则不需要执行下边操作
        if (openDeeplink(advert.deeplink, advert.dp_trackers)) {
            return true;
        }
        // Same gate as openUrl(Advert, Context), including the "notFound" web-link case, but read
        // from the bean's linkUrl field.
        if (advert.dpAdType == 1 && !TextUtils.isEmpty(advert.packageName)) {
            if (TextUtils.equals("notFound", advert.packageName)) {//判断是否为H5链接
                if (!TextUtils.isEmpty(advert.linkUrl)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(advert.linkUrl);
                    intent.setData(content_url);
                    Misc.startActivity(intent);
                    return true;
                }
                return false;
            }
            // Unlike the other variants for this bean, no dialog is shown: a missing app goes
            // straight to its market page.
            if (!isAppInstall(advert.packageName)) {
                //安装市场下载app
                openMarket(advert.packageName);
            } else {//直接启动应用
                Intent LaunchIntent = ApplicationManager.getContext().getPackageManager().getLaunchIntentForPackage(advert.packageName);
                Misc.startActivity(LaunchIntent);
            }
            return true;
        }
        return false;
    }


}
