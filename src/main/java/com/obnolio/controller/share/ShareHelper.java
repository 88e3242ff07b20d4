/*
 * Builds a composite share image and sends images, web pages, text and emoji through the WeChat
 * open SDK. composeShareImage renders a view, frames it between header and footer drawables and
 * saves the result, returning a file path that shareImage can then send. Each share method creates
 * an API instance, registers the app id and builds a WXMediaMessage. Where a bitmap is available
 * it gets a thumbnail from compressThumbnail, then a timeline or chat scene is picked, and a
 * string resource is logged if sendReq returns false. contentWidth is static state rewritten on
 * each compose call.
 */
package com.obnolio.controller.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnolio.controller.R;
import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.libcore.util.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ShareHelper {
    /**
     * Header width minus 24, which leaves a 12-pixel margin on each side; written and read only in
     * composeShareImage.
     */
    private static int contentWidth;
    private static boolean registered = false;

    /** 获取页面内容截图
     *
     * @param pageView
     * @param context
     * @return
     */
    private static Bitmap renderView(View pageView, Context context) {
        //此Bitmap用于存放页面内容截图
        Bitmap contentBitmap = Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is sized to the view's current width and height, so the view must already be
        // laid out. A zero size makes createBitmap throw, which composeShareImage catches,
        // returning null.
        Canvas canvas = new Canvas(contentBitmap);
        //设置白色的背景
        canvas.drawColor(context.getResources().getColor(R.color.lib_core_ui_white));
        //绘制内容
        pageView.draw(canvas);
        return contentBitmap;
    }

    private static Bitmap loadBitmapResource(int resId, Context context) {
        // The resource must decode to a BitmapDrawable, or the cast throws. In composeShareImage
        // these loads sit outside the try block, so such an error reaches the caller.
        return ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap();
    }

    public static String composeShareImage(View dataView, Context context) {
        Matrix m = new Matrix();
        Paint paint = new Paint();
        Bitmap viewBitmap = null;
        //裁剪的头部
        Bitmap headerBitmap = loadBitmapResource(R.drawable.cut_head, context);
        // For example, a header 720 wide gives a content width of 696.
        contentWidth = headerBitmap.getWidth() - 24;
        //裁剪的尾部
        Bitmap footerBitmap = loadBitmapResource(R.drawable.cut_footer, context);
        float contentBmX = 0;
        if (dataView != null) {
            try {
                //此Bitmap用于存放页面内容截图
                Bitmap contentBitmap = renderView(dataView, context);
                // A view as wide as or wider than the content width is scaled down to fit and
                // placed at x = 12. For example, 1080 wide with a content width of 696 scales by
                // about 0.644. A narrower view, say 600 wide, is not scaled and is placed at (696
                // - 600) / 2 = 48.
                if (contentBitmap.getWidth() >= contentWidth) {
                    float scale = (float) (1.0 * contentWidth / contentBitmap.getWidth());
                    m.postScale(scale, scale);
                    contentBitmap = Bitmap.createBitmap(contentBitmap, 0, 0, contentBitmap.getWidth(),
                            contentBitmap.getHeight(), m, true);
                    contentBmX = 12;
                } else {
                    //水平居中
                    contentBmX = (float) (1.0 * (contentWidth - contentBitmap.getWidth()) / 2);
                }
                // The height adds 24 to header, content and footer: 12 above the content, which is
                // drawn at header height plus 12, and 12 below it, since the footer starts at
                // header plus content plus 24.
                viewBitmap = Bitmap.createBitmap(headerBitmap.getWidth(), headerBitmap.getHeight() + contentBitmap.getHeight()
                        + footerBitmap.getHeight() + 24, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(viewBitmap);
                //设置白色的背景
                canvas.drawColor(context.getResources().getColor(R.color.lib_core_ui_white));
                //画上头部
                canvas.drawBitmap(headerBitmap, 0, 0, paint);
                //画上内容
                canvas.drawBitmap(contentBitmap, contentBmX, (float) (1.0 * headerBitmap.getHeight() + 12), paint);
                //画上尾部
                canvas.drawBitmap(footerBitmap, 0, (float) (1.0 * (headerBitmap.getHeight() + contentBitmap.getHeight()
                        + 24)), paint);
            } catch (Exception e) {
                // On failure nothing is saved and null is returned.
                e.printStackTrace();
                // On failure nothing is saved.
                return null;
            }
        } else {
            //全部都是图片的情况
            viewBitmap = Bitmap.createBitmap(headerBitmap.getWidth(), headerBitmap.getHeight() + footerBitmap.getHeight() + 12,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(viewBitmap);
            //画上头部
            canvas.drawBitmap(headerBitmap, 0, 0, paint);
            //画上尾部
            canvas.drawBitmap(footerBitmap, 0, (float) (1.0 * (headerBitmap.getHeight())), paint);
        }
        // An empty or null path from the first save triggers the second save method, whose result
        // is returned as it is.
        String filePath = AppResources.saveBitmap(viewBitmap);
        if (null == filePath || filePath.equals(""))
            return AppResources.saveBitmapFallback(viewBitmap);
        return filePath;
    }

    /** 分享一张图片
     *
     * @param context
     * @param imgFile
     */
    public static void shareImage(Context context, String imgFile, String dest, boolean isfriend) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // If the file cannot be decoded, the bundled share logo is sent in its place.
        Bitmap bmp = BitmapFactory.decodeFile(imgFile);
        if (bmp == null) {
            bmp = BitmapUtils.decodeResource(context, R.drawable.share_logo);
        }
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage(imgObj);
        msg.mediaObject = imgObj;

        // The thumbnail is set only when some bitmap was obtained, which avoids passing null to
        // compressThumbnail.
        if (bmp != null) {
            msg.thumbData = compressThumbnail(bmp, false);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // true posts to the timeline scene, false to a chat session.
        if (isfriend) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        if (!api.sendReq(req)) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert91));
        }
    }

    /**
     * @param context
     * @param content
     * @param title
     * @param isfriend
     */
    public static void shareWebpage(Context context, String imagePath, String content, boolean isfriend, String url, String title) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        Bitmap tmpBmp = null;
        if (!TextUtils.isEmpty(imagePath)) {
            // If the sampled decode fails, the bundled logo is used instead.
            tmpBmp = BitmapUtils.decodeSampledFile(imagePath, new int[] { 100, 100 }, 200);
            if(tmpBmp == null){
                tmpBmp = BitmapUtils.decodeResource(context, R.drawable.share_logo);
            }
        } else {
            // With no image path, the logo is read straight from the resource stream.
            InputStream is = context.getResources().openRawResource(R.drawable.share_logo);
            BitmapDrawable bmpDraw = new BitmapDrawable(is);
            tmpBmp = bmpDraw.getBitmap();
        }
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        if (tmpBmp != null) {
            msg.thumbData = compressThumbnail(tmpBmp, false);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "" + System.currentTimeMillis();
        req.message = msg;
        if (isfriend) {
            // For the timeline scene the title is overwritten with the content text.
            msg.title = content;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        if (!api.sendReq(req)) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert91));
        }
    }

    /** 分享text
     *
     * @param context
     * @param text
     * @param title
     * @param isfriend
     */
    public static void shareText(Context context, String text, String title, boolean isfriend) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The text object, the message title and the description all carry the title argument.
        WXTextObject textObj = new WXTextObject(title);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.title = title;
        msg.description = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "" + System.currentTimeMillis();
        req.message = msg;
        if (isfriend) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        if (!api.sendReq(req)) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert91));
        }
    }

    /**
     * Crops the top-left square whose side is min(width, height), then scales it to 80×80 RGB_565
     * and JPEG-encodes it at quality 100. For example, 1080×1920 becomes an 80×80 crop of the top
     * 1080×1080. All callers pass recycle = false, so their bitmaps stay usable.
     */
    private static byte[] compressThumbnail(Bitmap source, boolean recycle) {
        int w = 0, h = 0;
        Bitmap bmp = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmp);
        // A portrait source uses its width as the square side; a landscape or square source uses
        // its height.
        if (source.getHeight() > source.getWidth()) {
            w = source.getWidth();
            h = source.getWidth();
        } else {
            w = source.getHeight();
            h = source.getHeight();
        }
        c.drawBitmap(source, new Rect(0, 0, w, h), new Rect(0, 0, 80, 80), null);
        if (recycle && source != null) {
            source.recycle();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Only the encoded bytes leave this method, so the 80×80 bitmap is recycled once it has
        // been compressed.
        bmp.recycle();
        byte[] data = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /** 分享emoji
     *
     * @param context
     * @param emojiPath   emoji的绝对路径
     * @param iconPath 缩略图的绝对路径
     */
    public static void shareEmoji(Context context, String emojiPath, String iconPath) {
        // Emoji are always sent to a chat session; no timeline option exists here.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");

        WXEmojiObject emojiObj = new WXEmojiObject();
        emojiObj.emojiPath = emojiPath;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = emojiObj;
        msg.title = "来自示例应用";
        // The thumbnail comes from the icon file, with the bundled logo used if decoding fails.
        Bitmap bitmap = BitmapUtils.decodeSampledFile(iconPath, new int[] { 240, 240 }, 400);
        if(bitmap == null){
            bitmap = BitmapUtils.decodeResource(context, R.drawable.share_logo);
        }
        if (bitmap != null) {
            msg.thumbData = compressThumbnail(bitmap, false);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The "emoji" prefix on the timestamp marks the transaction id of this kind of request.
        req.transaction = "emoji" + System.currentTimeMillis();

        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert91));
        }
    }

}
