/*
 * Supplies the app's fallback bitmaps by name, each tied to one drawable resource that is decoded
 * once and then kept. Calling get() returns that cached bitmap. Constants with an overriding body
 * first pass it through a BitmapEffects effect: GroupIconEffect for the group icon, UserIconEffect
 * for the user and message avatars. That effect runs again on every call. getID gives the resource
 * id, so callers can use the drawable resource directly instead of the bitmap.
 */
package com.obnolio.dayima.v2.defaultImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.effects.BitmapEffects;

/**
 * Each constant decodes its bitmap in the constructor, so all of them are decoded when the enum is
 * first used, and Base.getAppContext() must be ready by then.
 */
public enum DefaultImages {
    /**
     * Runs GroupIconEffect on the cached bitmap each time get is called; nothing here stores the
     * processed result.
     */
    GroupIconDefault(R.drawable.group_default_avatar) {
        @Override
        public Bitmap get() {
            Bitmap bitmap = super.get();
            return BitmapEffects.GroupIconEffect.effect(bitmap);
        }
    },
    ReplyUserDarkIconDefault(R.drawable.dark_forum_acquiesce_head) {
        @Override
        public Bitmap get() {
            Bitmap bitmap = super.get();
            return BitmapEffects.UserIconEffect.effect(bitmap);
        }
    },
    ReplyUserIconDefault(R.drawable.forum_acquiesce_head) {
        @Override
        public Bitmap get() {
            Bitmap bitmap = super.get();
            return BitmapEffects.UserIconEffect.effect(bitmap);
        }
    },
    TopicUserIconDefault(R.drawable.forum_acquiesce_head) {
        @Override
        public Bitmap get() {
            Bitmap bitmap = super.get();
            return BitmapEffects.UserIconEffect.effect(bitmap);
        }
    },
    TopicUserDarkIconDefault(R.drawable.dark_forum_acquiesce_head) {
        @Override
        public Bitmap get() {
            Bitmap bitmap = super.get();
            return BitmapEffects.UserIconEffect.effect(bitmap);
        }
    },
    UserIconDefault(R.drawable.user_default_avatar) {
        @Override
        public Bitmap get() {
            Bitmap bitmap = super.get();
            return BitmapEffects.UserIconEffect.effect(bitmap);
        }
    },
    /**
     * This override returns the decoded bitmap unchanged, the same result as the constants with no
     * body below.
     */
    PhotoIconDefault(R.drawable.forum_photo_default) {
        @Override
        public Bitmap get() {
            return super.get();
        }
    },
    GroupPhotoDefault(R.drawable.forum_icon_dayima),
    GroupPhotoDarkDefault(R.drawable.dark_forum_icon_dayima),
    TopicImgDefault(R.drawable.comm_icon_pic_party),
    ProductImgDefault(R.drawable.comm_bottom_popupbox_bg),
    TopicImgDarkDefault(R.drawable.dark_forum_icon_dayima2),
    AdvertIconDefault(R.drawable.comm_icon_pic_groupbanner),
    AdvertIconDefault2(R.drawable.comm_icon_pic_indexbanner),
    KnowledgeBigDefault(R.drawable.comm_icon_pic_rectangular),
    /**
     * Uses the same resource as the reply and topic user icons but skips the effect, and decodes
     * its own separate copy of it.
     */
    GroupIconSquareDefault(R.drawable.forum_acquiesce_head),
    EMMessageIconSquareDefault(R.drawable.im_user_avatar_icon) {
        @Override
        public Bitmap get() {
            Bitmap bitmap = super.get();
            return BitmapEffects.UserIconEffect.effect(bitmap);
        }
    },
    KnowledgeSmallDefault(R.drawable.home_default_image);


    private int ID;
    private Bitmap bitmap;
    private Drawable drawable;

    /**
     * BitmapFactory.decodeResource returns null when the resource cannot be decoded, and the plain
     * get then returns that null.
     */
    DefaultImages(int resid) {
        this.ID = resid;
        this.bitmap = BitmapFactory.decodeResource(Base.getAppContext().getResources(), resid);
    }

    public int getID() {
        return this.ID;
    }

    /**
     * Returns the same instance on every call, so anything that changes the bitmap changes it for
     * every caller of this constant.
     */
    public Bitmap get() {
        return this.bitmap;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

}
