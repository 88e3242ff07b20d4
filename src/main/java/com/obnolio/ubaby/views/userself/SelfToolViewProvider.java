/*
 * Builds and binds list rows for ToolsBean items. Each row's child views are looked up once and
 * cached in a ViewHolder stored as the view's tag, then filled with the bean's image, title and
 * usage count. Clicking the row sends an analytics event, records a tools-click statistic through
 * LoadADLogic with the bean's hcode and title, and opens PubWebActivity with the bean's url passed
 * as the "tag_url" extra.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.ad.LoadADLogic;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;

public class SelfToolViewProvider implements IViewProvider {
    @Override
    public int getStateType() {
        return 10;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        ViewHolder viewHolder = null;
        // A null convertView means no recycled row exists, so the layout is inflated and its
        // children found here; a recycled row reuses the holder from its tag, which skips repeated
        // findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.selftoolviewprovider, null);
            viewHolder.toolImg = (ImageView) convertView.findViewById(R.id.toolImg);
            viewHolder.toolTitle = (TextView) convertView.findViewById(R.id.toolName);
            viewHolder.toolCount = (TextView) convertView.findViewById(R.id.toolCount);
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relative);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With null data the row is returned without binding and without a click listener.
        if (data != null) {
            final ToolsBean bean = (ToolsBean) data;
            // The config is copied from GlideUtils.defConfig and adds a placeholder drawable that
            // shows while bean.imgUrl loads.
            GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setPlaceHolderResId(R.drawable.comm_icon_pic_party).build();
            GlideUtils.loadStringRes(viewHolder.toolImg, bean.imgUrl, config, null);
            viewHolder.toolTitle.setText(bean.title);
            // The count text is written only when userCount is positive; at zero or below this
            // view is not touched.
            if (bean.userCount > 0) {
                viewHolder.toolCount.setText("使用者  " + bean.userCount + " 人次");
            }

            // The listener is set again on every bind, so a click always uses the bean most
            // recently bound to this row.
            viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UbabyAnalystics.getInstance().sendEvent(new String[]{"SelfZoneTabActivity", UbabyAnalystics.KEY_EVENT.MeZone_Profile_Tools.getTotalEvent()});
                    //加入人群广告的点击统计
                    LoadADLogic.getInstance().ToolsClickStatistics(bean.hcode, bean.title);
                    // The intent is built from the application context, not from the row's
                    // context.
                    Intent intent = new Intent(ApplicationManager.getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", bean.url);
                    Misc.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView toolImg;
        TextView toolTitle;
        TextView toolCount;
        RelativeLayout relativeLayout;
    }
}
