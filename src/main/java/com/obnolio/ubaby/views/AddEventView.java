/*
 * Builds one row of an event-entry form for an Event at a given floor: a titled value row, a
 * yes/no row and, optionally, a divider with wrapping tag labels. Tapping the value row opens a
 * wheel dialog for weight, body temperature or sleep hours, chosen by the event type. Confirm
 * writes the value into the event and the label; clear sets the data to null. Yes/no taps and tag
 * taps keep flags that record which items differ from their starting state. After each change the
 * OnDataChangeListener is told whether anything changed, the floor and whether content is set. Use
 * the three-argument constructor, call setmShowItemChoose before setShowItemContent, and register
 * the listener before the user interacts.
 */
package com.obnolio.ubaby.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.model.event.Event;

import java.util.ArrayList;

/**
 * 添加事件的视图
 */
public class AddEventView extends LinearLayout {

    /**
     * Kept so that setShowItemContent can create the AutoLineView later.
     */
    private Context context;
    private View normalView;
    private View noView;
    private View yesOrNoView;
    private View dividerView;
    private View yesView;

    /**
     * Each picker dialog, with its wheels and view, is built on first tap and then reused. The
     * wheel position is therefore set only when the dialog is built; later openings keep wherever
     * the wheels were last scrolled.
     */
    private CustomViewDialog sleepDialog;
    private RollingWheelView sleepWheel;
    private View sleepView;

    private CustomViewDialog bbtDialog;
    private RollingWheelView bbtWheel1;
    private RollingWheelView bbtWheel2;
    private View bbtView;

    private CustomViewDialog weightDialog;
    private RollingWheelView weightWheel1;
    private RollingWheelView weightWheel2;
    private View weightView;
    //柱子事件所隶属的楼层
    private int floor = 0;

    /**
     * 是否选择了是否标签的标志：下标0为选择是，下标1为选择否
     */
    private boolean[] yesNoState = {false, false};
    /**
     * 内容是否改变的标志
     */
    private boolean dataChanged = false;
    /**
     * 表示是否有内容
     */
    private boolean contentSet = false;
    /**
     * 原来的值
     */
    private float originalValue = -1;
    /**
     * 是否选中了是否标签：数组第0位为是，第1位为否
     */
    private boolean[] yesOrNoChoose = {false, false};
    /**
     * 是否只能选择一个
     */
    private boolean single = false;
    /**
     * 右侧的view 可以设置内容
     */
    private TextView contentView;
    /**
     * 是否选中状态的标志
     */
    private boolean[] itemSelected;
    /**
     * item是否被选中,被赋值顺序必须与ui显示一致
     */
    private boolean[] showItemChoose;
    /**
     * 自动换行布局器
     */
    private AutoLineView autoLineView;
    /**
     * Tag labels in the same order as the content array, so list index i matches itemSelected[i]
     * and showItemChoose[i].
     */
    private ArrayList<TextView> itemViews;
    /**
     * Called after every picker, yes/no or tag change. The picker dialogs call it without a null
     * check, so it must be set before those dialogs are confirmed or cleared.
     */
    private OnDataChangeListener dataChangeListener;
    /**
     * Its type id chooses which dialog opens. Its data string holds the entered value, is written
     * on confirm and is set to null on clear.
     */
    private Event event;

    /**
     * Used by layout inflation. It only stores the context; the child rows are created by the
     * three-argument constructor, which the other setters rely on.
     */
    public AddEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean[] getmShowItemChoose() {
        return showItemChoose;
    }

    public void setmShowItemChoose(boolean[] mShowItemChoose) {
        this.showItemChoose = mShowItemChoose;
    }

    public boolean[] getmYesOrNoChoose() {
        return yesOrNoChoose;
    }

    /**
     * Keeps the caller's array itself and mirrors it onto the buttons. ChoiceClickListener later
     * writes the button states back into this same array.
     */
    public void setmYesOrNoChoose(boolean[] mYesOrNoChoose) {
        this.yesOrNoChoose = mYesOrNoChoose;
        this.yesView.setSelected(mYesOrNoChoose[0]);
        this.noView.setSelected(mYesOrNoChoose[1]);
    }

    public AddEventView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the value, divider and yes/no layouts, wires both click handlers, then adds the
     * value and yes/no rows. The divider and tags are added later by setShowItemContent.
     */
    public AddEventView(final Context context, Event event, int floor) {
        this(context);
        this.event = event;
        this.floor = floor;
        normalView = MiscUtils.inflateView(R.layout.addevent_item_normal);
        dividerView = MiscUtils.inflateView(R.layout.addevent_item_divider);
        yesOrNoView = MiscUtils.inflateView(R.layout.addevent_item_yesorno);

        setOrientation(LinearLayout.VERTICAL);
        itemViews = new ArrayList<>();
        yesView = yesOrNoView.findViewById(R.id.iv_yes);
        noView = yesOrNoView.findViewById(R.id.iv_no);
        contentView = (TextView) normalView.findViewById(R.id.tv_right);

        ChoiceClickListener choiceClickListener = new ChoiceClickListener();
        yesView.setOnClickListener(choiceClickListener);
        noView.setOnClickListener(choiceClickListener);

        // Period start and end events show only a yes button, moved to the right edge by adding
        // ALIGN_PARENT_RIGHT to its existing layout params.
        if (this.event.getEventTypeId() == PeriodData.PeriodType.PERIOD_END.getId()
                || this.event.getEventTypeId() == PeriodData.PeriodType.PERIOD_ST.getId()) {
            noView.setVisibility(View.GONE);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) yesView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // Baseline for change detection. It is -1 when the data is missing or does not parse; for
        // example "52.5" gives 52.5.
        this.originalValue = MiscUtils.parseFloatOr(this.event.getData(), -1);
        contentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Weight picker. It defaults to 50 kg when there is no data; the first wheel holds
                // whole kilograms from 20 to 150 and the second holds tenths.
                if (AddEventView.this.event.getEventTypeId() == PeriodData.PeriodType.PERIOD_WEIGHT.getId()) {
                    float number = 50f;
                    if (!TextUtils.isEmpty(AddEventView.this.event.getData())) {
                        number = Float.parseFloat(AddEventView.this.event.getData());
                    }
                    if (weightDialog == null) {
                        weightView = MiscUtils.inflateView(R.layout.calendar_event_weight);

                        weightWheel1 = (RollingWheelView) weightView.findViewById(R.id.bbtPicker1);
                        weightWheel1.setViewAdapter(new NumericWheelAdapter(context, 20, 150, "%3d"));
                        // The index is the whole-kilogram part minus the adapter start. For
                        // example, 52.5 gives (int) 32.5 = 32, which shows 52.
                        weightWheel1.setCurrentItem((int) (number * 10 / 10 - 20));
                        weightWheel1.setCyclic(true);

                        weightWheel2 = (RollingWheelView) weightView.findViewById(R.id.bbtPicker2);
                        weightWheel2.setViewAdapter(new NumericWheelAdapter(context, 0, 9, "%1d"));
                        // The tenths digit: for example, 52.5 * 10 = 525 and 525 % 10 = 5.
                        weightWheel2.setCurrentItem((int) (number * 10 % 10));
                        weightWheel2.setCyclic(true);

                        weightDialog = new CustomViewDialog(context, weightView,
                                MiscUtils.getStringResource(R.string.setubaby_1),
                                MiscUtils.getStringResource(R.string.other_button_clear),//清除
                                "请选择你的体重",
                                false);
                    }
                    weightDialog.show();

                    // Captured for this opening, because a new positive listener replaces the old
                    // one each time the dialog is shown.
                    final float originalWeight = number;
                    weightDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rebuilds kilograms from the wheel indices: for example, 32 + 20 + 5
                            // / 10 = 52.5.
                            float weightRes = weightWheel1.getCurrentItem() + 20 + ((float) weightWheel2.getCurrentItem()) / 10;

                            contentSet = true;

                            // dataChanged compares with the value the view started with, not the
                            // value at this opening. Picking the starting weight again therefore
                            // reports no change.
                            if (originalValue != weightRes) {
                                dataChanged = true;
                            } else {
                                dataChanged = false;
                            }

                            // Stores and redisplays only when the value moved or no data was
                            // present. Otherwise the listener is still called, so it receives the
                            // current flags.
                            if (weightRes != originalWeight || TextUtils.isEmpty(event.getData())) {
                                event.setData(weightRes + "");

                                dataChangeListener.onDataChanged(dataChanged, getFloor(), contentSet);
                                AddEventView.this.setNormalContent(weightRes + "Kg");
                            } else {
                                dataChangeListener.onDataChanged(dataChanged, AddEventView.this.floor, contentSet);
                            }
                            dialog.cancel();
                        }
                    });
                    weightDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports only if there was data to clear. It counts as a change only
                            // when the view started with a stored value, meaning originalValue is
                            // not negative.
                            if (!TextUtils.isEmpty(event.getData())) {

                                contentSet = false;
                                if (originalValue < 0) {
                                    dataChanged = false;
                                } else {
                                    dataChanged = true;
                                }
                                dataChangeListener.onDataChanged(dataChanged, getFloor(), contentSet);
                            }
                            // The data and label are reset even when nothing was stored.
                            event.setData(null);
                            AddEventView.this.setNormalContent("请选择");
                            dialog.cancel();
                        }
                    });
                } else if (AddEventView.this.event.getEventTypeId() == PeriodData.PeriodType.PERIOD_BBT.getId()) {
                    // Body temperature picker. It defaults to 36.5; the first wheel holds whole
                    // degrees from 34 to 41 and the second holds hundredths from 0 to 99.
                    float number = 36.5f;
                    if (!TextUtils.isEmpty(AddEventView.this.event.getData())) {
                        number = Float.parseFloat(AddEventView.this.event.getData());
                    }
                    if (bbtDialog == null) {
                        bbtView = MiscUtils.inflateView(R.layout.calendar_event_bbt);

                        bbtWheel1 = (RollingWheelView) bbtView.findViewById(R.id.bbtPicker1);
                        bbtWheel1.setViewAdapter(new NumericWheelAdapter(context, 34, 41, "%2d"));
                        // For example, 36.5 gives index (int) 2.5 = 2, which shows 36.
                        bbtWheel1.setCurrentItem((int) (number * 10 / 10 - 34));
                        bbtWheel1.setCyclic(true);

                        bbtWheel2 = (RollingWheelView) bbtView.findViewById(R.id.bbtPicker2);
                        bbtWheel2.setViewAdapter(new NumericWheelAdapter(context, 0, 99, "%02d"));
                        // Hundredths: for example, 100 * 36.5 = 3650 and 3650 % 100 = 50.
                        bbtWheel2.setCurrentItem((int) (100 * number % 100));
                        bbtWheel2.setCyclic(true);

                        bbtDialog = new CustomViewDialog(context, bbtView,
                                MiscUtils.getStringResource(R.string.setubaby_1),
                                MiscUtils.getStringResource(R.string.other_button_clear),//清除
                                "请选择你的体温",
                                false);
                    }
                    bbtDialog.show();

                    // Same rule as the weight clear: report only if data existed, and count it as
                    // a change only when there was a starting value.
                    bbtDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(event.getData())) {

                                contentSet = false;
                                if (originalValue < 0) {
                                    dataChanged = false;
                                } else {
                                    dataChanged = true;
                                }
                                dataChangeListener.onDataChanged(dataChanged, getFloor(), contentSet);
                            }
                            event.setData(null);
                            AddEventView.this.setNormalContent("请选择");
                            dialog.cancel();
                        }
                    });
                    final float originalBbt = number;
                    bbtDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rebuilds degrees from the wheel indices: for example, 2 + 34 + 50 /
                            // 100 = 36.5.
                            float bbtRes = bbtWheel1.getCurrentItem() + 34 + ((float) bbtWheel2.getCurrentItem()) / 100;

                            contentSet = true;

                            if (originalValue != bbtRes) {
                                dataChanged = true;
                            } else {
                                dataChanged = false;
                            }
                            // If the value is unchanged and data exists, it only reports.
                            // Otherwise it stores the value, shows it with °C and reports.
                            if (bbtRes == originalBbt && !TextUtils.isEmpty(event.getData())) {
                                dataChangeListener.onDataChanged(dataChanged, AddEventView.this.floor, contentSet);
                            } else {

                                event.setData(bbtRes + "");

                                AddEventView.this.setNormalContent(bbtRes + "°C");
                                dataChangeListener.onDataChanged(dataChanged, getFloor(), contentSet);
                            }
                            dialog.cancel();
                        }
                    });
                } else if (AddEventView.this.event.getEventTypeId() == PeriodData.PeriodType.PERIOD_SLEEP_TIME.getId()) {
                    // Sleep hours default to 8, which is also used when the stored text does not
                    // parse as an integer. The wheel index equals the hours because the adapter
                    // starts at 0.
                    int number = 8;
                    if (!TextUtils.isEmpty(AddEventView.this.event.getData())) {
                        number = MiscUtils.parseIntOr(AddEventView.this.event.getData(), 8);
                    }

                    if (sleepDialog == null) {
                        sleepView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
                        sleepWheel = (RollingWheelView) sleepView.findViewById(R.id.number_st);
                        sleepWheel.setViewAdapter(new NumericWheelAdapter(context, 0, 24, "%2d小时"));
                        sleepWheel.setCurrentItem(number);

                        sleepDialog = new CustomViewDialog(context, sleepView,
                                MiscUtils.getStringResource(R.string.setubaby_1),
                                MiscUtils.getStringResource(R.string.other_button_clear),//清除
                                "请选择睡眠时间",
                                false);
                    }
                    sleepDialog.show();

                    final int originalHours = number;
                    sleepDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Because the index is the hour count, for example index 7 stores "7"
                            // and shows 7小时.
                            int sleepTime = sleepWheel.getCurrentItem();

                            contentSet = true;

                            if (originalValue != sleepTime) {
                                dataChanged = true;
                            } else {
                                dataChanged = false;
                            }
                            // Same pattern as temperature: an unchanged value with existing data
                            // only reports; otherwise the hours are stored, shown and reported.
                            if (sleepTime == originalHours && !TextUtils.isEmpty(event.getData())) {
                                dataChangeListener.onDataChanged(dataChanged, AddEventView.this.floor, contentSet);
                            } else {
                                event.setData(sleepTime + "");

                                AddEventView.this.setNormalContent(sleepTime + "小时");
                                dataChangeListener.onDataChanged(dataChanged, getFloor(), contentSet);
                            }
                            dialog.cancel();
                        }
                    });

                    sleepDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(event.getData())) {

                                contentSet = false;
                                if (originalValue < 0) {
                                    dataChanged = false;
                                } else {
                                    dataChanged = true;
                                }
                                dataChangeListener.onDataChanged(dataChanged, getFloor(), contentSet);
                            }
                            event.setData(null);
                            AddEventView.this.setNormalContent("请选择");
                            dialog.cancel();
                        }
                    });
                }
            }
        });
        // The value and yes/no rows are added only when an event was given.
        if (event != null) {
            this.addView(normalView);
            this.addView(yesOrNoView);
        }
    }

    /**
     * Using the value row hides the yes/no row, and setYesOrNoTitle hides the value row. Each
     * instance therefore shows one of the two.
     */
    public void setNormalTitle(String title) {
        TextView tv_left = (TextView) normalView.findViewById(R.id.tv_left);
        tv_left.setText(title);
        yesOrNoView.setVisibility(GONE);
    }

    public void setNormalContent(String content) {
        // The 请选择 placeholder leaves the label unselected and any other text selects it, so the
        // selected state tracks whether a value is shown.
        if ("请选择".equals(content)) {
            contentView.setSelected(false);
        } else {
            contentView.setSelected(true);
        }
        contentView.setText(content);
    }

    public void setYesOrNoTitle(String title) {
        TextView tv_left = (TextView) yesOrNoView.findViewById(R.id.tv_left);
        tv_left.setText(title);
        normalView.setVisibility(GONE);
    }

    /**
     * Like setYesOrNoTitle, this hides the value row before returning the title label.
     */
    public TextView getYesOrNoTitleTxtview() {
        normalView.setVisibility(GONE);
        return (TextView) yesOrNoView.findViewById(R.id.tv_left);
    }

    public void setDividerContent(String content) {
        TextView tv_content = (TextView) dividerView.findViewById(R.id.tv_content);
        tv_content.setText(content);
    }

    public void setDividerTxtBackgroud(int color) {
        TextView tv_content = (TextView) dividerView.findViewById(R.id.tv_content);
        tv_content.setBackgroundColor(color);
    }


    /**
     * 设置item标记显示
     *
     * @param content 描述标签的内容
     */

    public void setShowItemContent(String[] content) {
        // A null array adds no divider and no tags.
        if (content == null) {
            return;
        }
        // A new container is appended below the existing rows, after the divider.
        autoLineView = new AutoLineView(context);
        this.addView(dividerView);
        int sum = 0;
        final int count = content.length;
        // itemSelected[i] flips on every selection change of tag i. True therefore means the tag's
        // state now differs from the state it was built with.
        itemSelected = new boolean[count];
        /**
         * 记录每个item是否被选
         */

        for (int i = 0; i < count; i++) {
            sum += content[i].length();
            View view = MiscUtils.inflateView(R.layout.addevent_item_text);
            final TextView label = (TextView) view.findViewById(R.id.tv_show);
            label.setText(content[i]);
            /**
             * 获取该item唯一标识
             */
            final int itemIndex = i;
            // The starting state comes from showItemChoose. The click handler writes into the same
            // array, so it needs at least content.length entries before tags are tapped.
            if (showItemChoose != null) {
                label.setSelected(showItemChoose[i]);
            }
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if (label.isSelected()) {
                        label.setSelected(false);
                        showItemChoose[itemIndex] = false;
                    } else {
                        label.setSelected(true);
                        showItemChoose[itemIndex] = true;
                        // In single mode, selecting one tag deselects every other selected tag and
                        // flips their change flags too.
                        if (single) {
                            for (int i = 0; i < count; i++) {
                                if (i != itemIndex) {
                                    TextView other = itemViews.get(i);
                                    if (other.isSelected()) {
                                        other.setSelected(false);
                                        showItemChoose[i] = false;
                                        itemSelected[i] = !itemSelected[i];
                                    }
                                }
                            }
                        }
                    }
                    //itemSelected[itemIndex]是否被选状态进行改变
                    itemSelected[itemIndex] = !itemSelected[itemIndex];
                    //判断所有item时候被选中过了，如果都没有被选过，传入false表示无数据
                    boolean dataEmpty = true;
                    // Reports a change when any tag differs from its start or the yes state
                    // differs from its start. Both calls here pass true as isSet.
                    for (int i = 0; i < count; i++) {
                        if (itemSelected[i] || yesNoState[0]) {
                            if (dataChangeListener != null) {
                                dataChangeListener.onDataChanged(true, floor, true);
                            }
                            dataEmpty = false;
                            break;
                        }
                    }
                    if (dataEmpty) {
                        if (dataChangeListener != null) {
                            dataChangeListener.onDataChanged(false, floor, true);
                        }
                    }
                }
            });
            autoLineView.addView(view);
            itemViews.add(label);
            // Each new tag starts as unchanged.
            itemSelected[i] = false;
        }
        this.addView(autoLineView);
        // Tags and the divider are visible only while yes is selected, which matches what the
        // yes/no taps do later.
        if (yesView.isSelected()) {
            autoLineView.setVisibility(VISIBLE);
            dividerView.setVisibility(VISIBLE);
        } else {
            autoLineView.setVisibility(GONE);
            dividerView.setVisibility(GONE);
        }
    }

    public void setOnDataChangeListener(OnDataChangeListener src) {
        dataChangeListener = src;
    }

    /**
     * Applies one state to every tag and mirrors it into showItemChoose. It flips itemSelected
     * only for tags whose state actually changes, so the change flags stay accurate.
     */
    private void setShowItemAllSelected(boolean selected) {
        int index = 0;
        for (TextView iterable_element : itemViews) {
            if (iterable_element.isSelected() != selected) {
                itemSelected[index] = !itemSelected[index];
            }
            iterable_element.setSelected(selected);
            showItemChoose[index] = selected;
            index++;
        }
    }

    public void setmIsSingle(boolean mIsSingle) {
        this.single = mIsSingle;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    /**
     * Sizes the tag container by its row count: 70dp for 0 rows plus 40dp per row, up to 230dp at
     * 4 rows. More rows leave the height unchanged.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (autoLineView != null) {
            int rowNum = autoLineView.getRowNum();
            LinearLayout.LayoutParams lp = (LayoutParams) autoLineView.getLayoutParams();
            if (rowNum == 0) {
                lp.height = MiscUtils.dpToPx(70);
                autoLineView.setLayoutParams(lp);
            } else if (rowNum == 1) {
                lp.height = MiscUtils.dpToPx(110);
                autoLineView.setLayoutParams(lp);
            } else if (rowNum == 2) {
                lp.height = MiscUtils.dpToPx(150);
                autoLineView.setLayoutParams(lp);
            } else if (rowNum == 3) {
                lp.height = MiscUtils.dpToPx(190);
                autoLineView.setLayoutParams(lp);
            } else if (rowNum == 4) {
                lp.height = MiscUtils.dpToPx(230);
                autoLineView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Receives whether the data differs from its start, the floor of this row, and whether content
     * is currently set.
     */
    public interface OnDataChangeListener {
        /**
         * 标签数据是否改变回调
         *
         * @param isDataChanged 是否改变
         * @param floor         柱子的楼层
         * @param isSet         是否设置过数据 true 已设置 false 未设置
         */
        void onDataChanged(boolean isDataChanged, int floor, boolean isSet);
    }

    /**
     * Treats yes and no as a pair in which selecting one deselects the other, and tapping a
     * selected button clears it. Choosing no, or clearing yes, hides the divider and tags and
     * deselects every tag.
     */
    public class ChoiceClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_no:
                    //选择了否按钮
                    if (noView.isSelected()) {
                        //noView是否选择再按一次，两次按则不选
                        noView.setSelected(false);
                        contentSet = false;
                    } else {
                        // Yes is about to be deselected, so its state flag flips as well.
                        if (yesView.isSelected()) {
                            //yesNoState[0]状态进行改变
                            yesNoState[0] = !yesNoState[0];
                        }
                        noView.setSelected(true);
                        yesView.setSelected(false);
                        dividerView.setVisibility(GONE);
                        if (autoLineView != null) {
                            autoLineView.setVisibility(GONE);
                        }
                        contentSet = true;
                        setShowItemAllSelected(false);
                    }
                    //yesNoState[1]状态进行改变
                    yesNoState[1] = !yesNoState[1];
                    // Writes the button states back into the array shared through
                    // setmYesOrNoChoose.
                    yesOrNoChoose[1] = noView.isSelected();
                    yesOrNoChoose[0] = yesView.isSelected();
                    break;
                case R.id.iv_yes:
                    // Selecting yes clears no and shows the divider and tags. Tapping yes again
                    // hides them and deselects every tag.
                    if (!yesView.isSelected()) {
                        //yesView是否选择再按一次，两次按则不选
                        if (noView.isSelected()) {
                            //yesNoState[1]状态进行改变
                            yesNoState[1] = !yesNoState[1];
                        }
                        yesView.setSelected(true);
                        noView.setSelected(false);
                        contentSet = true;
                        dividerView.setVisibility(VISIBLE);
                        if (autoLineView != null) {
                            autoLineView.setVisibility(VISIBLE);
                        }
                    } else {
                        yesView.setSelected(false);
                        dividerView.setVisibility(GONE);
                        if (autoLineView != null) {
                            autoLineView.setVisibility(GONE);
                        }
                        setShowItemAllSelected(false);

                        contentSet = false;
                    }
                    //yesNoState[0]状态进行改变
                    yesNoState[0] = !yesNoState[0];
                    yesOrNoChoose[0] = yesView.isSelected();
                    yesOrNoChoose[1] = noView.isSelected();
                    break;

                default:
                    break;
            }
            //判断两个按钮都没有被选才进行
            boolean dataEmpty = true;
            for (boolean yesNo : yesNoState) {
                if (yesNo) {
                    dataEmpty = false;
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChanged(true, floor, contentSet);
                    }
                    break;
                }
            }
            if (dataEmpty) {
                boolean isseleted = false;
                if (yesOrNoChoose[0]) {
                    if (itemSelected != null) {
                        for (boolean item : itemSelected) {
                            if (item) {
                                isseleted = true;
                                break;
                            }
                        }
                    }
                }
                if (dataChangeListener != null) {
                    dataChangeListener.onDataChanged(isseleted, floor, contentSet);
                }
            }
        }
    }
}
