/*
 * Shows a topic's poll as a vertical list with a participant count, a status line and one inflated
 * row per option. `onFinishInflate` binds the child views, and then `setVoteInfo` builds the rows.
 * Each row shows either a result bar (once voted or ended) or a check box. A single-choice tap
 * submits at once, while multi-choice taps edit `voteInfo.checkedResult` and enable a send button
 * that submits. `submitVote` posts the checked ids through `TopicService`; when `errno` is 0 the
 * callback rewrites `voteInfo` from the response and calls `showResults`, which updates rows held
 * in `optionViews` by index.
 */
package com.obnolio.dayima.v2.activity.topic.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.a.JsonResultCallback;
import com.obnolio.controller.apinew.httpresult.forum.VoteDetailBean;
import com.obnolio.controller.apinew.httpresult.forum.VoteInfo;
import com.obnolio.controller.apinew.remote.TopicService;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicVoteDetailView extends LinearLayout {

	private LinearLayout optionContainer;// 详情投票布局
	private TextView participantsText;// 参与投票人的人数
	private TextView statusText;// 结束or、已投票
	private VoteInfo voteInfo;// 用于保存投票信息
	/**
	 * Holds one entry per row, keyed by the option's position in `voteInfo.voteDetailList`;
	 * `addOptionView` writes it, and `showResults` and `applySkin` read it with the same index.
	 */
	private HashMap<Integer, OptionViewHolder> optionViews = new HashMap<Integer, OptionViewHolder>();
	private boolean multipleChoice = false;// 是否为多选
	/**
	 * Copied from `voteInfo.limitNum`; a multi-choice tap is refused once `checkedResult` already
	 * holds this many ids.
	 */
	private int limitNum = 1;// 多选时最多可选的个数
	
	private View agreeRoot;// 投票按钮
	private TextView sendButton;// 投票按钮

	public TopicVoteDetailView(Context context) {
		this(context, null);
	}

	public TopicVoteDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set in code so the bound children stack vertically whatever the XML says.
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The child views exist only after inflation, and every later method uses the fields bound
		// here, so `setVoteInfo` must not run before this.
		bindViews();
	}

	/**
	 * A null poll hides the whole view and returns; otherwise the view is shown and its rows are
	 * rebuilt from scratch.
	 */
	public void setVoteInfo(VoteInfo voteInfo) {
		this.voteInfo = voteInfo;
		if (null != voteInfo) {
			this.setVisibility(VISIBLE);
			this.multipleChoice = voteInfo.isMultipleChoice;
		} else {
			this.setVisibility(GONE);
		}

		if (null == this.voteInfo) {
			return;
		}
		
		this.multipleChoice = this.voteInfo.isMultipleChoice;
		this.limitNum = this.voteInfo.limitNum;
		
		// 设置参与了多少人
		setParticipantCount(voteInfo.ActorNum);
		
		// Only an open multi-choice poll that the user has not joined shows the send button; every
		// single-choice poll hides it because tapping a row submits directly.
		if (this.multipleChoice) {
			if (voteInfo.isOver) {
				statusText.setVisibility(VISIBLE);
				statusText.setText("已结束");
				
				this.agreeRoot.setVisibility(View.GONE);
			} 
			else if (voteInfo.hasInvolved)
			{
				statusText.setVisibility(GONE);
				
				this.agreeRoot.setVisibility(View.GONE);
			} 
			else {
				statusText.setText("最多可以选择" + this.limitNum + "项");
				this.agreeRoot.setVisibility(View.VISIBLE);
				this.agreeRoot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Drops rapid second taps so one vote is not posted twice.
						if (RepeatClickGuard.isRepeatClick()) {
							return;
						}
						// `sendButton` is selected only by `updateSendButton` with a positive
						// count, so the send button does nothing until enough options are checked.
						if (sendButton.isSelected()) {
							// The position argument does not pick what is sent; `submitVote` sends
							// every id in `checkedResult`.
							submitVote(0, true);
						}
					}
				});
			}
		}
		else {
			this.agreeRoot.setVisibility(View.GONE);
			
			if (voteInfo.isOver)
			{
				statusText.setVisibility(VISIBLE);
				statusText.setText("已结束");
			} 
			else if (voteInfo.hasInvolved)
			{
				statusText.setVisibility(GONE);
			}
			else {
				statusText.setText("单选");
			}
		}
		
		
		// Each row is 50dp high with a 10dp right margin, converted to pixels before being passed
		// to `addOptionView`.
		int height = MiscUtils.dpToPx(50.0F);
		// 清空原有的view
		final List<VoteDetailBean> options = voteInfo.voteDetailList;
		int size = options.size();
		// Old rows are dropped; their holders in `optionViews` are overwritten index by index as
		// the new rows are added.
		optionContainer.removeAllViews();
		int margin = MiscUtils.dpToPx(10.0F);
		for (int i = 0; i < size; i++) {
			// Rows start in result mode when the user has voted or the poll has ended, so no check
			// box is offered in either case.
			addOptionView(height, margin, i, voteInfo.hasInvolved || voteInfo.isOver, options.get(i));
		}
	}

	private void setParticipantCount(String count) {
		// Builds three coloured HTML spans, with the count in the darker middle span between grey
		// text.
		participantsText.setText((Html.fromHtml("<font color=\"#999999\">" + "已有" + "</font>"
				+ "<font color=\"#666666\">" + count + "</font>"
				+ "<font color=\"#999999\">" + "人参与投票" + "</font>")));
	}

	private void addOptionView(int mHeight, int margin, final int index, boolean hasInvolved, final VoteDetailBean detail) {
		View view = MiscUtils.inflateView(R.layout.topic_detail_vote_info_item);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		params.rightMargin = margin;
		view.setLayoutParams(params);

		RoundCornerProgressBar progressBar = (RoundCornerProgressBar) view.findViewById(R.id.progressbar_ll);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.selected_btn);
		TextView titleText = (TextView) view.findViewById(R.id.opt_title_txt);
		TextView percentageText = (TextView) view.findViewById(R.id.vote_result_txt);
		final View iconView = view.findViewById(R.id.vote_result_txt_icon);

		// This Boolean tag tracks whether the row marks one of the user's own choices;
		// `showResults` sets it to true for those rows.
		percentageText.setTag(Boolean.valueOf(false));

		progressBar.setProgressBackgroundColor(0xFFF1F1F1);
		progressBar.setReverse(false);
		progressBar.setTag(Integer.valueOf(index));
		
		titleText.setText(detail.optionsTitle);
		SkinResolver.applyTextColor(titleText, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_text");

		// In result mode the bar takes `percentage`, and the label shows `percentageValue` plus
		// "%". The user's own options get a fixed colour and the icon, and other labels follow the
		// skin.
		if (hasInvolved) {
			checkBox.setVisibility(GONE);
			progressBar.setProgress(detail.percentage);
			percentageText.setText(detail.percentageValue + "%");
			
			if (detail.isParticipate) {
				percentageText.setTextColor(0xFF3CD3DB);
				iconView.setVisibility(View.VISIBLE);
				percentageText.setSelected(true);
			} else {
				SkinResolver.applyTextColor(percentageText, SkinResolver.SkinTarget.FORUM_SKIN, "topic_attention_text_color");
				percentageText.setSelected(false);
			}

		} else {
			checkBox.setVisibility(View.VISIBLE);
			progressBar.setProgress(0.0F);

			// Multi-choice boxes reflect the option's `isChecked` flag, while a single-choice box
			// is labelled as a vote button and starts unchecked.
			if (this.multipleChoice)
			{
				checkBox.setChecked(detail.isChecked);
				checkBox.setSelected(false);
				checkBox.setPressed(false);
			}
			else
			{
				checkBox.setText("投票");
				checkBox.setChecked(false);
				checkBox.setActivated(true);
			}

			// The click handler reads this index back to find the option in `voteDetailList`, so
			// rows must be added in list order.
			checkBox.setTag(Integer.valueOf(index));
			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PageTracker.getInstance().onEvent(new String[] { TopicVoteDetailView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Forum_Poll_Poll.toKey() });
					if (TopicVoteDetailView.this.multipleChoice) {
						int tag = ((Integer) v.getTag()).intValue();
						VoteDetailBean opt = TopicVoteDetailView.this.voteInfo.voteDetailList.get(tag);
						boolean isChecked = opt.isChecked;
						// `voteNum` is the count before this tap is applied.
						int voteNum = TopicVoteDetailView.this.voteInfo.checkedResult.size();
						int limitMinNum = TopicVoteDetailView.this.voteInfo.limitMinNum;

						if (!isChecked) {
							int limitNum = TopicVoteDetailView.this.limitNum;
							// For example, with `limitNum` 3 and 3 already checked, 3+1 > 3, so
							// the box is reverted, the message is shown and nothing is recorded.
							if ((voteNum + 1) > limitNum) {
								checkBox.setChecked(false);
								MiscUtils.logObjectDetail("亲，只可以选择" + limitNum + "项哦～");
							} else {
								opt.isParticipate = true;
								opt.isChecked = true;
								TopicVoteDetailView.this.voteInfo.checkedResult.put(opt.id, true);
								checkBox.setChecked(true);
								
								// 区分一下是否填满投票按钮的可选个数
								if (limitMinNum > 1) {
									// With `limitMinNum` 2, the first check gives 0+1 < 2 and
									// keeps the button off, and the second gives 1+1 >= 2 and
									// turns it on.
									if ((voteNum + 1) >= limitMinNum) {
										updateSendButton(1);
									} else {
										updateSendButton(0);
									}
								} else if (voteNum == 0) {
									// With no minimum above 1, only the first check (`voteNum` 0)
									// enables the button; later checks leave it as it is.
									updateSendButton(voteNum + 1);
								}
							}
						} else {
							opt.isParticipate = false;
							opt.isChecked = false;
							TopicVoteDetailView.this.voteInfo.checkedResult.remove(opt.id);
							checkBox.setChecked(false);
							
							if (limitMinNum > 1) {
								// Unchecking from 2 with `limitMinNum` 2 gives 2-1 < 2, which
								// turns the button off.
								if ((voteNum - 1) < limitMinNum) {
									updateSendButton(0);
								} else {
									updateSendButton(1);
								}
							} else {
								// Here the argument is the remaining count, so removing the last
								// check passes 0 and disables the button.
								updateSendButton(voteNum - 1);
							}
						}
						checkBox.setSelected(false);
						checkBox.setActivated(false);
					} else {
						// Single choice keeps exactly one id in `checkedResult`: this option's id
						// replaces any earlier one and is submitted at once.
						TopicVoteDetailView.this.voteInfo.checkedResult.clear();
						TopicVoteDetailView.this.voteInfo.checkedResult.put(detail.id, true);
						detail.isParticipate = true;
						detail.isChecked = true;
						checkBox.setSelected(true);
						checkBox.setChecked(false);
						checkBox.setActivated(true);

						submitVote(index, true);
					}
				}
			});
		}

		optionContainer.addView(view);

		OptionViewHolder holder = new OptionViewHolder();
		holder.titleText = titleText;
		holder.progressBar = progressBar;
		holder.checkBox = checkBox;
		holder.percentageText = percentageText;
		holder.iconView = iconView;
		this.optionViews.put(Integer.valueOf(index), holder);
	}

	/**
	 * 提交投票
	 */
	private void submitVote(int position, boolean isMultipleChoice) {
		final HashMap<String, Boolean> checkedResult = this.voteInfo.checkedResult;
		// With nothing checked, the prompt goes to `logObjectDetail` in either mode and no request
		// is made.
		if (checkedResult.size() == 0) {
			if (isMultipleChoice) {
				MiscUtils.logObjectDetail("请选择你赞同的观点!");
			} else {
				MiscUtils.logObjectDetail("请选择你赞同的观点!");
			}
			return;
		} else {
			JSONArray array = new JSONArray();
			// Only the keys are sent, in `HashMap` iteration order. For example, ids "a" and "b"
			// become `myOptions` `["a","b"]`.
			for (Map.Entry<String, Boolean> entry : checkedResult.entrySet()) {
				String voteId = entry.getKey();
				array.put(voteId);
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("topicId", this.voteInfo.topicId);
			map.put("myOptions", array.toString());

			TopicService.getInstance().voteTopic(
				new JsonResultCallback() {
					@Override
					public void onResponse(JSONObject json) {}

					@Override
					public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
						VoteInfo info = TopicVoteDetailView.this.voteInfo;
						// On a nonzero `errno` the rows are not redrawn; only the data is updated
						// when the server returns the user's earlier choices.
						int errno = json.getInt("errno");
						if (errno != 0) {
							String errorDesc = json.getString("errdesc");
							if (!TextUtils.isEmpty(errorDesc)) {
								MiscUtils.logObjectDetail(errorDesc);
							}

							if (json.has("myOptionList")) {
								info.hasInvolved = true;
								JSONArray myOptionList = json.getJSONArray("myOptionList");
								int mLength = myOptionList.length();
								List<VoteDetailBean> detailList = info.voteDetailList;
								int metailSize = detailList.size();
								for (int i = 0; i < mLength; i++) {
									String id = myOptionList.getString(i);
									info.checkedResult.put(id, true);
									for (int j = 0; j < metailSize; j++) {
										// Each returned id is compared with every option id, so
										// the work is returned ids times options.
										if (StringUtils.equalsSafe(id, detailList.get(j).id)) {
											detailList.get(j).isParticipate = true;
										}
									}
								}
							}

						} else {
							// `getJSONObject` throws when the key is missing, so in practice only
							// an empty `voteInfo` object reaches the ended branch, which keeps the
							// old options.
							JSONObject voteInfoJson = json.getJSONObject("voteInfo");

							if (voteInfoJson == null || voteInfoJson.length() < 1) {
								// 已经结束
								List<VoteDetailBean> options = info.voteDetailList;
								info.isOver = true;
							} else {
								statusText.setVisibility(View.GONE);
								// The options are rebuilt from the response below; `checkedResult`
								// is kept, so ids chosen earlier still mark options as
								// participated.
								voteInfo.voteDetailList.clear();
								
								boolean hasVoted = json.getBoolean("hasVoted");
								if (hasVoted) {
									info.hasInvolved = true;
									JSONArray myOptionList = json.getJSONArray("myOptionList");
									int mLength = myOptionList.length();
									for (int i = 0; i < mLength; i++) {
										String voteId = myOptionList.getString(i);
										info.checkedResult.put(voteId, true);
									}
								}

								info.ActorNum = voteInfoJson.getString("voteUserCount");
								info.topicId = voteInfoJson.getString("topicId");
								info.ActorNum = voteInfoJson.getString("voteUserCount");
								info.endDateline = voteInfoJson.getLong("endDate");
								int voteType = voteInfoJson.getInt("voteType");
								// The parsed type goes into `info.isMultipleChoice`, while the
								// `multipleChoice` field of this view is left unchanged.
								info.isMultipleChoice = voteType == 2;

								long curDateline = json.getLong("timestamp");
								// Both times come from the response, so the device clock plays no
								// part in deciding the poll has ended.
								if (curDateline > info.endDateline) {
									info.isOver = true;
								}

								// 添加所有选项
								JSONArray optionList = voteInfoJson.getJSONArray("optionList");
								int length = optionList.length();
										
								HashMap<String, Boolean> map = info.checkedResult;
								List<VoteDetailBean> options = info.voteDetailList;
								options.clear();
								for (int i = 0; i < length; i++) {
									JSONObject optionJson = optionList.getJSONObject(i);
									VoteDetailBean detail = new VoteDetailBean();
									detail.id = optionJson.getString("id");
									// An option counts as the user's choice when its id is a key
									// in `checkedResult`.
									detail.isParticipate = map.get(detail.id) != null;
									detail.optionsTitle = optionJson.getString("optionName");
									// `percent` is read twice: as a number for the bar and as a
									// string so the label keeps the server's formatting.
									detail.percentage = (float) optionJson.getDouble("percent");
									detail.percentageValue = optionJson.getString("percent");
									options.add(detail);
								}
								setParticipantCount(TopicVoteDetailView.this.voteInfo.ActorNum);
							}

							// `showResults` looks up a holder for each option index, so the
							// rebuilt list must not have more entries than rows already added.
							showResults();
						}
					}
				}, 
				map
			);
		}
	}

	// 显示投票结果
	private void showResults() {
		// Switches every existing row to result mode in place and marks the poll as joined. Label
		// colours are not reapplied here; `applySkin` does that.
		if (voteInfo != null) {
			voteInfo.hasInvolved = true;
			this.agreeRoot.setVisibility(View.GONE);
			
			List<VoteDetailBean> options = voteInfo.voteDetailList;
			int size = options.size();
			for (int i = 0; i < size; i++) {
				OptionViewHolder holder = optionViews.get(Integer.valueOf(i));
				VoteDetailBean detail = options.get(i);
				float percentage = detail.percentage;
				
				holder.checkBox.setVisibility(GONE);
				holder.progressBar.setProgress(percentage);
				holder.percentageText.setText(detail.percentageValue + "%");
				if (detail.isParticipate) {
					holder.iconView.setVisibility(View.VISIBLE);
					holder.percentageText.setSelected(true);
					holder.percentageText.setTag(Boolean.valueOf(true));
				} else {
					holder.percentageText.setSelected(false);
					holder.percentageText.setTag(Boolean.valueOf(false));
				}
			}
			
		}
	}

	private void updateSendButton(int voteNum) {
		// Any positive count enables the button (selected, darker text); zero or a negative count
		// disables it.
		if (voteNum > 0) {
			sendButton.setSelected(true);
			sendButton.setTextColor(0xff666666);
		} else {
			sendButton.setSelected(false);
			sendButton.setTextColor(0xff999999);
		}
	}

	private void bindViews() {
		// Each id must exist in the inflated layout; a missing one leaves its field null and fails
		// at first use.
		optionContainer = (LinearLayout) this.findViewById(R.id.vote_detail_root);
		participantsText = (TextView) this.findViewById(R.id.vote_des_txt);
		statusText = (TextView) this.findViewById(R.id.vote_opt_des_txt);
		this.agreeRoot = this.findViewById(R.id.agree_vote_root);
		this.sendButton = ((TextView) this.findViewById(R.id.tv_agree_vote_send));
	}

	/**
	 * Re-applies skin colours. Options the user chose keep a fixed colour so they stay marked
	 * under any skin. Rows are read by index up to the smaller of optionViews and voteDetailList.
	 */
	public void applySkin() {
		if (voteInfo == null) {
			return;
		}
		// Percentage labels are recoloured only once results are shown; before that only the
		// titles change with the skin.
		boolean isVoted = voteInfo.isOver || voteInfo.hasInvolved;
		List<VoteDetailBean> options = voteInfo.voteDetailList;
		int size = Math.min(this.optionViews.size(), options.size());
		for (int i = 0; i < size; i++) {
			SkinResolver.applyTextColor(this.optionViews.get(Integer.valueOf(i)).titleText, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_text");
			
			if (isVoted) {
				TextView percentageText = this.optionViews.get(i).percentageText;
				if (options.get(i).isParticipate) {
					percentageText.setTextColor(0xFF3CD3DB);
					percentageText.setSelected(true);
				} else {
					SkinResolver.applyTextColor(percentageText, SkinResolver.SkinTarget.FORUM_SKIN, "tab_text_color");
					percentageText.setSelected(false);
				}
			}
		}
	}

	/**
	 * Keeps a row's views together so `showResults` and `applySkin` can update them without
	 * searching the row again.
	 */
	public class OptionViewHolder {
		public TextView titleText;
		public RoundCornerProgressBar progressBar;
		public CheckBox checkBox;
		public TextView percentageText;
		public View iconView;
	}
}
