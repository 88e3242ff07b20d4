/*
 * Turns a group id into a badge image placed inline after text. VipImpl wraps a GroupIdHolder;
 * getDrawable resolves that holder's id to a Group constant, and addIcon draws the constant's
 * drawable over a placeholder. Each Group constant is itself a GroupIdHolder, so getTitleWitchIcon
 * wraps the constant in a new VipImpl to build an icon followed by its title.
 */
package com.obnolio.ubaby.model.vip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.GroupIdHolder;

/**
 * VIP相关实现
 */
public class VipImpl {
    /**
     * The holder's id is read on every getDrawable call, so a changed id takes effect without
     * rebuilding this object.
     */
    GroupIdHolder vipable;

    public VipImpl(GroupIdHolder vipable) {
        super();
        this.vipable = vipable;
    }

    GroupIdHolder getVipable() {
        return vipable;
    }

    /**
     * Copies content into a new builder and, when a drawable exists, appends a placeholder covered
     * by an ImageSpan; dleft shifts the image right and dtop adds to its height.
     */
    public CharSequence addIcon(CharSequence content, Context context, int dleft, int dtop) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        Drawable d = getDrawable(context);
        if (null != d) {
            // The span spans exactly these three characters, so they show as the image instead of
            // text.
            String symbol = "[v]";
            builder.append(symbol);
            // Example: a 20 by 20 drawable with dleft 4 and dtop 2 gets bounds left 4, top 0,
            // right 24, bottom 22.
            d.setBounds(dleft, 0, d.getIntrinsicWidth() + dleft, d.getIntrinsicHeight() + dtop);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            builder.setSpan(span, builder.length() - symbol.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without a drawable the text comes back unchanged, still as a new builder.
        return builder;
    }

    Drawable getDrawable(Context context) {
        // Ids of zero or below skip the lookup and yield no icon.
        if (getVipable().getGroupId() > 0) {
            Group group = MiscUtils.EnumLookup.getEnumById(VipImpl.Group.class, getVipable().getGroupId());
            // No constant matches this id, so there is no icon.
            if (null != group) {
                return group.getDrawable(context);
            }
        }
        return null;
    }

    public enum Group implements MiscUtils.IdentifiableEnum, GroupIdHolder {
        VIP(3, R.drawable.v_icon, "VIP"),
        OBNOLIO(1, R.drawable.v_icon2, "TOLOHO"),
        占星师(13, R.drawable.v_icon8, MiscUtils.getStringResource(R.string.other_282)),
        健康达人(14, R.drawable.v_icon4, MiscUtils.getStringResource(R.string.other_283)),
        超级妈咪(15, R.drawable.v_icon12, MiscUtils.getStringResource(R.string.other_284)),
        两性达人(1300, R.drawable.v_icon5, MiscUtils.getStringResource(R.string.other_285)),
        知心MM(12, R.drawable.v_icon7, MiscUtils.getStringResource(R.string.other_286)),
        灌水王(16, R.drawable.v_icon3, MiscUtils.getStringResource(R.string.other_287)),
        美容控(10, R.drawable.v_icon6, MiscUtils.getStringResource(R.string.other_288)),
        美体狂人(11, R.drawable.v_icon11, MiscUtils.getStringResource(R.string.other_289));
        int id;
        int drawableId;
        String title;

        private Group(int id, int drawableId, String title) {
            this.id = id;
            this.drawableId = drawableId;
            this.title = title;
        }

        Drawable getDrawable(Context context) {
            return context.getResources().getDrawable(drawableId);
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public int getGroupId() {
            return getId();
        }

        public String getTitle() {
            return title;
        }

        /**
         * Trace for VIP: builder is one space, left is a space plus an icon-spanned placeholder,
         * after both appends builder holds two spaces, the placeholder and the title.
         */
        public CharSequence getTitleWitchIcon(Context context) {
            String symbol = " ";
            SpannableStringBuilder builder = new SpannableStringBuilder(symbol);
            CharSequence left = getVipImpl().addIcon(builder, context, 0, 0);
            builder.append(left);
            builder.append(getTitle());
            // Removing the leading space leaves one space, the icon and the title, since addIcon
            // only appends and cannot put the icon first.
            builder.delete(0, 1);
            return builder;
        }

        public VipImpl getVipImpl() {
            return new VipImpl(this);
        }
    }
}
