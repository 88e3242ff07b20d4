/*
 * Defines one constant per image kind, each giving a placeholder bitmap, a tag string, a flag and
 * a transform applied to a loaded bitmap. Several constants read the current forum skin style on
 * every call and return a dark placeholder and dark tag when it equals the DARK style, and the
 * light ones otherwise, so their results change when the skin changes. Constants that override
 * effect scale the input to a dimension resource; the rest inherit the base effect, which returns
 * the input unchanged. Every constant returns null from getDrawable, and only PhotoIconEffect,
 * TopicListImgEffect and ProductListImgEffect write the flag, each into its own copy.
 */
package com.obnolio.dayima.v2.effects;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.defaultImage.DefaultImages;
import com.obnolio.libcore.cache.effect.BitmapEffect;
import com.obnolio.libcore.util.Misc;

public enum BitmapEffects implements BitmapEffect {
	/**
	 * Shares its placeholder and tag with TabUserIconEffect, but scales to head_icon_width instead
	 * of tab_user_icon.
	 */
	GroupIconEffect {
		@Override
		public Bitmap getDefault() {
			return DefaultImages.GroupIconDefault.get();
		}

		@Override
		public String getTag() {
			return "GroupIconDefault";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public Bitmap effect(Bitmap input) {
			// The target size is read from resources in pixels on every call, so it follows the
			// current display metrics.
			return AppResources.scaleBitmap(input,
					Misc.getResources().getDimension(R.dimen.head_icon_width));
		}

	},
	/**
	 * 专用于回复列表时，用户头像 支持夜间模式
	 */
	ReplyUserIconEffect {
		@Override
		public Bitmap getDefault() {
			// The style is checked on each call, and getTag checks it the same way, so the
			// placeholder and the tag always come from the same branch.
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return DefaultImages.ReplyUserDarkIconDefault.get();
			} else {
				return DefaultImages.ReplyUserIconDefault.get();
			}
		}

		@Override
		public String getTag() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return "ReplyUserDarkIconDefault";
			} else {
				return "ReplyUserIconDefault";
			}
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public Bitmap effect(Bitmap input) {
			// All user icon constants below scale to the same user_icon_width, so they differ only
			// in placeholder and tag.
			return AppResources.scaleBitmap(input,
					Misc.getResources().getDimension(R.dimen.user_icon_width));
		}

	},
	/**
	 * 专用于回复列表时，用户头像 不支持夜间模式
	 */
	ReplyUserIconNoDarkEffect {
		// Scales like ReplyUserIconEffect, but always returns the light placeholder whatever the
		// skin style, under a tag of its own.
		@Override
		public Bitmap getDefault() {
			return DefaultImages.ReplyUserIconDefault.get();
		}

		@Override
		public String getTag() {
			return "ReplyUserIconNoDarkEffect";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public Bitmap effect(Bitmap input) {
			return AppResources.scaleBitmap(input,
					Misc.getResources().getDimension(R.dimen.user_icon_width));
		}

	},
	/**
	 * 专用于帖子头像 支持夜间模式
	 */
	TopicUserIconEffect {
		// Follows the same dark and light switch as ReplyUserIconEffect, using the topic user
		// placeholders and tags.
		@Override
		public Bitmap getDefault() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return DefaultImages.TopicUserDarkIconDefault.get();
			} else {
				return DefaultImages.TopicUserIconDefault.get();
			}
		}

		@Override
		public String getTag() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return "TopicUserDarkIconDefault";
			} else {
				return "TopicUserIconDefault";
			}
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public Bitmap effect(Bitmap input) {
			return AppResources.scaleBitmap(input,
					Misc.getResources().getDimension(R.dimen.user_icon_width));
		}

	},
	/**
	 * Has a single placeholder and tag, with no style check.
	 */
	UserIconEffect {
		@Override
		public Bitmap getDefault() {
			return DefaultImages.UserIconDefault.get();
		}

		@Override
		public String getTag() {
			return "UserIconDefault";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public Bitmap effect(Bitmap input) {
			return AppResources.scaleBitmap(input,
					Misc.getResources().getDimension(R.dimen.user_icon_width));
		}

	},
	/**
	 * Uses the group icon placeholder and tag, but its effect scales to the tab_user_icon
	 * dimension.
	 */
	TabUserIconEffect {
		@Override
		public Bitmap getDefault() {
			return DefaultImages.GroupIconDefault.get();
		}

		@Override
		public String getTag() {
			return "GroupIconDefault";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public Bitmap effect(Bitmap input) {
			return AppResources.scaleBitmap(input,
					Misc.getResources().getDimension(R.dimen.tab_user_icon));
		}

	},
	/**
	 * Switches placeholder and tag with the skin style, but has no effect override, so loaded
	 * bitmaps pass through unchanged.
	 */
	GroupPhotoEffect {
		@Override
		public Bitmap getDefault() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return DefaultImages.GroupPhotoDarkDefault.get();
			} else {
				return DefaultImages.GroupPhotoDefault.get();
			}
		}

		@Override
		public String getTag() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return "GroupPhotoDarkDefault";
			} else {
				return "GroupPhotoDefault";
			}
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

	},
	/**
	 * Always uses the light group photo placeholder and tag, even in the dark style.
	 */
	TopicPhotoEffect {
		@Override
		public Bitmap getDefault() {
			return DefaultImages.GroupPhotoDefault.get();
		}

		@Override
		public String getTag() {
			return "GroupPhotoDefault";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

	},
	/**
	 * Has the same placeholders and tags as TopicListImgEffect; the two differ only in the value
	 * setFlag writes.
	 */
	PhotoIconEffect {
		@Override
		public Bitmap getDefault() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return DefaultImages.TopicImgDarkDefault.get();
			} else {
				return DefaultImages.TopicImgDefault.get();
			}
		}

		@Override
		public String getTag() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return "TopicImgDarkDefault";
			} else {
				return "TopicImgDefault";
			}
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public void setFlag() {
			// Writes 1 into this constant's own flag. getFlag returns 0 until setFlag has run,
			// because an int field starts at 0.
			flag = 1;
		}

		@Override
		public int getFlag() {
			return flag;
		}

	},
	TopicListImgEffect {
		// 帖子内容中的 图片
		@Override
		public Bitmap getDefault() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return DefaultImages.TopicImgDarkDefault.get();

			} else {
				return DefaultImages.TopicImgDefault.get();
			}
		}

		@Override
		public String getTag() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return "TopicImgDarkDefault";
			} else {
				return "TopicImgDefault";
			}
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public void setFlag() {
			// Writes 0, which is also the field's starting value, so getFlag returns 0 here
			// whether or not setFlag was called.
			flag = 0;
		}

		@Override
		public int getFlag() {
			return flag;
		}

	},
	/**
	 * Both style branches return the product placeholder; only the tag varies with the style.
	 */
	ProductListImgEffect{
		@Override
		public Bitmap getDefault() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return DefaultImages.ProductImgDefault.get();

			} else {
				return DefaultImages.ProductImgDefault.get();
			}
		}

		@Override
		public String getTag() {
			if (SkinManager.getForumStyle().equals(
					SkinManager.SKIN_STYLE.DARK.getStyle())) {
				return "TopicImgDarkDefault";
			} else {
				return "TopicImgDefault";
			}
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public void setFlag() {
			flag = 0;
		}

		@Override
		public int getFlag() {
			return flag;
		}

	},
	/**
	 * This constant and the ones after it up to IsNullIconEffect have fixed placeholders and tags
	 * and inherit the pass-through effect.
	 */
	KnowledgeBigEffect {
		// 孕育知识,通栏大图
		@Override
		public Bitmap getDefault() {
			return DefaultImages.KnowledgeBigDefault.get();
		}

		@Override
		public String getTag() {
			return "KnowledgeBigDefault";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

	},
	KnowledgeSmallEffect {
		// 孕育知识,略缩小图
		@Override
		public Bitmap getDefault() {
			return DefaultImages.KnowledgeSmallDefault.get();
		}

		@Override
		public String getTag() {
			return "KnowledgeSmallDefault";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

	},
	GroupIconSquareEffect {
		// 正方形小组图标
		@Override
		public Bitmap getDefault() {
			return DefaultImages.GroupIconSquareDefault.get();
		}

		@Override
		public String getTag() {
			return "GroupIconSquareDefault";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

	},
	AdvertIconEffect {
		/**
		 * 广告
		 */
		@Override
		public Bitmap getDefault() {
			return DefaultImages.AdvertIconDefault.get();
		}

		@Override
		public String getTag() {
			return "AdvertIconDefault";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

	},
	/**
	 * The tag is the constant's own name rather than the name of the placeholder it returns.
	 */
	IndexAdvertIconEffect {
		@Override
		public Bitmap getDefault() {
			return DefaultImages.AdvertIconDefault2.get();
		}

		@Override
		public String getTag() {
			return "IndexAdvertIconEffect";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

	},
	IsNullIconEffect {
		/**
		 * 空图片，无默认图
		 */
		@Override
		public Bitmap getDefault() {
			// Callers get no fallback bitmap from this constant and must handle null.
			return null;
		}

		@Override
		public String getTag() {
			return "IsNullIconEffect";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

	},
	/**
	 * Scales to user_icon_width_circle, not to the user_icon_width used by the other user icons.
	 */
	EMMessageIconEffect {
		@Override
		public Bitmap getDefault() {
			return DefaultImages.EMMessageIconSquareDefault.get();
		}

		@Override
		public String getTag() {
			return "EMMessageIconSquareDefault";
		}

		@Override
		public void setFlag() {

		}

		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public Bitmap effect(Bitmap input) {
			return AppResources.scaleBitmap(input,
					Misc.getResources().getDimension(R.dimen.user_icon_width_circle));
		}

	}

	;

	/**
	 * 图片是否需要设置关联属性
	 */
	int flag;

	@Override
	public abstract Bitmap getDefault();

	@Override
	public abstract void setFlag();

	@Override
	public abstract int getFlag();

	@Override
	public abstract Drawable getDrawable();

	/**
	 * Fallback for constants without their own effect: the same bitmap object is returned, with no
	 * copy and no scaling.
	 */
	@Override
	public Bitmap effect(Bitmap input) {
		return input;
	}

}
