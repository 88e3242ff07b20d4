/*
 * Shows a caller-supplied list of profile sections (module titles, topics, groups, diary cards,
 * identity, service, rank, tool, knowledge and divider rows) and turns each tap into an intent for
 * the matching screen. The constructor keeps the caller's list by reference and hands that same
 * list to the adapter, so updateItems changes it in place and then redraws. Pull-to-refresh makes
 * no request; it only stops the spinner. Taps branch on the row's class, and for UserCenterItem
 * rows on a numeric id. setTarget_openid, setRelation and setTarget_user_name should be called
 * before the first tap, because the intents read the viewed user's id, nick, relation and self
 * flag from fields those setters fill.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.UserTopicListAct;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.activity.chat.AnswerRankActivity;
import com.obnolio.ubaby.activity.chat.HealthRankActivity;
import com.obnolio.ubaby.activity.chat.UserGroupListAct;
import com.obnolio.ubaby.activity.chat.XMPointsRankActivity;
import com.obnolio.ubaby.activity.diary.DiaryContentShow;
import com.obnolio.ubaby.activity.diary.DiaryShowList;
import com.obnolio.ubaby.activity.knowledge.CompanyKnowledgeListActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.activity.providers.MineRankItemProvider;
import com.obnolio.ubaby.activity.self.IdentifyInformationActivity;
import com.obnolio.ubaby.adapter.ViewProviderRecyclerAdapter;
import com.obnolio.ubaby.listitem.ModuleTitleItemProvider;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.diary.DiaryListBean;
import com.obnolio.ubaby.views.adapters.DiaryCardProvider;
import com.obnolio.ubaby.views.self.IdentifyItem;
import com.obnolio.ubaby.views.self.ServiceItem;

import java.util.List;

public class SelfHomeTabView extends SelfTabBaseView implements TopicClickListener {

    /**
     * The same list instance the adapter renders; onItemClick indexes into it by adapter position,
     * so it must stay in step with what the adapter shows.
     */
    private List<ViewStateProvider> items;

    /**
     * Set once by the constructor; when false, the more-groups intent gets the extra isPerson=1.
     */
    private boolean personal;

    private String targetOpenid;

    private String targetUserName;

    /**
     * True only when targetOpenid matches the stored user_id, and written only by
     * setTarget_openid; it decides whether the diary list gets a uid and is passed to the diary
     * screen as IsSelfLook.
     */
    private boolean self;

    /**
     * Any non-zero value makes most click branches attach the target user's id (and sometimes
     * nick); zero leaves those extras off, including the initial zero before setRelation is
     * called.
     */
    private int relation;

    /**
     * The list must be non-null, because updateItems calls clear and addAll on it.
     */
    public SelfHomeTabView(Context context, AttributeSet attrs, List<ViewStateProvider> list, boolean personal) {
        super(context, attrs);
        items = list;
        this.personal = personal;
        // Runs after super, because the base constructor is what creates recyclerView and
        // swipeRefresh.
        initList();
    }

    public void initList() {
        // Providers must all be registered before the adapter is built below, since the adapter
        // receives this list at construction.
        itemProviders.add(ModuleTitleItemProvider.class);
        itemProviders.add(GroupTopicProvider.class);
        itemProviders.add(GroupInfoProvider.class);
        itemProviders.add(DiaryCardProvider.class);
        itemProviders.add(IdentifyItem.class);
        itemProviders.add(ServiceItem.class);
        itemProviders.add(MineRankItemProvider.class);
        itemProviders.add(ToolViewProvider.class);
        itemProviders.add(KnowledgeViewProvider.class);
        itemProviders.add(DividerViewProvider.class);

        // The adapter is handed items itself rather than a copy made here, so later edits to items
        // appear after notifyDataSetChanged.
        adapter = new ViewProviderRecyclerAdapter(itemProviders, ApplicationManager.getContext(), items, this);
        adapter.setHasMore(false);
        recyclerView.setAdapter(adapter);
        // The base view calls onRefresh on a swipe, and calls onLoadMore only when adapter.hasMore
        // is true at the bottom of the list.
        setRefreshListener(new RefreshListener() {

            @Override
            public void onRefresh() {
                // No reload happens, because the rows come from the caller through the constructor
                // or updateItems.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onLoadMore() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void updateItems(List<ViewStateProvider> items) {
        // If the caller passes back the list this view already holds, clearing it would also empty
        // the source before addAll, leaving no rows; the identity check skips the copy in that
        // case.
        if (this.items != items) {
            this.items.clear();
            this.items.addAll(items);
        }
        // Tested on the argument, which after the copy has the same size as this.items.
        if (items.size() == 0) {
            adapter.setEmptyModeWithText(true, "暂无数据");
        } else {
            adapter.setEmptyMode(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // Position must lie within items; rows of other types fall through every branch and do
        // nothing.
        ViewStateProvider listItem = items.get(position);
        if (listItem instanceof UserCenterItem) {
            UserCenterItem item = (UserCenterItem) listItem;
            if (item != null) {
                // Ids 50, 100 and 150 open a list screen only when isShowMore is set; ids 250,
                // 300, 360, 400 and 420 act whatever isShowMore holds, and any other id does
                // nothing.
                if (item.getId() == 50 && item.isShowMore) {
                    PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_MoreTopic.toKey() });
                    Intent intent1 = new Intent(ApplicationManager.getContext(), UserTopicListAct.class);
                    if (relation != 0) {
                        intent1.putExtra(UserInfoKeys.receiverUidKey, targetOpenid);
                        intent1.putExtra(UserInfoKeys.userNickKey, targetUserName);
                    }
                    MiscUtils.startNewTask(intent1);
                } else if (item.getId() == 100 && item.isShowMore) {
                    PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_MoreGroup.toKey() });
                    Intent intent2 = new Intent(ApplicationManager.getContext(), UserGroupListAct.class);
                    if (relation != 0) {
                        intent2.putExtra(UserInfoKeys.receiverUidKey, targetOpenid);
                        intent2.putExtra(UserInfoKeys.userNickKey, targetUserName);
                    }
                    // Unlike the other branches, this one also depends on the personal flag given
                    // at construction.
                    if (!personal) {
                        intent2.putExtra("isPerson", "1");
                    }
                    MiscUtils.startNewTask(intent2);
                } else if (item.getId() == 150 && item.isShowMore) {
                    PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_DiaryList_More.toKey() });
                    Intent intent3 = new Intent(ApplicationManager.getContext(), DiaryShowList.class);
                    // The diary list keys on self rather than relation, so the uid is attached
                    // whenever the viewed user is not the signed-in one.
                    if (!self) {
                        intent3.putExtra(UserInfoKeys.receiverUidKey, targetOpenid);
                    }
                    MiscUtils.startNewTask(intent3);
                } else if (item.getId() == 250) {
                    PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_BasicInfo.toKey() });
                    // Identity and health-rank screens use the extra key health_user_uid instead
                    // of the receiverUidKey used by the list screens.
                    Intent intent4 = new Intent(ApplicationManager.getContext(), IdentifyInformationActivity.class);
                    if (relation != 0) {
                        intent4.putExtra("health_user_uid", targetOpenid);
                    }
                    MiscUtils.startNewTask(intent4);
                } else if (item.getId() == 300) {
                    Intent intent5 = new Intent(ApplicationManager.getContext(), HealthRankActivity.class);
                    if (relation != 0) {
                        intent5.putExtra("health_user_uid", targetOpenid);
                    }
                    MiscUtils.startNewTask(intent5);
                } else if (item.getId() == 360) {
                    Intent intent5 = new Intent(ApplicationManager.getContext(), AnswerRankActivity.class);
                    if (relation != 0) {
                        intent5.putExtra("answer_user_uid", targetOpenid);
                    }
                    MiscUtils.startNewTask(intent5);
                } else if (item.getId() == 400) {
                    PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_MoreKnowledge.toKey() });
                    Intent knowledgeIntent = new Intent(ApplicationManager.getContext(), CompanyKnowledgeListActivity.class);
                    // Attached without a relation check, so the extra carries targetOpenid even
                    // when it is still null.
                    knowledgeIntent.putExtra(UserInfoKeys.receiverUidKey, targetOpenid);
                    MiscUtils.startNewTask(knowledgeIntent);
                } else if (item.getId() == 420) {
                    // Built with the view's context rather than the application context used by
                    // the UserCenterItem branches above.
                    Intent intent = new Intent(getContext(), XMPointsRankActivity.class);
                    if (relation != 0) {
                        intent.putExtra("openuid", targetOpenid);
                    }
                    MiscUtils.startNewTask(intent);
                }
            }
        } else if (listItem instanceof GroupBean) {// 进入小组
            GroupBean bean = (GroupBean) listItem;
            if (bean != null) {
                Intent intent = new Intent();
                // Concatenation with an empty string makes this extra a String whatever type
                // currentUserIdentify has.
                intent.putExtra("interest_group_identity", "" + bean.currentUserIdentify);
                intent.putExtra("interest_group_groupid", bean.id);
                intent.putExtra("interest_group_type", bean.type);
                intent.putExtra("interest_group_groupname", bean.title);
                intent.setClass(getContext(), TabFactoryGroupicListActivity.class);
                MiscUtils.startNewTask(intent);
            }
        } else if (listItem instanceof TopicBean) {// 进入话题详情
            TopicBean item = (TopicBean) listItem;
            if (item != null) {
                Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                intent.putExtra("is_from_group", false);
                intent.putExtra("topic_id", item.id);
                MiscUtils.startNewTask(intent);
            }
        } else if (listItem instanceof DiaryListBean) {// 进入日志文章
            DiaryListBean dItem = (DiaryListBean) listItem;
            if (dItem != null) {
                Intent detailIntent = new Intent(getContext(), DiaryContentShow.class);
                detailIntent.putExtra("dairy_id", dItem.listId);
                // Tells the diary screen whether the signed-in user is reading their own diary.
                detailIntent.putExtra("IsSelfLook", self);
                MiscUtils.startNewTask(detailIntent);
            }
        } else if (listItem instanceof KnowledgeBean) {
            KnowledgeBean knowledgeItem = (KnowledgeBean) listItem;
            if (knowledgeItem != null) {
                Intent intent = new Intent(ApplicationManager.getContext(), KnowledgeActivity.class);
                // The id is sent as a String extra, as in SelfKnowledgeTabView.
                intent.putExtra("knowledge_id", knowledgeItem.id + "");
                MiscUtils.startNewTask(intent);
            }
        }
    }

    /**
     * self is recomputed on every call; TextUtils.equals counts two nulls as equal, so a null
     * target compared with a null stored id also gives true.
     */
    public void setTarget_openid(String target_openid) {
        this.targetOpenid = target_openid;
        // the profile being shown belongs to the signed-in user
        if (TextUtils.equals(target_openid, PrefsHelper.getString("user_id"))) {
            this.self = true;
        } else {
            this.self = false;
        }

    }

    /**
     * Read only at tap time, so calling this later still affects the next intent built.
     */
    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setTarget_user_name(String target_user_name) {
        this.targetUserName = target_user_name;
    }
}
