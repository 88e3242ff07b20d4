/*
 * Binds GroupBean rows showing a name, a description, an avatar, an optional frame icon and a
 * follow control, for state type 1. Views are looked up once into a GroupHolder kept in the view's
 * tag. setDiffType chooses between an empty right-hand text and a follow icon. Clicking the icon
 * goes through network, login and repeat-click checks, then addGroup posts a relation request. On
 * success, the bean and holder are updated in place and the static callback, shared by all
 * instances, is asked to refresh and remove the item.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.utils.glide.GlideUtils;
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
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsItemViewProvider implements IViewProvider{
    /**
     * Overwritten on every bind, so this field holds only the most recently bound bean; the click
     * paths use the captured groupItem instead.
     */
    private GroupBean group;
    private ImageLoader imageLoader;
    /**
     * Static, so the callback set through setProviderCallBack is shared by every instance. While
     * it is null, a successful follow notifies no one.
     */
    private static IProviderCallBack providerCallBack;
    public FriendsItemViewProvider(){
        imageLoader = new ImageLoader(ApplicationManager.getContext());
    }
    @Override
    public int getStateType() {
        return 1;
    }
    
    public static void setProviderCallBack(IProviderCallBack providerCallBack_) {
		providerCallBack = providerCallBack_;
	}
    @Override
    public View getItemView(View convertView,LayoutInflater inflater, int position,Object obj) {
        View view = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_friends_info2, null);
            GroupHolder holder = new GroupHolder();
            holder.topline = (TextView)convertView.findViewById(R.id.item_top_line);
            holder.grouptitle = (TextView)convertView.findViewById(R.id.group_titile);
            holder.userVipTxtNick = (TextView)convertView.findViewById(R.id.userVipTxtNick);
            holder.rightText = (TextView)convertView.findViewById(R.id.group_right_text);
            holder.groupDesc = (TextView)convertView.findViewById(R.id.group_desc);

            
            holder.joinview = (ImageView)convertView.findViewById(R.id.right_icon);
            holder.headicon = (RecyclingImageView)convertView.findViewById(R.id.head_icon);
            holder.divid_square = (TextView)convertView.findViewById(R.id.divid_square);
            holder.iv_levelIcon = (ImageView)convertView.findViewById(R.id.iv_levelIcon);
            holder.iv_levelFrameIcon = (ImageView)convertView.findViewById(R.id.iv_levelFrameIcon);
            holder.iconFrameView = convertView.findViewById(R.id.iconFrameView);
            convertView.setTag(holder);
        }
        view = convertView;
        GroupHolder holder = (GroupHolder) view.getTag();
        // If obj is null or the tag holds no GroupHolder, the view is returned without rebinding.
        if(obj!=null&&holder!=null){
            group = (GroupBean)obj;
            final GroupBean  groupItem = (GroupBean)obj;
            
            // For VIP beans the title goes into userVipTxtNick and grouptitle is blanked. For
            // other beans the VIP view is hidden and grouptitle gets the title.
            if(groupItem.isVip){
                holder.userVipTxtNick.setVisibility(View.VISIBLE);
                holder.userVipTxtNick.setText(group.title);
                holder.grouptitle.setText("");
            } else {
                holder.userVipTxtNick.setVisibility(View.GONE);
                holder.grouptitle.setText(group.title);
            }

            String authInfo = group.authInfo;
            holder.groupDesc.setVisibility(View.VISIBLE);
            // With a non-empty authInfo, isShowAuth "1" shows authInfo and any other value shows
            // descs, and the level icon is shown. With an empty authInfo, descs is shown and the
            // icon is hidden.
            if(!TextUtils.isEmpty(authInfo)){
            	String isShowAuth = group.isShowAuth;
            	if("1".equals(isShowAuth)){
            		holder.groupDesc.setText(group.authInfo);
            	}else{
            		holder.groupDesc.setText(group.descs);
            	}
                holder.iv_levelIcon.setVisibility(authInfo.length() > 0 ? View.VISIBLE : View.GONE);
            } else {
                holder.groupDesc.setText(group.descs);
                holder.iv_levelIcon.setVisibility(View.GONE);
            }
            holder.headicon.setTag(position);
            setDiffType(holder.rightText,holder.joinview,group.currentUserIdentify,holder,groupItem);
			String fullUrl = "";
			if(!TextUtils.isEmpty(group.pic)){
				// Requests a thumbnail sized 50dp by 50dp, converted to pixels, instead of the
				// full picture.
				fullUrl = PICOSSUtils.getThumbUrl(group.pic, Misc.dip2px(50), Misc.dip2px(50), 90);
				imageLoader.loadImage(fullUrl, holder.headicon, BitmapEffects.EMMessageIconEffect);
			}else{
				// Without a pic, the effect's default bitmap is set explicitly, so a recycled row
				// does not keep another user's avatar.
				holder.headicon.setImageDrawable(new BitmapDrawable(BitmapEffects.EMMessageIconEffect.getDefault()));
			}
            if (TextUtils.isEmpty(group.userFrameIconUrl)) {
                holder.iconFrameView.setVisibility(View.GONE);
            } else {
                holder.iconFrameView.setVisibility(View.VISIBLE);
                // 小头像框
                String img_suffix = StringsUtils.unqualify(group.userFrameIconUrl);
                GlideUtils.loadStringRes(holder.iv_levelFrameIcon, PICOSSUtils.getThumbUrl(group.userFrameIconUrl, Misc.dip2px(31), Misc.dip2px(21), 100, img_suffix), null, null);
            }
            if(!group.showDivid){
                holder.divid_square.setVisibility(View.GONE);
                holder.topline.setVisibility(View.GONE);
            }
        }
        return view;
    }
   
    /**
     * 关注
     */
    private void setDiffType(TextView rightText,ImageView joinview, int status, final GroupHolder holder, final GroupBean groupItem){
        // Any status other than -1 hides the follow icon and shows an empty right text. Only
        // status -1 shows the icon and attaches its click listener.
        if (-1 != status) {
            joinview.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("");
        }else {
            joinview.setVisibility(View.VISIBLE);
            // The text is set here, but rightText's visibility is not changed in this branch.
            rightText.setText("关注");
            joinview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The checks run in order: no network shows an error string; an anonymous user
					// is sent to login; a repeated click does nothing. Only when all three pass
					// are the event logged and the request sent.
					if(!NetStreamUtil.isNetworkConnected()){
						Misc.logResource(R.string.public_refresh_net_err);
						
					} else if(ForumUtil.isAnonymouse()){
						TransitionLogic.openLoginAndRegPage();
					} 
					else if (!RepeatClickGuard.isRepeatClick()) {
						UbabyAnalystics.getInstance().sendEvent(new String[]{"FriendsItemViewProvider", UbabyAnalystics.KEY_EVENT.Forum_MyFollow_AddAttention.getTotalEvent()});
						addGroup(groupItem, holder);
					}
				}
			});
            
        }
    }
    
    // 添加关注
  	private void addGroup(final GroupBean groupItem,
  			final GroupHolder holder) {
  		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
  		params.add(new BasicNameValuePair("target_openid",
  				groupItem.uid));
  		params.add(new BasicNameValuePair("opt", "1"));// 1加关注
  		params.add(new BasicNameValuePair("optSource", "1"));// 关注来源
  		// The request runs asynchronously. On error, a message is shown only when errdesc is
  		// present and non-empty.
  		PeriodAPI.getInstance().apiAsync("user@im", "relation", params,
  				new BasicNetWork.JsonCallBack() {
  					@Override
  					public void onError(JSONObject json, ApiModel err) {
  						if (err != null && StringsUtils.isNotEmpty(err.errdesc)) {
  							Misc.alert(err.errdesc);
  						}
  					}

  					@Override
  					public void onSuccess(JSONObject json)
  							throws JSONException, SecurityException,
  							IllegalArgumentException, NoSuchMethodException,
  							InstantiationException, IllegalAccessException,
  							InvocationTargetException {
  						// getString throws JSONException when errno is absent.
  						String errno = json.getString("errno");
  						if ("0".equals(errno)) {
  							// Setting the identify to 0 makes later binds take the non -1 branch.
  							// The holder is updated directly so the row changes before any rebind.
  							groupItem.currentUserIdentify = 0;
  							holder.rightText.setVisibility(View.VISIBLE);
  							holder.joinview.setVisibility(View.GONE);
  							holder.rightText.setText("");
  							// onRefresh runs first, then onRemove with the group id and a null
  							// second argument.
  							if(providerCallBack != null){
  								providerCallBack.onRefresh();
  								providerCallBack.onRemove(groupItem.id, null);
  							}
  							Misc.alert("添加关注成功~~");
  						} else {
  							// The branches for errno 2001 and 2002 take no action, and any other
  							// non-zero errno is also ignored.
  							if ("2001".equals(errno)) {
  							} else if ("2002".equals(errno)) {
  							}
  						}
  					}
  				});
  	}
    
    public class GroupHolder{
        TextView topline;               //上部分割线
        TextView grouptitle;
        public TextView userVipTxtNick; //显示昵称时的左侧加上标志
        TextView rightText;
        TextView  groupDesc;
        ImageView joinview; //关注按钮
        TextView topic_num;   //话题
        TextView personcount; //人数
        RecyclingImageView headicon;  //头像
        TextView divid_square;

        ImageView iv_levelIcon;
        ImageView iv_levelFrameIcon;    //等级头像框
        View iconFrameView;             //等级头像框
    }
}
