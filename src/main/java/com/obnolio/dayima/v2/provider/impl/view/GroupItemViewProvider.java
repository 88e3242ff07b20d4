/*
 * Binds one group row in a list and lets the user join that group from it. getItemView inflates
 * the row once, caches its views in a GroupHolder tag, then fills title, member and topic counts,
 * description and icon from a GroupBean. setDiffType uses currentUserIdentify to choose between a
 * joined label and a join button. A click on the join button passes network, login and
 * repeat-click checks before addGroup posts the joinGroup request. On success the bean and row
 * switch to the joined state, and the callback set through the static setter is given the group's
 * id; that callback is shared by every instance.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.TransitionLogic;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.provider.IProviderCallBack;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子Item
 */
public class GroupItemViewProvider implements IViewProvider {
    /**
     * Each provider instance has its own loader, used for group icons that have a picture URL.
     */
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());
    /**
     * Built lazily the first time a row has no picture, then reused for every later row without
     * one.
     */
    private BitmapDrawable defaultIcon;
    /**
     * Static, so the last callback set is seen by all instances. While it is null, a successful
     * join updates only the row.
     */
    private static IProviderCallBack providerCallBack;
    /**
     * Overwritten on every bind, so it holds only the most recently bound bean. The join click
     * path uses the captured groupItem instead.
     */
    private GroupBean group;

    @Override
    public int getStateType() {
        // Returns 1, whereas the topic list provider returns 0.
        return 1;
    }

    public static void setProviderCallBack(IProviderCallBack callBack) {
        providerCallBack = callBack;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater layoutInflater, int position, Object data) {
        // Inflates only when no recycled view is supplied. The holder keeps the view lookups so
        // later binds skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_group_info, null);
            GroupHolder holder = new GroupHolder();
            holder.topline = (TextView) convertView.findViewById(R.id.item_top_line);
            holder.grouptitle = (TextView) convertView.findViewById(R.id.group_titile);
            holder.personcount = (TextView) convertView.findViewById(R.id.count_person);
            holder.rightText = (TextView) convertView.findViewById(R.id.group_right_text);
            holder.groupDesc = (TextView) convertView.findViewById(R.id.group_desc);
            holder.joinview = convertView.findViewById(R.id.rightRelativeRoot);
            holder.headicon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
            holder.topic_num = (TextView) convertView.findViewById(R.id.topic_num);
            holder.divid_square = (TextView) convertView.findViewById(R.id.divid_square);
            convertView.setTag(holder);
        }
        GroupHolder holder = (GroupHolder) convertView.getTag();
        // With null data the view is returned without rebinding, so a recycled row keeps its
        // previous contents.
        if (data != null && holder != null) {
            group = (GroupBean) data;
            final GroupBean groupItem = (GroupBean) data;
            holder.grouptitle.setText((group.title));
            holder.personcount.setText("成员 :" + group.membernum);
            holder.headicon.setTag(Integer.valueOf(position));
            holder.groupDesc.setText(group.descs);
            holder.topic_num.setText("话题 :" + group.num);
            // Passes the bean's identity value, where -1 selects the join button and any other
            // value selects the joined label.
            setDiffType(holder.rightText, holder.joinview, group.currentUserIdentify, holder, groupItem);

            // An empty or null pic shows the lazily cached default square icon instead of starting
            // a load.
            if (!TextUtils.isEmpty(group.pic)) {
                imageLoader.loadImage(group.pic, holder.headicon, BitmapEffects.GroupIconSquareEffect);
            } else {
                if (defaultIcon == null) {
                    defaultIcon = new BitmapDrawable(BitmapEffects.GroupIconSquareEffect.getDefault());
                }
                holder.headicon.setImageDrawable(defaultIcon);
            }

            // When showDivid is false, both the square divider and the top line are hidden.
            if (!group.showDivid) {
                holder.divid_square.setVisibility(View.GONE);
                holder.topline.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * For example, type -1 shows joinview and hides rightText, while type 0 hides joinview and
     * shows the joined text.
     */
    private void setDiffType(TextView rightText, View joinview, int type, final GroupHolder holder, final GroupBean groupItem) {
        if (-1 != type) {
            joinview.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("已加入");
        } else {
            joinview.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
            // A new listener replaces the old one on each bind. It captures the current bean and
            // holder, so a recycled row joins the group it is showing now.
            joinview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The order of checks matters: no network shows an error message, an anonymous
                    // user goes to the login page, and only a logged-in user who is not
                    // repeat-clicking sends the request.
                    if (!NetStreamUtil.isNetworkConnected()) {
                        Misc.logResource(R.string.public_refresh_net_err);
                    } else if (ForumUtil.isAnonymouse()) {
                        TransitionLogic.openLoginAndRegPage();
                    } else {
                        if (!RepeatClickGuard.isRepeatClick())
                            addGroup(groupItem, holder);
                    }
                }
            });
        }
    }

    /**
     * Sends a single group_id parameter to the topic@topicGroup joinGroup endpoint asynchronously;
     * the row is updated only in the callbacks.
     */
    private void addGroup(final GroupBean groupItem, final GroupHolder holder) {
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("group_id", groupItem.id));
        PeriodAPI.getInstance().apiAsync("topic@topicGroup", "joinGroup", nameValuePairs, new BasicNetWork.JsonCallBack() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                Misc.logResource(R.string.other_1054);
                // Setting 0 (anything other than -1) makes later binds of this bean take the
                // joined branch of setDiffType.
                groupItem.currentUserIdentify = 0;
                holder.rightText.setVisibility(View.VISIBLE);
                holder.joinview.setVisibility(View.GONE);
                holder.rightText.setText("已加入");
                if (providerCallBack != null) {
                    // The callback is given the joined group's id and null as its second argument.
                    providerCallBack.onRemove(groupItem.id, null);
                }
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // Errors are shown only when the response carries a non-empty description;
                // otherwise the failure is silent.
                if (err != null && StringsUtils.isNotEmpty(err.errdesc)) {// 接口在这里返回了错误数据
                    Misc.alert(err.errdesc);
                }
            }
        });
    }

    /**
     * Caches the row's child views and is stored as the row view's tag.
     */
    public class GroupHolder {
        TextView grouptitle;
        TextView rightText;
        TextView personcount;
        RecyclingImageView headicon;
        TextView topline;
        TextView groupDesc;
        TextView topic_num;
        View joinview;
        TextView divid_square;
    }
}
