/*
 * Static helpers that turn an ad click into an activity launch. Each handler first tries the ad's
 * deeplink through openUrlWithTrackers, which checks that some activity can take the VIEW intent
 * and requests the deeplink trackers before starting it. If that fails and the ad type is 1 with a
 * package name, an installed app is started from its launch intent; otherwise the store page
 * opens, either at once or after a confirm dialog. A plain link URL is the fallback in some
 * branches. Every handler returns true when it started something or showed a dialog, and false
 * otherwise.
 */
package com.obnolio.dayima.v2.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.util.List;

public class AdLauncher {

    /**
     * 检查是否有可以处理的app
     *
     * @param it
     * @param errorMsg
     */
    public static boolean canResolveIntent(Intent it, String errorMsg) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
        // what starting an implicit intent like this one needs.
        PackageManager pm = ApplicationManager.getInstance().getPackageManager();
        List<ResolveInfo> activitiesList = pm.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
        return !activitiesList.isEmpty();
    }

    /**
     * 打开链接
     *
     * @param linkUrl 链接
     */
    public static boolean openUrlWithTrackers(String linkUrl, List<String> trackers) {
        // A null link, such as an ad without a deeplink, returns false so callers fall through to
        // their package and link handling.
        if (linkUrl == null) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl));
        // NEW_TASK is set because the intent may be started from a non-activity context, where
        // Android requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (canResolveIntent(intent, linkUrl)) {
            // Trackers are requested only after the intent is known to resolve, and before the
            // activity starts; a null or empty list skips them.
            if (trackers != null && trackers.size() > 0) {
                for (String url : trackers) {
                    ForumApi.getInstance().prefetchUrl(url);
                }
            }
            MiscUtils.startNewTask(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否已安装.
     *
     * @param packageName 包名
     */
    public static boolean isPackageInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which the catch turns into false; flags 0 asks for no extra package details.
            if (ApplicationManager.getContext().getPackageManager().getPackageInfo(packageName, 0) != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    /**
     * 打开应用市场
     *
     * @param packageName 包名
     */
    public static void openMarket(String packageName) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse("market://details?id=" + packageName));
        MiscUtils.startNewTask(it);
    }

    public static boolean handleAdClick(final Advert ad, Context ctx) {
        if (ad == null)
            return false;
        // The deeplink always goes first; its trackers fire only when it resolves.
        if (openUrlWithTrackers(ad.deeplink, ad.dp_trackers)) {
            return true;
        }
        // Only type 1 with a package name takes the app route; any other type, or an empty package
        // name, returns false.
        if (ad.dpAdType == 1 && !TextUtils.isEmpty(ad.packageName)) {
            // The value "notFound" marks an ad without a real package: with packageName "notFound"
            // and a linkUrl set, a VIEW intent on that URL is started instead.
            if (!TextUtils.equals("notFound", ad.packageName)) {
                if (isPackageInstalled(ad.packageName)) {
                    Intent intent = ApplicationManager.getContext().getPackageManager().getLaunchIntentForPackage(ad.packageName);
                    MiscUtils.startNewTask(intent);
                    return true;
                } else {
                    ConfirmDialog cd = new ConfirmDialog(ctx, "第三方合作，前往应用市场下载？", "应用市场", "取消", "温馨提示", true);
                    // The store opens only from the listener passed to setPositiveListener.
                    cd.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            openMarket(ad.packageName);

                        }
                    });
                    cd.show();
                    // True is returned as soon as the dialog shows, before the user picks either
                    // button.
                    return true;
                }
            } else if (!TextUtils.isEmpty(ad.getLinkurl())) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(ad.getLinkurl());
                intent.setData(content_url);
                MiscUtils.startNewTask(intent);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean handleAdClickAutoDownload(final Advert ad, Context ctx, boolean auto) {
        if (ad == null)
            return false;
        if (openUrlWithTrackers(ad.deeplink, ad.dp_trackers)) {
            return true;
        }
        // Unlike handleAdClick there is no "notFound" check, and the link fallback below runs when
        // the package name is empty.
        if (ad.dpAdType == 1) {// 应用
            if (!TextUtils.isEmpty(ad.packageName)) {
                if (isPackageInstalled(ad.packageName)) {
                    Intent intent = ApplicationManager.getContext().getPackageManager().getLaunchIntentForPackage(ad.packageName);
                    MiscUtils.startNewTask(intent);
                    return true;
                } else {
                    // With auto set the store opens at once and no dialog is shown.
                    if (auto) {
                        openMarket(ad.packageName);
                        return true;
                    }
                    ConfirmDialog cd = new ConfirmDialog(ctx, "第三方合作，前往应用市场下载？", "应用市场", "取消", "温馨提示", true);
                    cd.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            openMarket(ad.packageName);

                        }
                    });
                    cd.show();
                    // True is returned once the dialog shows, whatever the user then picks.
                    return true;
                }
            } else if (!TextUtils.isEmpty(ad.getLinkurl())) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(ad.getLinkurl());
                intent.setData(content_url);
                MiscUtils.startNewTask(intent);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean handleAdInfoClick(final AdInfo ad, Context ctx) {
        if (ad == null) {
            return false;
        }
        // Same flow as handleAdClick without the "notFound" check, reading the AdInfo fields
        // deeplink, dpTrackers and linkUrl.
        if (openUrlWithTrackers(ad.deeplink, ad.dpTrackers)) {
            return true;
        }
        if (ad.dpAdType == 1 && !TextUtils.isEmpty(ad.packageName)) {// 应用
            if (!TextUtils.isEmpty(ad.packageName)) {
                if (isPackageInstalled(ad.packageName)) {
                    Intent intent = ApplicationManager.getContext().getPackageManager().getLaunchIntentForPackage(ad.packageName);
                    MiscUtils.startNewTask(intent);
                    return true;
                } else {
                    ConfirmDialog cd = new ConfirmDialog(ctx, "第三方合作，前往应用市场下载？", "应用市场", "取消", "温馨提示", true);
                    cd.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            openMarket(ad.packageName);

                        }
                    });
                    cd.show();
                    return true;
                }
            } else if (!TextUtils.isEmpty(ad.linkUrl)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(ad.linkUrl);
                intent.setData(content_url);
                MiscUtils.startNewTask(intent);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean handleAdInfoOpen(AdInfo ad, Context ctx) {
        if (ad == null)
            return false;
        if (openUrlWithTrackers(ad.deeplink, ad.dpTrackers)) {
            return true;
        }
        if (ad.dpAdType == 1 && !TextUtils.isEmpty(ad.packageName)) {// 应用
            // The "notFound" value sends the click to linkUrl, as in handleAdClick.
            if (!TextUtils.equals("notFound", ad.packageName)) {
                if (isPackageInstalled(ad.packageName)) {
                    Intent intent = ApplicationManager.getContext().getPackageManager().getLaunchIntentForPackage(ad.packageName);
                    MiscUtils.startNewTask(intent);
                    return true;
                } else {
                    // No confirm dialog here: a missing app opens the store directly, so ctx is
                    // not used on this path.
                    openMarket(ad.packageName);
                    return true;
                }
            } else if (!TextUtils.isEmpty(ad.linkUrl)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(ad.linkUrl);
                intent.setData(content_url);
                MiscUtils.startNewTask(intent);
                return true;
            }
        }
        return false;
    }
}
