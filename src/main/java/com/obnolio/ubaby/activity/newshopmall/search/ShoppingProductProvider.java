/*
 * Builds list rows for state type 2 from KnowledgeModel data. It reuses a holder stored in the
 * row's tag and sets the title and channel text. It loads the model's first image through Glide at
 * a fixed square size and opens the model's url in a web screen on tap. The price appears either
 * in the free-shipping text or in the normal price text, depending on the model's freeFlag.
 */
package com.obnolio.ubaby.activity.newshopmall.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.knowledge.KnowledgeModel;

public class ShoppingProductProvider  implements IViewProvider{

    /**
     * 108 dp converted to pixels; it is used as both override width and height, so images are
     * requested as a square of that size.
     */
    int width = Misc.dip2px(108);
    /**
     * Derived from the shared default config, with the same drawable used as placeholder and error
     * image.
     */
    GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setPlaceHolderResId(R.drawable.comm_icon_pic_party)
            .setErrorResId(R.drawable.comm_icon_pic_party)
            .setSize(new GlideLoadConfig.OverrideSize(width, width))
            .build();


    @Override
    public int getStateType() {
        return 2;
    }
    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        Holder holder;
        // Holder pattern: a new row stores its holder as the tag, and a reused row gets it back
        // from the tag. A convertView tagged with anything else would fail the cast.
        if(convertView == null){
            holder = new Holder(null);
            convertView = holder.getView();
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        if(data != null){
            // data must be a KnowledgeModel, or the cast throws ClassCastException.
            final KnowledgeModel model = (KnowledgeModel) data;
            // The url is captured at bind time, and each bind sets a fresh listener, so a recycled
            // row opens the url of the item it currently shows.
            final String url = ((KnowledgeModel) data).getUrl();
            holder.titleTv.setText(model.getTitle());
            // The first path is used only when the list exists, is non-empty and its first entry
            // is non-empty. Otherwise an empty string is passed, so the image view still gets a
            // load call on every bind.
            if(model.path != null && !model.path.isEmpty() && !TextUtils.isEmpty(model.path.get(0))){
                GlideUtils.loadStringRes(ApplicationManager.getContext(),holder.iconIv,model.path.get(0),config,null);
            }else{
                GlideUtils.loadStringRes(ApplicationManager.getContext(),holder.iconIv,"",config,null);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebIntent intent = new WebIntent(ApplicationManager.getContext());
                    intent.setTagUrl(url);
                    Misc.startActivity(intent);
                }
            });
            // Null or empty content is replaced with an explicit empty string, which clears text
            // left over from a reused row.
            if(TextUtils.isEmpty(model.getContent())){
                holder.formTv.setText("");
            }else{
                holder.formTv.setText(model.getContent());
            }
            // This row type always hides the type title and user line and shows the top line.
            holder.typeTitle.setVisibility(View.GONE);
            holder.userTv.setVisibility(View.GONE);
            // A positive freeFlag puts the price into the free-shipping text and clears the price
            // text; otherwise the price goes to the price text and the free-shipping text is
            // hidden. Both branches set both views, so reused rows never show stale prices.
            if(model.freeFlag > 0 ){
                holder.desTv.setText("");
                holder.freeShippTxt.setText(model.price);
                holder.freeShippTxt.setVisibility(View.VISIBLE);
            }else{
                holder.desTv.setText(model.price);
                holder.freeShippTxt.setVisibility(View.GONE);
            }

            holder.topLineView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class Holder{
        private View view;
        private ImageView iconIv;
        private TextView desTv;
        private TextView formTv;
        private TextView userTv;
        public TextView titleTv;
        private View typeTitle;
        private View topLineView;
        private TextView freeShippTxt;  //包邮文案
        public Holder(ViewGroup parent) {
            // The null parent means the row is inflated unattached, and the caller receives the
            // holder's root through getView.
            view = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.nspecial_tab_viewprovider, parent, false);
            titleTv = (TextView) view.findViewById(R.id.titleTxt);
            iconIv = (ImageView) view.findViewById(R.id.rootImage);
            desTv = (TextView) view.findViewById(R.id.productPriceTxt);
            formTv = (TextView) view.findViewById(R.id.product_channel_txt);
            userTv = (TextView) view.findViewById(R.id.group_topic_first_browse);
            freeShippTxt = (TextView) view.findViewById(R.id.freeShippTxt);
            typeTitle = view.findViewById(R.id.typeTitle);
            topLineView = view.findViewById(R.id.spaceIV);
        }

        public View getView(){
            return view;
        }
    }
}
