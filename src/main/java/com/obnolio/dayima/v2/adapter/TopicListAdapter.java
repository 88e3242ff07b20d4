/*
 * Renders community topic rows and the picture grid inside them. As an ItemProvider, getView(View,
 * LayoutInflater, int, Object) builds a row, caches its child views in a TopicHolder and picks a
 * binding from the topic's settop value. The bind methods then fill the author, badges, counts,
 * category label and content. bindPictures hands the topic's pictures to a new TopicListAdapter,
 * used as a plain BaseAdapter for the grid, which shows at most four square thumbnails, the fourth
 * with a total count.
 */
package com.obnolio.dayima.v2.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;

/**
 * 话题列表适配器
 * 
 */

public class TopicListAdapter extends BaseAdapter implements ItemProvider{

    /**
     * Width of one grid cell: the screen width minus three fixed dp insets, split four ways. For
     * example, a 1080 px screen with insets totalling 120 px gives 240 px cells. The same value is
     * used for height, so the cells are square.
     */
    private int itemSize = (MiscUtils.getScreenWidth() - MiscUtils.dpToPxPrecise(Double.valueOf(21.33333333333334)) - MiscUtils.dpToPxPrecise(Double.valueOf(25.333333334)) - MiscUtils.dpToPx(24)) / 4;
    private ArrayList<PictureItem> pictures;
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());

    public TopicListAdapter(ArrayList<PictureItem> list) {
        pictures = list;

    }

    @Override
    public int getCount() {
        int size = pictures.size();
        // Caps the grid at four cells: 2 pictures give 2 cells, 5 pictures give 4.
        size = size > 3 ? 4 : size;
        return size;
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each cell is inflated once and sized to itemSize square. The RelativeLayout root gets
        // AbsListView params because it sits directly in the grid.
        if (null == convertView) {
            convertView = MiscUtils.inflateView(R.layout.topic_pic_list_item);
            PictureHolder iconHolder = new PictureHolder();
            iconHolder.image = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
            iconHolder.countText = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
            iconHolder.container = (RelativeLayout) convertView.findViewById(R.id.relate_root);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemSize, itemSize);
            iconHolder.image.setLayoutParams(lp);
            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(itemSize, itemSize);
            iconHolder.container.setLayoutParams(alp);
            convertView.setTag(iconHolder);
        }

        PictureHolder iconHolder = (PictureHolder) convertView.getTag();
        // The fourth cell shows the fourth thumbnail under a total-count label, e.g. "共7张" for
        // seven pictures. Other cells hide the label, which matters when a recycled cell was once
        // the fourth.
        if (position == 3) {
            iconHolder.countText.setVisibility(View.VISIBLE);
            iconHolder.countText.setText("共" + (pictures.size()) + "张  ");
            if (pictures.size() > 3) {
                imageLoader.displayImage(LinkBuilder.buildSizedUrl(pictures.get(3).thumbnail, itemSize, itemSize, 80, 1, 1), iconHolder.image, IconEffect.TopicPhotoEffect);
            }
        } else {
            iconHolder.countText.setVisibility(View.GONE);
            imageLoader.displayImage(LinkBuilder.buildSizedUrl(pictures.get(position).thumbnail, itemSize, itemSize, 80, 1, 1), iconHolder.image, IconEffect.TopicPhotoEffect);
        }
        return convertView;
    }

	/**
	 * Every row from this provider uses view type 0.
	 */
	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object itemData) {
        // Row children are looked up once per inflated row and kept in a TopicHolder tag, so a
        // recycled row skips the findViewById calls.
        if (null == convertView) {
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.group_topic_list_item2, null);
            TopicHolder holder = new TopicHolder();

            holder.group_title = (TextView) root.findViewById(R.id.group_title);
            holder.head_icon = (RecyclingImageView) root.findViewById(R.id.head_icon);
            holder.auth_info = (TextView) root.findViewById(R.id.auth_desc);
            holder.sender = (TextView) root.findViewById(R.id.group_topic_sender);
            holder.posttime = (TextView) root.findViewById(R.id.group_topic_post_time);
            holder.replies = (TextView) root.findViewById(R.id.group_topic_replies);
            holder.firstbrowse = (TextView) root.findViewById(R.id.group_topic_first_browse);
            holder.title = (TextView) root.findViewById(R.id.group_topic_topic_title);
            holder.content = (TextView) root.findViewById(R.id.topic_content);
            holder.imgGrid = (AddImgGridView) root.findViewById(R.id.topic_list_img_grid);
            holder.re_topic_info_list = (RelativeLayout) root.findViewById(R.id.re_topic_info_list);
            holder.topic_icon_root = (RelativeLayout) root.findViewById(R.id.topic_icon_root);
            holder.divid_square = (TextView) root.findViewById(R.id.divid_square);
            holder.iv_promote_topic = (TextView) root.findViewById(R.id.iv_promote_topic);
            holder.subTitle = (TextView) root.findViewById(R.id.iv_top_topic);
            holder.iv_doc_topic = (TextView) root.findViewById(R.id.iv_doc_topic);
            holder.iv_ess_topic = (TextView) root.findViewById(R.id.iv_ess_topic);
            holder.iv_ac_topic = (TextView) root.findViewById(R.id.iv_ac_topic);

            holder.line = root.findViewById(R.id.itemline);
            holder.line2 = root.findViewById(R.id.itemline2);
            holder.line3 = root.findViewById(R.id.itemline3);
            holder.bottomRoot = root.findViewById(R.id.bottomRoot);
            root.setTag(holder);
            convertView = root;
        }
        TopicHolder holder = (TopicHolder) convertView.getTag();
        // A null itemData returns the row without rebinding.
        if (itemData != null) {
            TopicBean topicBean = (TopicBean) itemData;
            // settop "0" or empty gives a plain topic, "1" a pinned topic and "2" a notice; any
            // other value leaves a recycled row's earlier content in place. "0".endsWith(settop)
            // is true only for "0" or "", and a null settop throws NullPointerException.
            if ("0".endsWith(topicBean.settop) || "".equals(topicBean.settop)) {
                bindTopicBase(holder, topicBean);
            } else if ("1".endsWith(topicBean.settop)) {
                bindSpecialTopic(holder, topicBean, null);
            } else if ("2".endsWith(topicBean.settop)) {
                bindTopNotice(holder, topicBean, AppResources.getDrawable(R.drawable.forum_tblock_notice));
            }
        }
        return convertView;
	}
	
	/**
	 * 绑定普通话题
	 * 
	 * @param holder
	 */
	private void bindTopicBase(TopicHolder holder, TopicBean topicBean) {
		if (null == holder) {
			return;
		}
		bindTopicInfo(holder, topicBean);
		bindPictures(holder, topicBean);
	}
	
	/**
	 * 置顶公告
	 * 
	 * @param holder
	 * @param drawable
	 */
	private void bindTopNotice(TopicHolder holder, TopicBean itemData, Drawable drawable) {
		// A notice shows only its title; the grid, content, info bar and badge area are hidden.
		if (null == holder) {
			return;
		}
		holder.imgGrid.setVisibility(View.GONE);

		holder.imgGrid.setVisibility(View.GONE);
		holder.content.setVisibility(View.GONE);
		holder.re_topic_info_list.setVisibility(View.GONE);
		holder.topic_icon_root.setVisibility(View.GONE);
		holder.title.setText(itemData.title);
	}

	/**
	 * 置顶话题
	 * 
	 * @param holder
	 */
	private void bindSpecialTopic(TopicHolder holder, TopicBean topicBean, Drawable drawable) {
		if (null == holder) {
			return;
		}
		// bindTopicInfo below sets topic_icon_root again from the badge flags, so its final
		// visibility follows those flags.
		holder.topic_icon_root.setVisibility(View.GONE);
		bindTopicInfo(holder, topicBean);
		bindPictures(holder, topicBean);
	}
	
	/**
	 * 绑定图片
	 * 
	 * @param holder
	 * @param topicBean
	 */
	private void bindPictures(TopicHolder holder, TopicBean topicBean) {
		// Runs after bindTopicInfo, so its choice overrides the content visibility that
		// setHtmlText set. The text is shown and the grid hidden when
		// key_group_without_map_browse_mode is true without Wi-Fi, or when there are no pictures.
		// Otherwise the text is hidden and the grid gets a new adapter. topicBean.pictures must be
		// non-null.
		if ((PrefsHelper.getBoolean("key_group_without_map_browse_mode") && !NetworkUtils.isWifiConnected(Base.getAppContext())) || topicBean.pictures.size() < 1) {
			holder.imgGrid.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
		} else {
			holder.content.setVisibility(View.GONE);
			holder.imgGrid.setVisibility(View.VISIBLE);
			holder.imgGrid.setAdapter(new TopicListAdapter(topicBean.pictures));
		}
	}

	private void bindTopicInfo(TopicHolder holder, TopicBean topicBean) {
		if (null == holder)
			return;
		// The avatar is requested at 50 dp square; without an avatar URL, the EMMessageIconEffect
		// bitmap is wrapped in a new drawable.
		if (!TextUtils.isEmpty(topicBean.user_icon)) {
			imageLoader.displayImage(LinkBuilder.buildPageUrl(topicBean.user_icon, MiscUtils.dpToPx(50), MiscUtils.dpToPx(50), 90), holder.head_icon, IconEffect.EMMessageIconEffect);
		} else {
			holder.head_icon.setImageDrawable(new BitmapDrawable(IconEffect.EMMessageIconEffect.getBitmap()));
		}

		bindAuthDesc(holder, topicBean);
		holder.re_topic_info_list.setVisibility(View.VISIBLE);
		holder.content.setVisibility(View.VISIBLE);
		// The badge area shows if any of the four flags is set. Each badge is then shown or hidden
		// separately, so a recycled row keeps no stale badge.
		if (topicBean.ismedical || topicBean.isessence || topicBean.isevent || topicBean.isTop) {
			holder.topic_icon_root.setVisibility(View.VISIBLE);
			if (topicBean.ismedical) {
				holder.iv_doc_topic.setVisibility(View.VISIBLE);
			} else {
				holder.iv_doc_topic.setVisibility(View.GONE);
			}
			if (topicBean.isessence) {
				holder.iv_ess_topic.setVisibility(View.VISIBLE);
			} else {
				holder.iv_ess_topic.setVisibility(View.GONE);
			}
			if (topicBean.isevent) {
				holder.iv_ac_topic.setVisibility(View.VISIBLE);
			} else {
				holder.iv_ac_topic.setVisibility(View.GONE);
			}
			if (topicBean.isTop) {
				holder.iv_promote_topic.setVisibility(View.VISIBLE);
			} else {
				holder.iv_promote_topic.setVisibility(View.GONE);
			}
		} else {
			holder.topic_icon_root.setVisibility(View.GONE);
		}
		TextView user = holder.sender;
		if(!TextUtils.isEmpty(topicBean.groupTitle)){
			holder.group_title.setVisibility(View.VISIBLE);
			Drawable d = AppResources.getDrawable(R.drawable.community_group);
			// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
			// minimum size first.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			holder.group_title.setCompoundDrawables(d, null, null, null);
			holder.group_title.setText(topicBean.groupTitle);
		}else{
			holder.group_title.setVisibility(View.GONE);
		}
		
		// An empty nick clears the sender text.
		if (!TextUtils.isEmpty(topicBean.nick)) {
			user.setText(topicBean.nick);
			// Limits the sender name to 150 dp wide.
			user.setMaxWidth(MiscUtils.dpToPx(150));
		} else {
			user.setText("");
		}

		// showDivid toggles the divider square and the first line together; a positive bgColor
		// paints the square white.
		if (!topicBean.showDivid) {
			holder.divid_square.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		} else {
			holder.divid_square.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			if (topicBean.bgColor > 0) {
				holder.divid_square.setBackgroundColor(0xffffffff);
			}
		}
		holder.content.setText(topicBean.content);
		// setHtmlText decides the content's final text and visibility.
		setHtmlText(holder.content, topicBean.isOnWhitelist, topicBean.content);

		TextView time = holder.posttime;
		// Without a dateline the time is hidden; otherwise formatTimeAgo formats it together with
		// the timestamp.
		if (TextUtils.isEmpty(topicBean.dateline)) {
			time.setVisibility(View.GONE);
		} else {
			time.setVisibility(View.VISIBLE);
			time.setText(BaseProvider.formatTimeAgo(topicBean.dateline, topicBean.timestamp));
		}

		// 回复次数
		if (StringUtils.isEmpty((CharSequence) topicBean.replynum)) {
			// Counts are stored as strings; an empty reply count hides its label, and the view
			// count below works the same way.
			holder.replies.setVisibility(View.GONE);
		} else {
			holder.replies.setVisibility(View.VISIBLE);
			holder.replies.setText(topicBean.replynum);
		}

		// 查看次数
		if (StringUtils.isEmpty((CharSequence) topicBean.viewnum)) {
			holder.firstbrowse.setVisibility(View.GONE);
		} else {
			holder.firstbrowse.setVisibility(View.VISIBLE);
			holder.firstbrowse.setText(topicBean.viewnum);
		}

		// 话题类型标签
		int categoryId = MiscUtils.parseInt(topicBean.topicCategoryId, 0);
		// topicCategoryId is parsed with 0 as the default. 6 shows the ask label, 7 the experience
		// label and 11 the vote label. 0, 8 and every other id clear the label, e.g. "11" gives
		// the vote label and "9" a blank.
		if (categoryId != 0 && 8 != categoryId) {
			if (categoryId == 6) {
				holder.subTitle.setText(R.string.topic_label_type_ask);
			} else if (categoryId == 7) {
				holder.subTitle.setText(R.string.topic_label_type_experience);
			} else if (categoryId == 11) {
				holder.subTitle.setText(R.string.topic_vote_type);
			} else {
				holder.subTitle.setText("");
			}
		} else {
			holder.subTitle.setText("");
		}

		holder.title.setText(topicBean.title);
	}

	/**
	 * Hides the view for null or empty content. Only whitelisted content goes through
	 * Html.fromHtml; other content is set as plain text, so any markup appears literally. The null
	 * check keeps null away from fromHtml.
	 */
	protected void setHtmlText(TextView textView, boolean isOnWhitelist, String content) {
		if (TextUtils.isEmpty(content)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
		if (isOnWhitelist && content != null) {
			textView.setText(Html.fromHtml(content));
		} else {
			textView.setText(content);
		}
	}

	private void bindAuthDesc(TopicHolder holder, TopicBean data) {
		// is_show_auth "1" fills the shared auth_desc view with auth_info; any other value,
		// including null, shows step_info.
		if ("1".equals(data.is_show_auth)) {
			String authText = data.auth_info;
			holder.auth_info.setText(authText);
		} else {
			String stepText = data.step_info;
			holder.auth_info.setText(stepText);
		}
	}
}
