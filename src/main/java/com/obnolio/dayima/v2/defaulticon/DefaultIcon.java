/*
 * Maps each placeholder image to a drawable resource and decodes it into a Bitmap when the enum is
 * first used, so every constant's bitmap is decoded together on that first access. Some constants
 * override getBitmap to pass the stored bitmap through an IconEffect scaling step on each call;
 * the rest hand back the decoded bitmap unchanged. IconEffect reads these bitmaps as its
 * fallbacks, so the two enums call into each other.
 */
package com.obnolio.dayima.v2.defaulticon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.iconeffect.IconEffect;

/**
 * 默认图片
 */
public enum DefaultIcon {
    /**
     * Group avatar fallback, scaled by GroupIconEffect to the head icon width each time it is
     * asked for; the scaled result is not stored.
     */
    GroupIconDefault(R.drawable.group_default_avatar) {
        @Override
        public Bitmap getBitmap() {
            Bitmap bitmap = super.getBitmap();
            return IconEffect.GroupIconEffect.applyEffect(bitmap);
        }
    },
    /**
     * The user-avatar placeholders from here through UserIconDefault all scale through
     * UserIconEffect to the user icon width; dark and light variants differ only in their
     * resource.
     */
    ReplyUserDarkIconDefault(R.drawable.dark_forum_acquiesce_head) {
        @Override
        public Bitmap getBitmap() {
            Bitmap bitmap = super.getBitmap();
            return IconEffect.UserIconEffect.applyEffect(bitmap);
        }
    },
    ReplyUserIconDefault(R.drawable.forum_acquiesce_head) {
        @Override
        public Bitmap getBitmap() {
            Bitmap bitmap = super.getBitmap();
            return IconEffect.UserIconEffect.applyEffect(bitmap);
        }
    },
    TopicUserIconDefault(R.drawable.forum_acquiesce_head) {
        @Override
        public Bitmap getBitmap() {
            Bitmap bitmap = super.getBitmap();
            return IconEffect.UserIconEffect.applyEffect(bitmap);
        }
    },
    TopicUserDarkIconDefault(R.drawable.dark_forum_acquiesce_head) {
        @Override
        public Bitmap getBitmap() {
            Bitmap bitmap =  super.getBitmap();
            return IconEffect.UserIconEffect.applyEffect(bitmap);
        }
    },
    UserIconDefault(R.drawable.user_default_avatar) {
        @Override
        public Bitmap getBitmap() {
            Bitmap bitmap = super.getBitmap();
            return IconEffect.UserIconEffect.applyEffect(bitmap);
        }
    },
    PhotoIconDefault(R.drawable.forum_photo_default) {
        @Override
        public Bitmap getBitmap() {
            return super.getBitmap();
        }
    },
    /**
     * Constants without a body, such as these, return the decoded bitmap unchanged.
     */
    GroupPhotoDefault(R.drawable.forum_icon_dayima),
    GroupPhotoDarkDefault(R.drawable.dark_forum_icon_dayima),
    TopicImgDefault(R.drawable.comm_icon_pic_party),
    ProductImgDefault(R.drawable.comm_bottom_popupbox_bg),
    TopicImgDarkDefault(R.drawable.dark_forum_icon_dayima2),
    AdvertIconDefault(R.drawable.comm_icon_pic_groupbanner),
    AdvertIconDefault2(R.drawable.comm_icon_pic_indexbanner),

    KnowledgeBigDefault(R.drawable.comm_icon_pic_rectangular),

    GroupIconSquareDefault(R.drawable.forum_acquiesce_head),

    EMMessageIconSquareDefault(R.drawable.im_user_avatar_icon){
        @Override
        public Bitmap getBitmap() {
            Bitmap bitmap = super.getBitmap();
            return IconEffect.UserIconEffect.applyEffect(bitmap);
        }
    },

    KnowledgeSmallDefault(R.drawable.home_default_image),;

    private Bitmap bitmap;
    private int resId;
    private DefaultIcon(int resId) {
        this.resId = resId;
        // Needs Base.getAppContext() to return a usable context by the time any constant is first
        // touched, because enum initialisation runs every constructor together.
        bitmap = BitmapFactory.decodeResource(Base.getAppContext().getResources(), resId);
    }

    public Bitmap getBitmap(){
        return bitmap;
    }
}
