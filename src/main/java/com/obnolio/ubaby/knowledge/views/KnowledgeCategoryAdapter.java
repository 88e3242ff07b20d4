/*
 * Binds a list of knowledge categories to grid item views that show only each category's name,
 * reusing rows through a ViewHolder kept in the view's tag.
 */
package com.obnolio.ubaby.knowledge.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.knowledge.KnowledgeCategoryModel;

import java.util.List;

/**
 * 知识分类
 */
public class KnowledgeCategoryAdapter extends BaseAdapter{

    List<KnowledgeCategoryModel> categories;
    Context context;
    public KnowledgeCategoryAdapter(List<KnowledgeCategoryModel> categories,Context context){
        this.categories = categories;
        this.context = context;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing on size().
        return categories != null ? categories.size() : 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Item ids are just positions; no id is taken from the model.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder =null;
        
        // Only a freshly inflated row creates a holder and looks up its TextView. Recycled rows
        // get the holder back from the tag, which skips findViewById on each bind.
        if(convertView==null){
            holder = new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.knowledge_categray_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Appending an empty string makes a null name show as the text "null" rather than passing
        // null to setText.
        holder.nameView.setText(categories.get(position).categoryName+"");
        return convertView;
    }
    
    class ViewHolder{
        TextView nameView;
    }

}
