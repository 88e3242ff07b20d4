/*
 * Shows a four-column grid of ranges of 20 (1~20, 21~40, …) that covers a count passed in the
 * intent, and posts the tapped range's index through the default EventBus before closing. start
 * packs the count, a type, a top offset and the currently selected index into extras. onCreate
 * reads them and derives pageCount, then sizes the top strip and builds the grid. The strip above
 * the grid also closes the screen when tapped. The type is echoed unchanged in every posted event.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.ximalaya.SelectNumberEvent;

import org.greenrobot.eventbus.EventBus;

public class XiMaLaYaSelectNumberActivity extends Main{
    private RecyclerView recyclerView;
    private View topView;
    private int number;
    private int top;
    private int type;
    private int pageCount;
    /**
     * -1 matches no adapter position, since positions start at 0, so no entry is highlighted
     * unless the intent supplies one.
     */
    private int selectedPosition=-1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        if(intent!=null){
            number=intent.getIntExtra(NUMBER_KEY,0);
            type=intent.getIntExtra(TYPE_KEY,0);
            top=intent.getIntExtra(TOP_KEY,0);
            // Read only when an intent is present; otherwise every field keeps its default and
            // pageCount stays 0.
            selectedPosition=intent.getIntExtra(SELETED_POSITION,-1);
            // one entry per group of 20
            pageCount=number/20;
            // Rounds the count up to whole groups: number=45 gives 45/20=2 plus 1 for the
            // remainder 5, so 3 entries; number=40 gives exactly 2; number=0 or a missing extra
            // gives an empty grid.
            if(number%20>0)
                pageCount++;
        }
        initViews();
        initRecycler();
    }
    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        topView= findViewById(R.id.top);
        ViewGroup.LayoutParams lp=topView.getLayoutParams();
        // The strip is the passed top offset in pixels plus 50dp tall, and always spans the full
        // width.
        lp.height=top+ MiscUtils.dpToPx(50f);
        lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
        topView.setLayoutParams(lp);
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRecycler() {
        GridLayoutManager layoutManager=new GridLayoutManager(getContext(),4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView=MiscUtils.inflateViewInGroup(R.layout.ximalaya_item_select_number,parent);
                NumberViewHolder vh=new NumberViewHolder(itemView);
                return vh;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                NumberViewHolder vh= (NumberViewHolder) holder;
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectNumberEvent event=new SelectNumberEvent();
                        // The posted position is the zero-based range index, not an item number;
                        // index n stands for items n*20+1 to n*20+20.
                        event.setPosition(position);
                        event.setType(type);
                        EventBus.getDefault().post(event);
                       finish();
                    }
                });
                // Only the entry whose index equals selectedPosition is drawn selected and in the
                // accent colour; every other bound view is reset, because holders are recycled.
                if(position==selectedPosition){
                    vh.label.setSelected(true);
                    vh.label.setTextColor(0xff3cd3db);

                }else{
                    vh.label.setSelected(false);
                    vh.label.setTextColor(0xff333333);
                }
                // The last label is not clipped to the count: with number=45, position 2 reads
                // "41~60".
                String s = (position * 20 + 1) + "~" + (position * 20 + 20);
                vh.label.setText(s);
            }

            @Override
            public int getItemCount() {
                return pageCount;
            }
        });
    }
    private class NumberViewHolder extends RecyclerView.ViewHolder{
        private TextView label;
        public NumberViewHolder(View itemView) {
            super(itemView);
            label=(TextView)itemView.findViewById(R.id.tv);
        }
    }
    private static final String NUMBER_KEY="numberkeymusicnumberactivity";
    private static final String TYPE_KEY="typekeymusicnumberactivity";
    private static final String TOP_KEY="topkeymusicnumberactivity";
    private static final String SELETED_POSITION="selectedposiitonmusic";
    /**
     * The top value is used as a pixel height for the strip, and selectedPosition is a range index
     * as posted in SelectNumberEvent.
     */
    public static void start(Context context,int number,int type,int top,int selectedPosition){
        Intent intent=new Intent(context,XiMaLaYaSelectNumberActivity.class);
        intent.putExtra(NUMBER_KEY,number);
        intent.putExtra(TYPE_KEY,type);
        intent.putExtra(TOP_KEY,top);
        intent.putExtra(SELETED_POSITION,selectedPosition);
        context.startActivity(intent);
    }
}
