/*
 * Renders one row of a group list from a GroupBean, including an inline join action. getItemView
 * inflates once and caches the children in a GroupHolder tag. It fills the title or, when there is
 * no title, the description with a matching icon effect, plus the member and topic counts and the
 * divider. setDiffType then decides what the right side shows, and a tap on the join view leads to
 * addGroup's asynchronous joinGroup request. On success, the row switches to "已加入" and the static
 * providerCallBack is told to refresh. Skin colors are reapplied only when the forum style differs
 * from the one cached in the holder.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.skin.SkinManager;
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

public class GroupInfoViewProvider implements IViewProvider{
	private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());
	/**
	 * Default icons are built lazily on first need and then shared by every row of this provider
	 * that has no picture.
	 */
	private BitmapDrawable defaultIcon;
	private BitmapDrawable defaultIcon2;
	/**
	 * Static, so one callback is shared by all instances, and each setProviderCallBack call
	 * replaces the previous one.
	 */
	private static IProviderCallBack providerCallBack;
	@Override
	public int getStateType() {
		return 1;
	}
	
	public static void setProviderCallBack(IProviderCallBack tmpProviderCallBack){
        providerCallBack=tmpProviderCallBack;
    }
	/**
	 * Overwritten on every bind, so it always holds the most recently bound bean rather than any
	 * particular row's bean.
	 */
	private GroupBean group;
	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_new_info, null);
			GroupHolder holder = new GroupHolder();
			holder.grouptitle = (TextView)convertView.findViewById(R.id.group_titile);
			holder.personcount = (TextView)convertView.findViewById(R.id.count_person);
			holder.rightText = (TextView)convertView.findViewById(R.id.group_right_text);
			holder.groupDesc = (TextView)convertView.findViewById(R.id.group_desc);
			holder.joinview = convertView.findViewById(R.id.rightRelativeRoot);
			holder.headicon = (RecyclingImageView)convertView.findViewById(R.id.head_icon);
			holder.topic_num = (TextView)convertView.findViewById(R.id.topic_num);
			holder.checkGroupTxt = convertView.findViewById(R.id.checkGroupTxt);
			holder.rightRoot=convertView.findViewById(R.id.right);
			holder.topline = convertView.findViewById(R.id.item_long_line);
			holder.line = convertView.findViewById(R.id.item_line);
			convertView.setTag(holder);
		}
		GroupHolder holder = (GroupHolder) convertView.getTag();
		if(data != null && holder != null){
			group = (GroupBean) data;
			holder.headicon.setTag(position);
			//判断各种类型，数据不同，显示UI不同
			final GroupBean groupItem = (GroupBean) data;
			// Both texts are cleared first so that a recycled row does not keep the previous
			// group's title or description.
			holder.grouptitle.setText("");
			holder.groupDesc.setText("");
			// A titled group uses the square group-icon effect; a group without a title falls back
			// to its description and uses the message-icon effect.
			if(!TextUtils.isEmpty(group.title)){//群组
				holder.grouptitle.setText(group.title);
				if(!TextUtils.isEmpty(group.pic)){
					imageLoader.loadImage(group.pic,holder.headicon,BitmapEffects.GroupIconSquareEffect);
				}else{
					if(defaultIcon == null){
						defaultIcon = new BitmapDrawable(BitmapEffects.GroupIconSquareEffect.getDefault());
					}
					holder.headicon.setImageDrawable(defaultIcon);
				}
			}else if(!TextUtils.isEmpty(group.descs)){//无标题时显示描述
				holder.groupDesc.setText(group.descs);
				if(!TextUtils.isEmpty(group.pic)){
					imageLoader.loadImage(group.pic,holder.headicon,BitmapEffects.EMMessageIconEffect);
				}else{
					if(defaultIcon2 == null){
						defaultIcon2 = new BitmapDrawable(BitmapEffects.EMMessageIconEffect.getDefault());
					}
					holder.headicon.setImageDrawable(defaultIcon2);
				}
			}
			if(!TextUtils.isEmpty(group.membernum)){
				// A value that already contains "来自" is shown as-is; any other value gets the "成员
				// :" prefix.
				if(group.membernum.contains("来自")){
					holder.personcount.setText(group.membernum);
				}else{
					holder.personcount.setText("成员 :"+group.membernum);
				}
			}
			if(!TextUtils.isEmpty(group.num)){
				holder.topic_num.setText("话题 :"+group.num);
			}
			// showDivid chooses between the long top line and the normal item line; exactly one of
			// the two is visible.
			if(group.showDivid){
				holder.topline.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
				holder.topline.setVisibility(View.GONE);
			}
			setDiffType(holder.rightText,holder.joinview,group.currentUserIdentify,holder,groupItem);
		}
		// Skinning only when the style changed avoids recoloring every bind. Storing the style in
		// the holder keeps each recycled row's skin up to date.
		if(!SkinManager.getForumStyle().equals(holder.currendtStyle)){
			setSkin(convertView, holder);
			holder.currendtStyle=SkinManager.getForumStyle();
		}
		return convertView;
	}
	/**
	 * An empty cat_id means the row shows join state. type is the user's identity in the group: -1
	 * shows the join view, and any other value shows "已加入". A non-empty cat_id hides the right
	 * side and shows checkGroupTxt only when createorjoin is 1.
	 */
	private void setDiffType(TextView rightText, View joinview, int type, GroupHolder holder, final GroupBean groupItem) {
		if(TextUtils.isEmpty(groupItem.cat_id)){
			holder.rightRoot.setVisibility(View.VISIBLE);
			holder.checkGroupTxt.setVisibility(View.GONE);
			if(-1!=type){
				joinview.setVisibility(View.GONE);
				rightText.setVisibility(View.VISIBLE);
				rightText.setText("已加入");
			}else{
				joinview.setVisibility(View.VISIBLE);
				rightText.setVisibility(View.GONE);
				// A new listener is attached on each such bind, replacing the previous one. A tap
				// checks the network first, then sends anonymous users to login, and only then
				// joins, ignoring repeated quick taps.
				joinview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!NetStreamUtil.isNetworkConnected()){
							Misc.logResource(R.string.public_refresh_net_err);
				        }else if(ForumUtil.isAnonymouse()){
				        	TransitionLogic.openLoginAndRegPage();
				        }else{
				        	if(!RepeatClickGuard.isRepeatClick()){
				        		addGroup(groupItem,holder);
				        	}
				        	
				        }
					}
				});
			}
		}else{
			holder.rightRoot.setVisibility(View.GONE);
			if(1 == groupItem.createorjoin){
				holder.checkGroupTxt.setVisibility(View.VISIBLE);
			}else{
				holder.checkGroupTxt.setVisibility(View.GONE);
			}
		}
	}
	public class GroupHolder{
		TextView grouptitle;
		TextView personcount;
		TextView topic_num;
		TextView rightText;
		View joinview;
		RecyclingImageView headicon;
		TextView groupDesc;
		View checkGroupTxt;
		View rightRoot;
		View topline;
		View line;
		
		//当前皮肤类型
		String currendtStyle = "";
	}
	private void setSkin(View convertView,GroupHolder holder) {
	    SkinManager.setSkinColor(convertView,SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_contents_txt");
		SkinManager.setSkinTextColor(holder.grouptitle,SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_group_topic_title");
		SkinManager.setSkinTextColor(holder.groupDesc,SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_group_topic_title");
		SkinManager.setSkinColor(holder.topline, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
		SkinManager.setSkinColor(holder.line, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
		SkinManager.setSkinTextColor(holder.personcount, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
		SkinManager.setSkinTextColor(holder.topic_num, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
		SkinManager.setSkinTextColor(holder.rightText, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
	}
	
	/**
	 * Posts a joinGroup call with the group id. Its callbacks update the holder and the bean that
	 * were captured when the listener was set.
	 */
	private void addGroup(final GroupBean groupItem,final GroupHolder holder) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("group_id", groupItem.id));
		PeriodAPI.getInstance().apiAsync("topic@topicGroup", "joinGroup", params, new BasicNetWork.JsonCallBack() {
			@Override
			public void onSuccess(JSONObject json)
					throws JSONException, SecurityException,
					IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException,
					InvocationTargetException {
				Misc.logResource(R.string.other_1054);
				// Setting the identity away from -1 makes later binds of this bean take the "已加入"
				// branch in setDiffType.
				groupItem.currentUserIdentify=0;
				holder.rightText.setVisibility(View.VISIBLE);
				holder.joinview.setVisibility(View.GONE);
				holder.rightText.setText("已加入");
				// The callback may be unset; when it is present, it is asked to refresh and then
				// to remove the joined group's id.
				if (null != providerCallBack) {
					providerCallBack.onRefresh();
					providerCallBack.onRemove(groupItem.id, null);
					
				}
			}
			@Override
			public void onError(JSONObject json, ApiModel err) {
				// An error is shown to the user only when the server gives a non-empty
				// description; otherwise the failure is silent.
				if(err != null && StringsUtils.isNotEmpty(err.errdesc)){
					Misc.alert(err.errdesc);
				}
			}
		});
	}

}
