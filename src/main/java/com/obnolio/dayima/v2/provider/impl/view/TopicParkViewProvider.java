/*
 * Builds and fills forum topic rows for a list. getItemView inflates a row only when no recycled
 * view is given, keeps its child views in a TopicHolder stored as the row's tag, and then picks a
 * layout from the topic's settop value. Topics with "0", "1" or an empty settop go through
 * setTopicsAdditionalInfo (avatar, author card, badges, counts and category label) and then
 * setImgsOfTopic, which shows either the text content or a grid of at most four thumbnails through
 * PicAdapter. Topics with "2" show only the title. Rows are recycled, so the setters show views as
 * well as hide them, and imgWidth and imageLoader are shared by every row and adapter.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.util.ArrayList;

/**
 * 帖子显示样式
 */
public class TopicParkViewProvider implements IViewProvider {

	/**
	 * Side length of one square thumbnail: the screen width minus three dp margins, split four
	 * ways. If dip2px multiplies by a density of 3, a 1080 px screen gives (1080 - 64 - 76 - 72) /
	 * 4 = 217 px. The value is computed once, when the provider is constructed.
	 */
	private int imgWidth = (Misc.getScreenWidth() - Misc.dip2px(21.33333333333334) - Misc.dip2px(25.333333334) - Misc.dip2px(24.0F)) / 4;
	/**
	 * One loader serves the avatars of all rows and the thumbnails of every PicAdapter.
	 */
	private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());

	@Override
	public int getStateType() {

		return 0;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater,
			int position, Object data) {
		TopicHolder topicHolder = null;
		if (convertView == null) {
			// The row is inflated with a null parent, so the root layout parameters from the XML
			// are not applied here.
			ViewGroup item = (ViewGroup) inflater.inflate(
					R.layout.group_topic_list_item2, null);

			topicHolder = new TopicHolder();
			topicHolder.group_title = (TextView) item
					.findViewById(R.id.group_title);

			topicHolder.userVipTxtNick = (TextView) item.findViewById(R.id.userVipTxtNick);
			
			topicHolder.iv_levelIcon = (ImageView) item.findViewById(R.id.iv_levelIcon);

			topicHolder.head_icon = (RecyclingImageView) item
					.findViewById(R.id.head_icon);

			topicHolder.auth_info = (TextView) item.findViewById(R.id.auth_desc);

			topicHolder.sender = (TextView) item
					.findViewById(R.id.group_topic_sender);
			
			topicHolder.sender2 = (TextView) item
					.findViewById(R.id.group_topic_sender2);

			topicHolder.posttime = (TextView) item
					.findViewById(R.id.group_topic_post_time);
			topicHolder.replies = (TextView) item
					.findViewById(R.id.group_topic_replies);
			topicHolder.firstbrowse = (TextView) item
					.findViewById(R.id.group_topic_first_browse);
			topicHolder.title = (TextView) item
					.findViewById(R.id.group_topic_topic_title);
			topicHolder.content = (TextView) item
					.findViewById(R.id.topic_content);

			topicHolder.imgGrid = (AddImgGridView) item
					.findViewById(R.id.topic_list_img_grid);

			topicHolder.re_topic_info_list = (RelativeLayout) item
					.findViewById(R.id.re_topic_info_list);

			topicHolder.topic_icon_root = (RelativeLayout) item
					.findViewById(R.id.topic_icon_root);
			topicHolder.divid_square = (TextView) item
					.findViewById(R.id.divid_square);

			topicHolder.iv_promote_topic = (TextView) item
					.findViewById(R.id.iv_promote_topic);

			topicHolder.subTitle = (TextView) item
					.findViewById(R.id.iv_top_topic);

			topicHolder.iv_doc_topic = (TextView) item
					.findViewById(R.id.iv_doc_topic);

			topicHolder.iv_ess_topic = (TextView) item
					.findViewById(R.id.iv_ess_topic);

			topicHolder.iv_ac_topic = (TextView) item
					.findViewById(R.id.iv_ac_topic);
			topicHolder.line = item.findViewById(R.id.itemline);
			topicHolder.line2 = item.findViewById(R.id.itemline2);
			topicHolder.line3 = item.findViewById(R.id.itemline3);
			topicHolder.bottomRoot = item.findViewById(R.id.bottomRoot);
            
			topicHolder.userInfoRelative = (RelativeLayout)item.findViewById(R.id.userInfoRelative);
			topicHolder.iv_levelFrameIcon = (ImageView)item.findViewById(R.id.iv_levelFrameIcon);
			topicHolder.iconFrameView = item.findViewById(R.id.iconFrameView);
			
			// The holder travels with the view, so a recycled row skips the findViewById calls and
			// is read back just below.
			item.setTag(topicHolder);

			convertView = item;
		}

		topicHolder = (TopicHolder) convertView.getTag();
		// With null data the row is returned unchanged and keeps whatever it showed the last time
		// it was bound.
		if (data != null) {

			TopicBean topic = (TopicBean) data;
			// "0".endsWith(settop) is true only for "0" or "", and a null settop throws a
			// NullPointerException. A value such as "3" matches no branch and binds nothing.
			if ("0".endsWith(topic.settop) || "".equals(topic.settop)) {
				setNormalTopicLayout(topicHolder, topic);
			} else if ("1".endsWith(topic.settop)) {
				setTeamsTopicLayout(topicHolder, topic, null);
			} else if ("2".endsWith(topic.settop)) {
				setGloableTopicLayout(topicHolder, topic,
						AppResources.getDrawable(R.drawable.forum_tblock_notice));
			}
		}
		return convertView;
	}

	private void setNormalTopicLayout(TopicHolder topicHolder, TopicBean mtopic) {
		if (topicHolder != null) {
			// The order matters. setTopicsAdditionalInfo makes the content visible, and
			// setImgsOfTopic then decides between content and image grid, so its choice is the one
			// that stays.
			setTopicsAdditionalInfo(topicHolder, mtopic);
			setImgsOfTopic(topicHolder, mtopic);

		}

	}

	/**
	 * Keeps only the title. It hides the image grid, the content, the info bar and the badge row,
	 * and the drawable argument is not read.
	 */
	private void setGloableTopicLayout(TopicHolder topicHolder,
			TopicBean mTopic, Drawable drawable) {
		if (topicHolder != null) {
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.content.setVisibility(View.GONE);
			topicHolder.re_topic_info_list.setVisibility(View.GONE);
			topicHolder.topic_icon_root.setVisibility(View.GONE);
			topicHolder.title.setText(mTopic.title);
		}

	}

	/**
	 * Binds the same way as a normal topic. The badge root hidden first is shown again by
	 * setTopicsAdditionalInfo when any badge flag is set.
	 */
	private void setTeamsTopicLayout(TopicHolder topicHolder,
			TopicBean mTopic, Drawable drawable) {
		if (topicHolder != null) {
			topicHolder.topic_icon_root.setVisibility(View.GONE);
			setTopicsAdditionalInfo(topicHolder, mTopic);
			setImgsOfTopic(topicHolder, mTopic);
		}

	}

	private void setTopicsAdditionalInfo(final TopicHolder topicHolder,
			final TopicBean mtopic) {
		if (topicHolder != null) {

			// 头像
			if (!TextUtils.isEmpty(mtopic.user_icon)) {

				// The avatar is requested as a thumbnail URL sized 50 dp on each side and drawn
				// with the message icon effect.
				imageLoader.loadImage(
						PICOSSUtils.getThumbUrl(mtopic.user_icon,
								Misc.dip2px(50), Misc.dip2px(50), 90),
						topicHolder.head_icon,
						BitmapEffects.EMMessageIconEffect);
			} else{

				// An empty icon URL gets the effect's default bitmap, so a recycled row cannot
				// keep the previous author's avatar.
				topicHolder.head_icon.setImageDrawable(new BitmapDrawable(BitmapEffects.EMMessageIconEffect.getDefault()));
			}

			// The listener is replaced on every bind, so a tap always refers to the topic now
			// shown.
			clickIntoUserPage(topicHolder, mtopic);

			String authInfo = mtopic.auth_info;
			if (!TextUtils.isEmpty(authInfo)) {
				// When is_show_auth trims to "1" the certification text is shown, otherwise the
				// step text. A null is_show_auth throws.
				if ("1".equals(mtopic.is_show_auth.trim())) {
					topicHolder.auth_info.setText(mtopic.auth_info);
				} else {
					topicHolder.auth_info.setText(mtopic.step_info);
				}

				// authInfo is non-empty in this branch, so this ternary always shows the level
				// icon.
				topicHolder.iv_levelIcon
						.setVisibility(authInfo.length() > 0 ? View.VISIBLE
								: View.GONE);

			} else {
				topicHolder.auth_info.setText(mtopic.step_info);
				topicHolder.iv_levelIcon.setVisibility(View.GONE);
			}

			/*********************** 发帖人名片 ********************************/

			if (!TextUtils.isEmpty(mtopic.nick) && 100 != mtopic.userGroupId) {
				// The card is shown only when the topic has a nick and its userGroupId is not 100.
				topicHolder.userInfoRelative.setVisibility(View.VISIBLE);

				// Anonymous posts show the nick in sender2 and hide the regular sender, the
				// certification text and the VIP nick.
				if (1 == mtopic.isanonymous) {
					topicHolder.sender.setVisibility(View.GONE);
					topicHolder.auth_info.setVisibility(View.GONE);
		
					topicHolder.sender2.setVisibility(View.VISIBLE);
					topicHolder.sender2.setText(mtopic.nick);
		
					topicHolder.userVipTxtNick.setVisibility(View.GONE);
				} else {
					topicHolder.sender.setVisibility(View.VISIBLE);
					topicHolder.auth_info.setVisibility(View.VISIBLE);
		
					topicHolder.sender2.setVisibility(View.GONE);
					// A VIP nick goes to userVipTxtNick and sender is cleared, so the name appears
					// only once.
					if(mtopic.isVip){
						topicHolder.userVipTxtNick.setVisibility(View.VISIBLE);
			 			topicHolder.userVipTxtNick.setText(mtopic.nick);
			 			topicHolder.sender.setText("");
			 		}else{
			 			topicHolder.userVipTxtNick.setVisibility(View.GONE);
						topicHolder.sender.setText(mtopic.nick);
			 		}
				}
				
				// Caps the sender width at 150 dp.
				topicHolder.sender.setMaxWidth(Misc.dip2px(30 * 5));
				
				if (TextUtils.isEmpty(mtopic.userFrameIconUrl)) {
					topicHolder.iconFrameView.setVisibility(View.GONE);
				} else {
					topicHolder.iconFrameView.setVisibility(View.VISIBLE);
					// The result of StringsUtils.unqualify on the frame URL is passed on as the
					// last argument for building the thumbnail URL.
					String img_suffix = StringsUtils.unqualify(mtopic.userFrameIconUrl);
					GlideUtils.loadStringRes(topicHolder.iv_levelFrameIcon, PICOSSUtils.getThumbUrl(
			                mtopic.userFrameIconUrl, Misc.dip2px(31), Misc.dip2px(21), 100, img_suffix), null, null);
				}
			} else {
				topicHolder.userInfoRelative.setVisibility(View.GONE);
			}

			topicHolder.re_topic_info_list.setVisibility(View.VISIBLE);
			topicHolder.content.setVisibility(View.VISIBLE);

			// The badge container is shown if any one of the four flags is set, and each badge is
			// then shown or hidden on its own.
			if (mtopic.ismedical || mtopic.isessence || mtopic.isevent
					|| mtopic.isTop) {
				topicHolder.topic_icon_root.setVisibility(View.VISIBLE);

				if (mtopic.ismedical) {
					topicHolder.iv_doc_topic.setVisibility(View.VISIBLE);
				} else {
					topicHolder.iv_doc_topic.setVisibility(View.GONE);
				}

				if (mtopic.isessence) {
					topicHolder.iv_ess_topic.setVisibility(View.VISIBLE);
				} else {
					topicHolder.iv_ess_topic.setVisibility(View.GONE);
				}

				if (mtopic.isevent) {
					topicHolder.iv_ac_topic.setVisibility(View.VISIBLE);
				} else {
					topicHolder.iv_ac_topic.setVisibility(View.GONE);
				}
				if (mtopic.isTop) {
					topicHolder.iv_promote_topic.setVisibility(View.VISIBLE);
				} else {
					topicHolder.iv_promote_topic.setVisibility(View.GONE);
				}
			} else {
				topicHolder.topic_icon_root.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mtopic.groupTitle)) {
				topicHolder.group_title.setVisibility(View.VISIBLE);

				Drawable persondrawable = AppResources
						.getDrawable(R.drawable.community_group);
				
				// userGroupId 100 swaps the group icon for the user icon.
				if (100 == mtopic.userGroupId) {
					persondrawable = AppResources.getDrawable(R.drawable.community_user);
				}
				
				// setCompoundDrawables draws nothing without bounds, so the drawable is sized to
				// its minimum size first.
				persondrawable.setBounds(0, 0,
						persondrawable.getMinimumWidth(),
						persondrawable.getMinimumHeight());
				
				topicHolder.group_title.setCompoundDrawables(persondrawable,
						null, null, null);
				topicHolder.group_title.setText(mtopic.groupTitle);
			} else {
				topicHolder.group_title.setVisibility(View.GONE);
			}
			// When showDivid is false the divider and line are hidden; when true they are shown
			// again, as the row may be recycled.
			if (!mtopic.showDivid) {
				topicHolder.divid_square.setVisibility(View.GONE);
				topicHolder.line.setVisibility(View.GONE);
			} else {
				topicHolder.divid_square.setVisibility(View.VISIBLE);
				topicHolder.line.setVisibility(View.VISIBLE);
				// Only a positive bgColor forces a white divider. Otherwise the divider keeps the
				// background it already had.
				if (mtopic.bgColor > 0) {
					topicHolder.divid_square.setBackgroundColor(Color.WHITE);
				}
			}

			// changeTextViewStyle sets this text again just below, as HTML when the topic is
			// whitelisted, and it also sets the visibility from whether the text is empty.
			topicHolder.content.setText(mtopic.content);

			changeTextViewStyle(topicHolder.content, mtopic.isOnWhitelist,
					mtopic.content);

			TextView posttime = topicHolder.posttime;
			if (TextUtils.isEmpty(mtopic.dateline)) {
				posttime.setVisibility(View.GONE);
			} else {
				posttime.setVisibility(View.VISIBLE);
				// The shown time is derived from both dateline and timestamp by BaseDataProvider.
				posttime.setText(BaseDataProvider.getDisplayTime(mtopic.dateline,mtopic.timestamp));
			}
			// Empty reply and view counts hide their labels instead of showing blank text.
			if (StringsUtils.isEmpty(mtopic.replynum)) {
				topicHolder.replies.setVisibility(View.GONE);
			} else {
				topicHolder.replies.setVisibility(View.VISIBLE);
				topicHolder.replies.setText(mtopic.replynum);
			}
			if (StringsUtils.isEmpty(mtopic.viewnum)) {
				topicHolder.firstbrowse.setVisibility(View.GONE);
			} else {
				topicHolder.firstbrowse.setVisibility(View.VISIBLE);
				topicHolder.firstbrowse.setText(mtopic.viewnum);
			}

			// An unparsable id falls back to 0; 6, 7 and 11 set a label, and
			// all other ids clear it.
			int topicCategoryId = Misc.parseInt(mtopic.topicCategoryId, 0);
			// For example, "7" gives the experience label and "8" gives an empty label.
			if (topicCategoryId == 0 || 8 == topicCategoryId) {
				topicHolder.subTitle.setText("");
			} else if (topicCategoryId == 6) {
				topicHolder.subTitle.setText(R.string.topic_label_type_ask);
			} else if (topicCategoryId == 7) {
				topicHolder.subTitle
						.setText(R.string.topic_label_type_experience);
			} else if (topicCategoryId == 11) {
				topicHolder.subTitle.setText(R.string.topic_vote_type);
			} else {
				topicHolder.subTitle.setText("");
			}

			topicHolder.title.setText(mtopic.title);
		}
	}

	/**
	 * Tapping the avatar opens the author's page through an implicit intent, which carries the uid
	 * and nick. Anonymous topics ignore the tap.
	 */
	private void clickIntoUserPage(TopicHolder topicHolder, final TopicBean mtopic) {
		topicHolder.head_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if(null != mtopic && 1 != mtopic.isanonymous){
    				Intent intent = new Intent();
    				intent.putExtra("im_receiver_uid", mtopic.uid);
    				intent.putExtra("user_nick", mtopic.nick);
    				intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
    				intent.addCategory("android.intent.category.DEFAULT");
    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				Misc.startActivity(intent);
				}

			}
		});
	}

	private void setImgsOfTopic(TopicHolder topicHolder, TopicBean mtopic) {
		// The grid is skipped when the setting to browse without images is on and Wi-Fi is not
		// connected, or when the topic has no pictures. A null pictures list throws here.
		if ((Settings.getBoolean("key_group_without_map_browse_mode") && !NetStreamUtil.isWifiConnected(Base.getAppContext()))
				|| mtopic.pictures.size() < 1) {

			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.content.setVisibility(View.VISIBLE);
		} else {

			topicHolder.content.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.VISIBLE);
			
			// A new adapter is built on every bind from the topic's own picture list.
			PicAdapter adapter = new PicAdapter(mtopic.pictures);
			topicHolder.imgGrid.setAdapter(adapter);
		}
	}

	/**
	 * 为帖子条目添加皮肤
	 * 
	 * @param convertView
	 * @param holder
	 */
	@SuppressWarnings("unused")
	private void setSkin(View convertView, TopicHolder holder) {
		// Applies forum skin colors to the row background, the divider, the texts and the lines,
		// and applies the item selector drawable to the ll_root view.
		SkinManager.setSkinColor(convertView, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_contents_txt");
		SkinManager.setSkinColor(holder.divid_square, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_group_topic_divid_square");
		SkinManager.setSkinTextColor(holder.title, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_group_topic_title");
		SkinManager.setSkinTextColor(holder.content, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_group_topic_content");
		SkinManager.setSkinTextColor(holder.posttime, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_group_topic_bottom");
		SkinManager.setSkinTextColor(holder.replies, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_group_topic_bottom");
		SkinManager.setSkinTextColor(holder.sender, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_group_topic_bottom");
		SkinManager.setSkinTextColor(holder.sender2, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_group_topic_bottom");
		
		SkinManager.setSkinTextColor(holder.group_title, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_group_topic_bottom");
		SkinManager.setSkinColor(holder.line, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
		SkinManager.setSkinColor(holder.line2, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");

		SkinManager.setSkinColor(holder.line3, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");

		SkinManager.setSkinDrawable(convertView.findViewById(R.id.ll_root),
				SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_selector");
	}

	/**
	 * Child views of one topic row, found once at inflation and reused by every later bind of that
	 * row.
	 */
	private class TopicHolder {
		RecyclingImageView head_icon;
		TextView auth_info;
		TextView sender;
		TextView sender2;
		TextView posttime;
		TextView replies;
		TextView firstbrowse;
		TextView title;
		TextView content;
		TextView subTitle;
		TextView group_title;
		AddImgGridView imgGrid;
		TextView divid_square;
		RelativeLayout topic_icon_root;
		RelativeLayout re_topic_info_list;
		TextView iv_promote_topic;
		TextView iv_doc_topic;
		TextView iv_ess_topic;
		TextView iv_ac_topic;
		View line;
		View line3;
		View line2;
		View bottomRoot;
		String currendtStyle = "";
		public TextView userVipTxtNick;
		ImageView iv_levelIcon;
		RelativeLayout userInfoRelative;
		ImageView iv_levelFrameIcon;
		View iconFrameView;
	}

	/**
	 * The view is shown only for non-empty content. When flag is true the content is parsed with
	 * Html.fromHtml, otherwise it is set as plain text.
	 */
	protected void changeTextViewStyle(TextView tv_content, boolean flag,
									 String content) {
		if (!TextUtils.isEmpty(content)) {
			tv_content.setVisibility(View.VISIBLE);
		} else {
			tv_content.setVisibility(View.GONE);
		}

		if (flag && content != null) {
			CharSequence cSequence = Html.fromHtml(content);
			tv_content.setText(cSequence);
		} else {
			tv_content.setText(content);
		}
	}

	/**
	 * Feeds the image grid from the topic's pictures and shows at most four cells.
	 */
	class PicAdapter extends BaseAdapter{
		
		public PicAdapter(ArrayList<PictureItem> pics){
			this.pics = pics;
		}
		
		private ArrayList<PictureItem> pics ;

		@Override
		public int getCount() {
			
			// Caps the number of cells at four, so 2 pictures give 2 cells and 7 pictures give 4.
			int count = pics.size();
			if(count>3){
				count = 4;
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return pics.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Misc
						.inflate(R.layout.topic_pic_list_item);
				TopicPicHolder tpholder = new TopicPicHolder();

				tpholder.pic = (RecyclingImageView) convertView
						.findViewById(R.id.pic_area_img);

				tpholder.picNum = (TextView) convertView
						.findViewById(R.id.topic_pic_area_txt_click);

				tpholder.relate_root = (RelativeLayout) convertView
						.findViewById(R.id.relate_root);

				// Both the image and its cell root are set to imgWidth on each side, which keeps
				// every cell square.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						imgWidth, imgWidth);
				
				tpholder.pic.setLayoutParams(lp);
				AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(
						imgWidth, imgWidth);
				tpholder.relate_root.setLayoutParams(rlp);
				convertView.setTag(tpholder);
			}
			TopicPicHolder holder = (TopicPicHolder) convertView.getTag();
			// The fourth cell also shows the total count, so 7 pictures show "共7张" over the fourth
			// thumbnail. Position 3 exists only when there are more than three pictures, so the
			// check below always passes.
			if (position == 3) {
				holder.picNum.setVisibility(View.VISIBLE);
				holder.picNum.setText("共" + pics.size() + "张" + "  ");
				
				if(pics.size()>3){
					
    				imageLoader.loadImage(
    						PICOSSUtils.getThumbUrl(pics.get(3).thumbnail,
    								imgWidth, imgWidth, 80, 1, 1), holder.pic, BitmapEffects.TopicPhotoEffect);
				}
			} else {
				holder.picNum.setVisibility(View.GONE);
				
				imageLoader.loadImage(
						PICOSSUtils.getThumbUrl(pics.get(position).thumbnail,
								imgWidth, imgWidth, 80, 1, 1), holder.pic, BitmapEffects.TopicPhotoEffect);
			}

			return convertView;
		}
		
	}
	
	/**
	 * Cached views of one thumbnail cell.
	 */
	private class TopicPicHolder {
		RecyclingImageView pic;
		TextView picNum;
		RelativeLayout relate_root;
	}
}
