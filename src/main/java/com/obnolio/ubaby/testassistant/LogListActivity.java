/*
 * Lists the app's saved crash reports as entries in a vertical RecyclerView. onCreate inflates the
 * layout, registers two provider classes, builds the adapter over the shared topics list and only
 * then calls loadLogFiles, which fills that list and notifies the adapter once. Each crash file is
 * read as a JSON array, and selected fields become one entry's text and date. A file that cannot
 * be opened or whose content fails to parse is deleted and skipped.
 */
package com.obnolio.ubaby.testassistant;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.utils.CrashReportUtil;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.adapter.ViewProviderRecyclerAdapter;
import com.obnolio.ubaby.views.userself.TopicClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class LogListActivity extends Main implements TopicClickListener  {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ViewProviderRecyclerAdapter adapter;
    /**
     * Provider classes handed to the adapter; they are added in onCreate before the adapter is
     * constructed.
     */
    public List<Class<? extends ItemProvider>> viewProviders = new ArrayList<Class<? extends ItemProvider>>();

    /**
     * The same list instance is passed to the adapter, so entries appended by loadLogFiles appear
     * after notifyDataSetChanged without rebuilding the adapter.
     */
    private List<ViewStateProvider> topics = new ArrayList<ViewStateProvider>();

    @Override
    protected View wrapContentView(View view) {
        // The passed view is not used; the inflated selftabbaseview layout supplies the
        // recycleView that onCreate looks up.
        View contentView = MiscUtils.inflateView(R.layout.selftabbaseview);
        return super.wrapContentView(contentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "查看log");
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        viewProviders.add(GroupTopicProvider.class);
        viewProviders.add(DividerViewProvider.class);

        adapter = new ViewProviderRecyclerAdapter(viewProviders, getAppContext(), topics, this);
        recyclerView.setAdapter(adapter);
        loadLogFiles();
    }

    @Override
    public void onItemClick(int position) {

    }

    private void loadLogFiles() {
        try {

            // File.listFiles returns null when the path is not a directory or cannot be read, in
            // which case nothing is added and no notify happens.
            File[] crashes = CrashReportUtil.getCrashDir().listFiles();
            if (crashes != null) {
                for (File report : crashes) {
                    try {
                        TopicBean bean = new TopicBean();
                        bean.viewProvider = GroupTopicProvider.class;
                        FileInputStream fis = new FileInputStream(report);
                        String content = MiscUtils.readStream(fis);
                        long time = 0;
                        String act = null;
                        String type = null;
                        String ver = null;
                        String os = null;
                        String pro = null;
                        try {
                            // Expected positions: 0 content, 1 crash type, 2 activity name, 3 time
                            // in milliseconds (optional, stays 0), 6 model, 7 SDK version, and 9
                            // optional.
                            JSONArray obj = new JSONArray(content);
                            pro = obj.getString(0);
                            type = obj.getString(1);
                            act = obj.getString(2);
                            time = 0l;
                            try {
                                time = obj.getLong(3);
                            } catch (Exception t) {
                            }
                            // the remaining fields must be present for the report to be valid
                            obj.getInt(4);
                            obj.getString(5);
                            os = obj.getString(6);
                            ver = obj.getString(7);
                            obj.getString(8);
                            try {
                                obj.getInt(9);
                            } catch (Exception t2) {
                            }
                        } catch (Exception e) {

                            // Removing a malformed report keeps it from failing again on every
                            // later visit; continue stops it being added to topics.
                            report.delete();
                            e.printStackTrace();
                            continue;
                        }
                        bean.content = "content:" + pro +
                                "\n\n" + "activityname:"
                                + act + "\n\n" + "crashtype:" + type + "\n\n" + "model:" + os + "\n\n" + "sdkver:" + ver + "\n\n";
                        // Milliseconds become seconds here and formatTime multiplies back, so
                        // 1500000000123 becomes 1500000000 and then Date(1500000000000), dropping
                        // the sub-second part; a missing time stays 0 and yields an empty date.
                        bean.createtime = formatTime(time / 1000, "yy-MM-dd");
                        topics.add(bean);

                    } catch (FileNotFoundException t) {
                        // Covers a file removed or unreadable between listing and opening.
                        report.delete();
                        t.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Catches failures such as from getCrashDir; entries already added stay in topics.
            e.printStackTrace();
        }
    }

    private String formatTime(long time, String format) {
        String timeStr = "";
        // Zero marks a report without a timestamp, so no date is shown.
        if (0 == time) {
            return timeStr;
        }
        Date date = new Date(time * 1000);
        // Uses the default locale and time zone of the device.
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        timeStr = sdf.format(date);
        return timeStr;
    }
}
