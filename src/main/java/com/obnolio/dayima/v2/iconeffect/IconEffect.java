/*
 * Describes, through the ImageOptions interface, how each kind of loaded image is post-processed
 * and which placeholder stands in for it. Each constant supplies getDefaultBitmap, mostly from
 * DefaultIcon. Several pick a dark or light placeholder on each call by comparing the current
 * forum skin style name with the dark style's name. Avatar constants override applyEffect to scale
 * a bitmap to a dimension resource, and the rest pass bitmaps through unchanged. A few constants
 * also keep a mutable state value that resetState writes and getState reports.
 */
package com.obnolio.dayima.v2.iconeffect;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.defaulticon.DefaultIcon;
import com.obnolio.libcore.cache.image.ImageOptions;
import com.obnolio.libcore.util.MiscUtils;

public enum IconEffect implements ImageOptions {
    /**
     * Scales to head_icon_width; its placeholder is GroupIconDefault, which DefaultIcon already
     * runs through this same effect.
     */
    GroupIconEffect() {
        @Override
        public Bitmap applyEffect(Bitmap bitmap) {
            return AppResources.scaleBitmap(bitmap,MiscUtils.getResources2().getDimension(R.dimen.head_icon_width));
        }

        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.GroupIconDefault.getBitmap();
        }

        @Override
        public void resetState() {

        }
    },

    /**
     * Uses the dark reply placeholder only when the skin style name equals the dark style's name;
     * any other style gets the light one.
     */
    ReplyUserIconEffect() {
        @Override
        public Bitmap applyEffect(Bitmap bitmap) {
            return AppResources.scaleBitmap(bitmap, MiscUtils.getResources2().getDimension(R.dimen.user_icon_width));
        }

        @Override
        public Bitmap getDefaultBitmap() {
            if(SkinResolver.getForumSkinStyle().equals(SkinResolver.SkinStyle.DARK.getStyleName())){
                return DefaultIcon.ReplyUserDarkIconDefault.getBitmap();
            }else {
                return DefaultIcon.ReplyUserIconDefault.getBitmap();
            }
        }

        @Override
        public void resetState() {

        }
    },

    /**
     * Same scaling as ReplyUserIconEffect, but the placeholder ignores the skin and is always the
     * light reply avatar.
     */
    ReplyUserIconNoDarkEffect() {
        @Override
        public Bitmap applyEffect(Bitmap bitmap) {
            return AppResources.scaleBitmap(bitmap, MiscUtils.getResources2().getDimension(R.dimen.user_icon_width));
        }

        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.ReplyUserIconDefault.getBitmap();
        }

        @Override
        public void resetState() {

        }
    },

    TopicUserIconEffect() {
        @Override
        public Bitmap applyEffect(Bitmap bitmap) {
            return AppResources.scaleBitmap(bitmap, MiscUtils.getResources2().getDimension(R.dimen.user_icon_width));
        }

        @Override
        public Bitmap getDefaultBitmap() {
            if(SkinResolver.getForumSkinStyle().equals(SkinResolver.SkinStyle.DARK.getStyleName())){
                return DefaultIcon.TopicUserDarkIconDefault.getBitmap();
            }else {
                return DefaultIcon.TopicUserIconDefault.getBitmap();
            }
        }

        @Override
        public void resetState() {

        }
    },

    UserIconEffect() {
        @Override
        public Bitmap applyEffect(Bitmap bitmap) {
            return AppResources.scaleBitmap(bitmap,MiscUtils.getResources2().getDimension(R.dimen.user_icon_width));
        }

        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.UserIconDefault.getBitmap();
        }

        @Override
        public void resetState() {

        }
    },



    /**
     * Scales to tab_user_icon, while its placeholder is the group avatar that DefaultIcon has
     * already scaled to head_icon_width.
     */
    TabUserIconEffect() {
        @Override
        public Bitmap applyEffect(Bitmap bitmap) {
            return AppResources.scaleBitmap(bitmap,MiscUtils.getResources2().getDimension(R.dimen.tab_user_icon));
        }

        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.GroupIconDefault.getBitmap();
        }

        @Override
        public void resetState() {

        }
    },

    /**
     * There is no applyEffect override, so loaded photos keep their size; only the placeholder
     * follows the skin.
     */
    GroupPhotoEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            if(SkinResolver.getForumSkinStyle().equals(SkinResolver.SkinStyle.DARK.getStyleName())){
                return DefaultIcon.GroupPhotoDarkDefault.getBitmap();
            }else {
                return DefaultIcon.GroupPhotoDefault.getBitmap();
            }
        }
        @Override
        public void resetState() {

        }
    },

    TopicPhotoEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.GroupPhotoDefault.getBitmap();
        }

        @Override
        public void resetState() {

        }
    },

    PhotoIconEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            if(SkinResolver.getForumSkinStyle().equals(SkinResolver.SkinStyle.DARK.getStyleName())){
                return DefaultIcon.TopicImgDefault.getBitmap();
            }else {
                return DefaultIcon.TopicImgDarkDefault.getBitmap();
            }
        }

        @Override
        public int getState() {
            return state;
        }

        // state starts at 0 and becomes 1 after the first resetState; getState then reports 1.
        @Override
        public void resetState() {
            state = 1;
        }
    },

    TopicListImgEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            if(SkinResolver.getForumSkinStyle().equals(SkinResolver.SkinStyle.DARK.getStyleName())){
                return DefaultIcon.TopicImgDarkDefault.getBitmap();
            }else {
                return DefaultIcon.TopicImgDefault.getBitmap();
            }
        }

        // Resets to 0, the same value the field holds before any call, so getState reports 0 for
        // this constant unless state is written elsewhere in the package.
        @Override
        public void resetState() {
            state = 0;
        }

        @Override
        public int getState() {
            return state;
        }
    },

    ProductListImgEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            if(SkinResolver.getForumSkinStyle().equals(SkinResolver.SkinStyle.DARK.getStyleName())){
                return DefaultIcon.ProductImgDefault.getBitmap();
            }else {
                return DefaultIcon.ProductImgDefault.getBitmap();
            }
        }

        @Override
        public void resetState() {
            state = 0;
        }

        @Override
        public int getState() {
            return state;
        }
    },

    KnowledgeBigEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.KnowledgeBigDefault.getBitmap();
        }

        @Override
        public void resetState() {

        }
    },

    KnowledgeSmallEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.KnowledgeSmallDefault.getBitmap();
        }

        @Override
        public void resetState() {

        }
    },
    GroupIconSquareEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.GroupIconSquareDefault.getBitmap();
        }

        @Override
        public void resetState() {

        }
    },
    AdvertIconEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.AdvertIconDefault.getBitmap();
        }

        @Override
        public void resetState() {

        }
    },
    IndexAdvertIconEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.AdvertIconDefault2.getBitmap();
        }

        @Override
        public void resetState() {

        }
    },
    /**
     * Supplies no placeholder: getDefaultBitmap returns null, so callers must handle a null
     * fallback.
     */
    IsNullIconEffect() {
        @Override
        public Bitmap getDefaultBitmap() {
            return null;
        }

        @Override
        public void resetState() {

        }
    },
    /**
     * Scales to user_icon_width_circle, while its placeholder comes from
     * EMMessageIconSquareDefault, which DefaultIcon has already scaled to user_icon_width.
     */
    EMMessageIconEffect() {
        @Override
        public Bitmap applyEffect(Bitmap bitmap) {
            return AppResources.scaleBitmap(bitmap,MiscUtils.getResources2().getDimension(R.dimen.user_icon_width_circle));
        }

        @Override
        public Bitmap getDefaultBitmap() {
            return DefaultIcon.EMMessageIconSquareDefault.getBitmap();
        }

        @Override
        public void resetState() {

        }
    }
    ;
    /**
     * A per-constant value. Enum constants are single shared instances, so every caller using a
     * constant sees and changes the same state. Only PhotoIconEffect, TopicListImgEffect and
     * ProductListImgEffect return it from getState.
     */
    int state;
    /**
     * The default is a pass-through: constants without an override hand back the very bitmap they
     * were given.
     */
    @Override
    public Bitmap applyEffect(Bitmap bitmap) {
        return bitmap;
    }
    /**
     * No constant overrides this, so every constant answers null.
     */
    @Override
    public Drawable getDrawable() {
        return null;
    }

    /**
     * Abstract, so every constant must implement it; most leave the body empty.
     */
    public abstract void resetState();
    /**
     * Constants without an override report 0 regardless of their state field.
     */
    @Override
    public int getState() {
        return 0;
    }

    @Override
    public abstract Bitmap getDefaultBitmap() ;

}
