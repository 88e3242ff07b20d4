/*
 * Renders a user row for a friends or follow list and lets the user follow that person from the
 * row. getView binds the name, using a separate view for VIP names, the auth text or description,
 * the avatar, an optional avatar frame and divider lines, then passes the follow button to
 * bindFollowState. A tap on the follow icon checks the network, login and repeat clicks, records a
 * tracking event, and calls followUser to post a relation request. When errno is "0", the bean and
 * the captured holder switch to the followed state and the static Worker is notified if one is
 * set.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.provider.Worker;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoViewProvider implements ItemProvider {

    /**
     * Static callback notified after a successful follow; while it is null, no notification is
     * sent.
     */
    private static Worker listener;
    /**
     * Overwritten by each getView call, so it holds the most recently bound bean, not a per-row
     * value.
     */
    private GroupBean groupBean;
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_friends_info2, null);
            FriendInfoViewHolder holder = new FriendInfoViewHolder();
            holder.topLine = (TextView) convertView.findViewById(R.id.item_top_line);
            holder.titleText = (TextView) convertView.findViewById(R.id.group_titile);
            holder.vipNickText = (TextView) convertView.findViewById(R.id.userVipTxtNick);
            holder.rightText = (TextView) convertView.findViewById(R.id.group_right_text);
            holder.descText = (TextView) convertView.findViewById(R.id.group_desc);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.right_icon);
            holder.headIcon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
            holder.dividSquare = (TextView) convertView.findViewById(R.id.divid_square);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_levelIcon);
            holder.levelFrameIcon = (ImageView) convertView.findViewById(R.id.iv_levelFrameIcon);
            holder.iconFrameView = convertView.findViewById(R.id.iconFrameView);
            convertView.setTag(holder);
        }

        FriendInfoViewHolder holder = (FriendInfoViewHolder) convertView.getTag();
        if (data != null && holder != null) {
            // groupBean and gb refer to the same object; the code below reads through both.
            groupBean = (GroupBean) data;
            GroupBean gb = (GroupBean) data;
            // VIP users show their title in vipNickText and blank the normal title. Other users
            // hide vipNickText, which clears a VIP name left on a recycled row.
            if (gb.isVip) {
                holder.vipNickText.setVisibility(View.VISIBLE);
                holder.vipNickText.setText(groupBean.title);
                holder.titleText.setText("");
            } else {
                holder.vipNickText.setVisibility(View.GONE);
                holder.titleText.setText(groupBean.title);
            }
            String authInfo = groupBean.authInfo;
            holder.descText.setVisibility(View.VISIBLE);
            // With non-empty authInfo, the auth text is shown when isShowAuth is "1", and descs
            // otherwise. The level icon shows whenever authInfo is non-empty. Example: authInfo
            // "x" with isShowAuth "0" shows descs and a visible icon.
            if (!TextUtils.isEmpty(authInfo)) {
                if ("1".equals(groupBean.isShowAuth)) {
                    holder.descText.setText(groupBean.authInfo);
                } else {
                    holder.descText.setText(groupBean.descs);
                }
                holder.levelIcon.setVisibility(authInfo.length() > 0 ? View.VISIBLE : View.GONE);
            } else {
                holder.descText.setText(groupBean.descs);
                holder.levelIcon.setVisibility(View.GONE);
            }
            holder.headIcon.setTag(position);

            // currentUserIdentify decides the follow UI; -1 takes the not-yet-followed branch.
            bindFollowState(holder.rightText, holder.rightIcon, groupBean.currentUserIdentify, holder, gb);

            // The avatar url is built for a 50dp square with 90 passed to
            // LinkBuilder.buildPageUrl. Without a pic, the effect's own bitmap is shown directly.
            if (!TextUtils.isEmpty(groupBean.pic)) {
                imageLoader.displayImage(LinkBuilder.buildPageUrl(groupBean.pic, MiscUtils.dpToPx(50.0F), MiscUtils.dpToPx(50.0F), 90),
                        holder.headIcon, IconEffect.EMMessageIconEffect);
            } else {
                holder.headIcon.setImageDrawable(new BitmapDrawable(IconEffect.EMMessageIconEffect.getBitmap()));
            }
            // The frame view shows only when a frame url exists. The frame image is loaded through
            // Glide at 31 by 21 dp, and the url's simple-name suffix is kept for the built url.
            if (TextUtils.isEmpty(groupBean.userFrameIconUrl)) {
                holder.iconFrameView.setVisibility(View.GONE);
            } else {
                holder.iconFrameView.setVisibility(View.VISIBLE);
                String suffix = StringUtils.getSimpleName(groupBean.userFrameIconUrl);
                //显示等级图标
                GlideImageLoader.load(holder.levelFrameIcon,
                        LinkBuilder.buildPageUrlWithSuffix(groupBean.userFrameIconUrl, MiscUtils.dpToPx(31.0F), MiscUtils.dpToPx(21.0F), 100, suffix), null, null);
            }

            // When showDivid is false, both the square divider and the top line are hidden.
            if (!gb.showDivid) {
                holder.dividSquare.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Any value other than -1 counts as already followed, so the icon is hidden and the text
     * blanked. For -1 the icon is shown and given the follow click handler.
     */
    private void bindFollowState(TextView rightText, ImageView rightIcon, int currentUserIdentify, final FriendInfoViewHolder holder, final GroupBean bean) {
        if (-1 != currentUserIdentify) {
            rightIcon.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("");
        } else {
            rightIcon.setVisibility(View.VISIBLE);
            // The follow label is set here, but rightText's visibility is left as it was.
            rightText.setText("关注");
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Guards run in this order: network first, then login, where an empty nickname
                    // opens the login screen, then the repeat-click guard. Only a tap that passes
                    // all three is tracked and sends the request.
                    if (!NetworkUtils.isActiveNetworkAvailable()) {
                        MiscUtils.logResource(R.string.public_refresh_net_err);
                        return;
                    }

                    if (PostUtil.isNickEmpty()) {
                        LoginLauncher.openLogin();
                        return;
                    }
                    //防止重复点击
                    if (RepeatClickGuard.isRepeatClick()) {
                        return;
                    }
                    PageTracker.getInstance().track(new String[]{"FriendsItemViewProvider", TrackEvent.Forum_MyFollow_AddAttention.toKey()});
                    followUser(bean, holder);
                }
            });
        }
    }

    /**
     * Posts opt "1" and optSource "1" with the target's uid to the relation endpoint. The response
     * is applied later to the bean and holder captured when the icon was tapped.
     */
    private void followUser(final GroupBean bean, final FriendInfoViewHolder holder) {
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("target_openid", bean.uid));
        postData.add(new BasicNameValuePair("opt", "1"));
        postData.add(new BasicNameValuePair("optSource", "1"));

        ApiClient.getInstance().requestAsync("user@im", "relation", postData, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                // getString throws JSONException when errno is missing, and the declared throws
                // clause passes it up to the caller.
                String error = json.getString("errno");
                if ("0".equals(error)) {
                    // Setting the value to 0 makes a later rebind of this bean take the followed
                    // branch of bindFollowState.
                    bean.currentUserIdentify = 0;

                    holder.rightText.setVisibility(View.VISIBLE);
                    holder.rightIcon.setVisibility(View.GONE);
                    holder.rightText.setText("");
                    // The Worker is notified through process, then through onEvent with the bean
                    // id and null.
                    if (null != listener) {
                        listener.process();
                        listener.onEvent(bean.id, null);
                    }
                    MiscUtils.logMessage("添加关注成功~~");
                } else if ("2001".equals(error)) {
                } else if ("2002".equals(error)) {
                }
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errinfo) {
                // A server message is shown only when the error info exists and its message has
                // text.
                if (errinfo != null && StringUtils.hasText(errinfo.message)) {
                    MiscUtils.logMessage(errinfo.message);
                }
            }
        });
    }

    public static void setListener(Worker listener) {
        FriendInfoViewProvider.listener = listener;
    }

    /**
     * Child views cached in the row's tag when the row is first inflated.
     */
    public class FriendInfoViewHolder {
        TextView topLine;
        TextView titleText;
        public TextView vipNickText;
        TextView rightText;
        TextView descText;
        ImageView rightIcon;
        RecyclingImageView headIcon;
        TextView dividSquare;
        ImageView levelIcon; //认证图标
        ImageView levelFrameIcon;
        View iconFrameView;
    }
}
