/*
 * Screen listing a user's basic profile followed by a paged list of team members. onCreate reads
 * the user id from "health_user_uid", builds the pull-to-refresh list over the shared items list,
 * then requests the first page. Each response appends rows, and the server's nowPage value is sent
 * with the next request. Only the first page adds the identify row and, when members exist, a
 * section title. Member rows open that member's chat zone, while rows tagged "-1" do nothing.
 */
package com.obnolio.ubaby.activity.self;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.listitem.ModuleTitleItemProvider;
import com.obnolio.ubaby.model.chat.UserCenterItem;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyInformationActivity extends Main {
    private TopicListAdapter adapter = null;
    private List<Class<? extends ItemProvider>> viewProviders = null;
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
    /**
     * Page cursor sent with each request. "0" marks the first page; after that it holds whatever
     * nowPage the last response returned.
     */
    private String nowPage = "0";
    private String userId;
    private PullToRefreshListView listView;
    /**
     * Reused across requests and cleared at the start of each one.
     */
    private List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar(true, "基本资料");
        userId = getIntent().getStringExtra("health_user_uid");

        init();
    }

    private void init() {
        // The list and adapter must exist before the request, because its callback calls
        // adapter.notifyDataSetChanged().
        initList();
        loadBasicInfo();
    }

    private void addIdentifyItem(String num, String content, String imgUrl) {
        SelfListItem item = new SelfListItem();
        // "-1" marks a row with no member uid, and the click handler ignores such rows.
        item.tag = "-1";

        item.subTitle = num;
        item.content = content;

        // An empty address leaves imageUrl at its default.
        if (!TextUtils.isEmpty(imgUrl)) {
            item.imageUrl = imgUrl;
        }

        item.identifyInfo = new CenteredImageSpan(getContext(), R.drawable.user_identify_v_icon);
        // The count field carries a resolved color value for IdentifyInfoItem.
        item.count = getResources().getColor(R.color.ubaby_txt_color_10);
        item.viewProviderClass = com.obnolio.ubaby.views.self.IdentifyInfoItem.class;
        items.add(item);
    }

    private void initList() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_service);

        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        // Items added below use IdentifyInfoItem, ModuleTitleItemProvider or MemberItem as their
        // row class, so each must be registered here.
        viewProviders.add(DividerViewProvider.class);
        viewProviders.add(ModuleTitleItemProvider.class);
        viewProviders.add(com.obnolio.ubaby.views.self.MemberItem.class);
        viewProviders.add(com.obnolio.ubaby.views.self.IdentifyInfoItem.class);
        adapter = new TopicListAdapter(this, items, viewProviders);
        listView.setAdapter(adapter);
        listView.setIsDark(false);
        listView.setSkinBackGroud();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions count the header views, so those are subtracted to index items.
                // For example, with one header a tap at position 3 maps to items.get(2).
                i = i - listView.getRefreshableView().getHeaderViewsCount();
                int itemCount = items == null ? 0 : items.size();
                // Rejects taps on headers (negative index) and on positions past the last item.
                if (i > -1 && itemCount > 0 && i < itemCount) {
                    ViewStateProvider item = items.get(i);
                    if (item instanceof SelfListItem) {
                        SelfListItem mItem = (SelfListItem) item;
                        if (!"-1".equals(mItem.tag)) {
                            Intent intent = new Intent(getApplicationContext(), SelfZoneTabActivity.class);
                            intent.putExtra(UserInfoKeys.userNickKey, mItem.author);
                            intent.putExtra(UserInfoKeys.receiverUidKey, mItem.tag);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // Only pulling up from the end loads more, because the pull-down callback is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadBasicInfo();
                // Completes the refresh right away. The request is asynchronous, so the new rows
                // appear later when its callback runs.
                listView.onRefreshComplete();
            }
        });
    }

    private void loadBasicInfo() {
        params.clear();
        if (!TextUtils.isEmpty(userId)) {
            params.add(new BasicNameValuePair("user_id", userId));
        }
        params.add(new BasicNameValuePair("nowPage", nowPage));
        ApiClient.getInstance().requestAsync("user@im", "getBasicInfo", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                boolean shouldDrawTeam = false;
                // Checked before nowPage is overwritten below, so only the first page adds the
                // identify row and may add the team title.
                if ("0".equals(nowPage)) {
                    shouldDrawTeam = true;
                    // For the identify row, authInfo becomes the subtitle, des the content and
                    // telephone the image address. getString throws if any of them is missing,
                    // which stops this page.
                    addIdentifyItem(result.getString("authInfo"), result.getString("des"), result.getString("telephone"));
                }
                // The server supplies the next cursor; no local increment happens.
                nowPage = result.getString("nowPage");
                // A response without teamMemberList ends this page with no member rows.
                if (!result.has("teamMemberList")) {
                    listView.onRefreshComplete();
                    listView.notifyAllOk();
                    adapter.notifyDataSetChanged();
                    return;
                }
                JSONArray jsonArray = result.getJSONArray("teamMemberList");
                int length = jsonArray.length();

                // A title row appears only on the first page and only if that page has members, so
                // an empty team shows no heading.
                if (shouldDrawTeam && length > 0) {
                    UserCenterItem actionItem2 = new UserCenterItem();
                    actionItem2.setId(10000);
                    actionItem2.setTitle("团队成员");
                    actionItem2.viewProvider = ModuleTitleItemProvider.class;
                    actionItem2.setShowArrow(true);
                    actionItem2.hasBackGround = false;
                    items.add(actionItem2);
                }

                addTeamMembers(jsonArray);
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo error) {
                listView.onRefreshComplete();
                // Only failures without a JSON body change the view. If the list is empty it
                // switches to the error state; otherwise a message is logged and the rows stay.
                // Errors that carry a body only end the refresh.
                if (jsonObject == null) {
                    if (items.size() == 0) {
                        listView.notifyNetError();
                    } else {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                    }
                }
            }
        });
    }

    private void addTeamMembers(JSONArray mData) throws JSONException {
        int length = mData.length();

        for (int i = 0; i < length; i++) {
            SelfListItem item = new SelfListItem();
            JSONObject tmp = mData.getJSONObject(i);
            // The uid becomes the tag that the click handler passes as the receiver uid, alongside
            // nick as the nickname.
            item.tag = tmp.getString("uid");
            item.author = tmp.getString("nick");
            // Each key lands in the field it is assigned to here, and MemberItem receives the item
            // in this form.
            item.avatarUrl = tmp.getString("points_level");
            item.link = tmp.getString("step_info");
            item.time = tmp.getString("avatar_path");

            item.viewProviderClass = com.obnolio.ubaby.views.self.MemberItem.class;
            items.add(item);
        }
        // Completing and notifying here covers the path with members; the early return above
        // covers the path without them.
        listView.onRefreshComplete();
        listView.notifyAllOk();
        adapter.notifyDataSetChanged();
    }

    /**
     * An inner, non-static class, so draw() can find a view in this activity.
     */
    public class CenteredImageSpan extends ImageSpan {

        public CenteredImageSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                int centerY = drHeight / 2;
                // Despite its name, this is a quarter of the font height, so the line box becomes
                // half a font height centred on the drawable's middle.
                int halfFontHeight = fontHeight / 4;

                int top = centerY - halfFontHeight;
                int bottom = centerY + halfFontHeight;

                // Example: a font height of 40 and a drawable height of 30 give centerY 15,
                // halfFontHeight 10, top 5 and bottom 25. So ascent and top become -25, and
                // descent and bottom become 5.
                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            // The drawable's right bound is used as the span width, which equals its width when
            // its bounds start at 0.
            return rect.right;
        }

        /**
         * getLineSpacingExtra exists from API 16, which this annotation declares.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable d = getDrawable();
            canvas.save();
            // Looks up the activity's information TextView on every draw, so drawing depends on
            // that view being present in the activity layout.
            TextView mTv = (TextView) findViewById(R.id.information);
            int transY = 0;
            // Example: top 0, bottom 40, drawable bounds bottom 30 and line spacing extra 8 give
            // (40 - 0 - 30) / 2 = 5, then 5 + 0, then 5 - 4 = 1. The cast truncates the spacing
            // before it is halved.
            transY += (bottom - top - d.getBounds().bottom) / 2;
            transY = transY + top;
            transY -= (int) mTv.getLineSpacingExtra() / 2;
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        }

    }

}
