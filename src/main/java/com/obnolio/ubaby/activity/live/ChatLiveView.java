/*
 * Shows live chat-room messages in a pull-to-refresh list and offers a long-press popup menu for
 * the pressed message. The messages are held in a synchronized list of BroadcastRoomModel and
 * drawn by a TopicListAdapter with four item provider classes. Pull gestures only post
 * ChatRoomEvent objects on the EventBus and load nothing themselves; new pages arrive through
 * addMessages, and completeRefresh clears the refresh indicator. A long press stores the pressed
 * message in shared fields, changes which menu items show and their labels, and places the popup
 * over the bubble. onClick then reads those same fields to post a reply, report, delete or copy
 * event. getEdgeDateline and getMessageId expose the first and last items of the list.
 */
package com.obnolio.ubaby.activity.live;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.LiveMessageInfo;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.chatroom.ChatRoomEvent;
import com.obnolio.ubaby.views.livemessage.LiveMessageViewProvider;
import com.obnolio.ubaby.views.livemessage.LiveReceiveItemProvider;
import com.obnolio.ubaby.views.livemessage.ReceiveMessageProvider;
import com.obnolio.ubaby.views.livemessage.SendAloneViewProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for the three popup menu items, which setupPopupMenu wires to this
 * instance.
 */
public class ChatLiveView extends LinearLayout implements View.OnClickListener {
    public PullToRefreshListView messageList;
    public TopicListAdapter messageAdapter;
    /**
     * The same list reference is handed to messageAdapter, so every change here must be followed
     * by notifyDataSetChanged for the list to redraw; single calls are synchronized by the
     * wrapper, and addMessages also locks on this view.
     */
    public List<BroadcastRoomModel> messages = Collections.synchronizedList(new ArrayList<BroadcastRoomModel>());
    public PopupWindow popup;
    public List<Class<? extends ItemProvider>> viewProviders;
    /**
     * selectedMessage, selectedIsOwner and selectedPosition are written by the long-press handler
     * and read later by onClick and deleteSelectedMessage. selectedPosition is only updated when
     * the pressed message is owned, so it keeps the index of the last owned message that was
     * pressed.
     */
    public BroadcastRoomModel selectedMessage;
    public boolean selectedIsOwner = false;
    public int selectedPosition;
    public int screenWidth = Misc.getScreenWidth();
    View replyMenuView;
    View copyMenuView;
    TextView deleteMenuText;

    /**
     * Message type codes compared with LiveMessageInfo.messageType. Types 2, 3, 5 and 6 hide the
     * copy item, and types 2 and 5 get smaller horizontal offsets when the popup is placed.
     */
    final int typeMessage2 = 2;
    final int typeMessage3 = 3;
    final int typeMessage5 = 5;
    final int typeMessage4 = 4;
    final int typeMessage6 = 6;


    /**
     * Inflates the layout straight into this view with attachToRoot set to true. The list is then
     * set up before the popup, and the popup's menu views must exist before the first long press,
     * because the handler writes to them.
     */
    public ChatLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.chat_live_listview, this, true);

        messageList = (PullToRefreshListView) v.findViewById(R.id.live_listview);
        setupListView();
        setupPopupMenu();
    }

    /**
     * anchor and contentLocation are allocated once and shared by every long press, so
     * contentLocation keeps values from an earlier press until it is written again.
     */
    public void setupListView() {
        final int[] anchor = new int[2];
        final int[] contentLocation = new int[2];

        viewProviders = new ArrayList<>();
        viewProviders.add(ReceiveMessageProvider.class);
        viewProviders.add(LiveMessageViewProvider.class);
        viewProviders.add(LiveReceiveItemProvider.class);
        viewProviders.add(SendAloneViewProvider.class);
        messageAdapter = new TopicListAdapter(ApplicationManager.getContext(), messages, viewProviders);
        messageList.setAdapter(messageAdapter);

        messageList.setIsDark(false);
        messageList.getRefreshableView().setSelector(android.R.color.transparent);
        messageList.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        // Mode BOTH turns on both the pull-down and the pull-up gesture, and each one fires its
        // own callback below.
        messageList.setMode(PullToRefreshBase.Mode.BOTH);
        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The event carries null as its first argument, and the pull direction is given
                // only by the string tag.
                EventBus.getDefault().post(new ChatRoomEvent(null, "onPullDownToRefresh"));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                EventBus.getDefault().post(new ChatRoomEvent(null, "onPullUpToRefresh"));
            }
        });

        messageList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // ListView positions count header views, so the header count is subtracted to
                // reach an index in messages. For example, with one header, position 3 reads
                // messages.get(2).
                int startPosition = messageList.getRefreshableView().getHeaderViewsCount();
                selectedMessage = messages.get(position - startPosition);
                final LiveMessageInfo messageInfo = selectedMessage.postMessageInfo;
                // Returning false without showing the popup leaves a message that has no
                // postMessageInfo unhandled.
                if (selectedMessage == null || messageInfo == null) {
                    return false;
                }
                int type = messageInfo.messageType;
                // Owners get no reply item and the label that goes with the deleteMenu event.
                // Everyone else gets the reply item and the label that goes with reportMenu, which
                // matches how onClick branches on selectedIsOwner.
                if (selectedMessage.isOwner) {
                    selectedPosition = position - startPosition;
                    replyMenuView.setVisibility(GONE);
                    deleteMenuText.setText("撤回");
                    selectedIsOwner = true;
                } else {
                    selectedIsOwner = false;
                    replyMenuView.setVisibility(VISIBLE);
                    deleteMenuText.setText("举报");
                }
                if (type == typeMessage2 || type == typeMessage5 || type == typeMessage3 || type == typeMessage6) {
                    copyMenuView.setVisibility(GONE);
                } else {
                    copyMenuView.setVisibility(VISIBLE);
                }

                // Fills anchor with the row's window coordinates. For viewTypes 1 and 6, an x of 0
                // makes the code measure an inner view instead of the row.
                view.getLocationInWindow(anchor);
                int[] location = new int[2];
                int viewType = selectedMessage.viewType;
                // 50dp is the fallback offset, kept by any branch below that does not set its own.
                int defaultX = Misc.dpToPx(50);
                // viewType chooses the bubble layout. Types 1 and 6 anchor on the row or on an
                // inner view, types 2 and 7 anchor on relative_content, and any other value
                // returns without showing the menu.
                switch (viewType) {
                    case 1: {
                        int width;
                        if (anchor[0] == 0) {
                            // Type 2 messages are measured on the sendImg view, and all other
                            // types on relative_content. Both x and y of the anchor come from that
                            // view.
                            if (type != typeMessage2) {
                                View v = view.findViewById(R.id.relative_content);
                                v.getLocationInWindow(contentLocation);
                                width = v.getWidth();
                                anchor[0] = contentLocation[0];
                                anchor[1] = contentLocation[1];
                            } else {
                                View v = view.findViewById(R.id.sendImg);
                                v.getLocationInWindow(contentLocation);
                                width = v.getWidth();
                                anchor[0] = contentLocation[0];
                                anchor[1] = contentLocation[1];
                            }
                        } else {
                            // When the row is not at x 0, its own width and x are used, and anchor
                            // keeps the row's y.
                            width = view.getWidth();
                            contentLocation[0] = anchor[0];
                        }
                        if (type == 1) {
                            defaultX = Misc.dpToPx(50);
                        } else if (type == typeMessage5 || type == typeMessage2) {
                            defaultX = Misc.dpToPx(33);
                        } else {
                            defaultX = Misc.dpToPx(0);
                        }
                        // Puts the popup's left edge at the measured view's horizontal centre
                        // minus defaultX. For example, a view 300px wide at x 100, type 1, with
                        // dpToPx(50) returning 150, gives 150 + 100 - 150 = 100.
                        anchor[0] = width / 2 + contentLocation[0] - defaultX;
                        break;
                    }
                    // Same steps as viewType 1, but with smaller offsets: 33dp for type 1, 17dp
                    // for types 5 and 2, and 0 for the rest.
                    case 6: {
                        int width;
                        if (anchor[0] == 0) {
                            if (type != typeMessage2) {
                                View v = view.findViewById(R.id.relative_content);
                                v.getLocationInWindow(contentLocation);
                                anchor[0] = contentLocation[0];
                                anchor[1] = contentLocation[1];
                                width = v.getWidth();
                            } else {
                                View v = view.findViewById(R.id.sendImg);
                                v.getLocationInWindow(contentLocation);
                                width = v.getWidth();
                                anchor[0] = contentLocation[0];
                                anchor[1] = contentLocation[1];
                            }
                        } else {
                            width = view.getWidth();
                            contentLocation[0] = anchor[0];
                        }
                        if (type == 1) {
                            defaultX = Misc.dpToPx(33);
                        } else if (type == typeMessage5 || type == typeMessage2) {
                            defaultX = Misc.dpToPx(17);
                        } else {
                            defaultX = Misc.dpToPx(0);
                        }
                        anchor[0] = width / 2 + contentLocation[0] - defaultX;
                        break;
                    }
                    case 2: {
                        // If the row has no relative_content, the press is ignored and no popup
                        // appears.
                        View v = view.findViewById(R.id.relative_content);
                        if (v != null) {
                            int width = v.getWidth();
                            v.getLocationInWindow(location);
                            if (viewType == 2) {
                                if (type == 1) {
                                    defaultX = Misc.dpToPx(50);
                                } else if (type == typeMessage5 || type == typeMessage2) {
                                    defaultX = Misc.dpToPx(33);
                                }
                                defaultX = Misc.dpToPx(50);
                                anchor[0] = location[0] + width / 2 - defaultX;
                            } else {
                                if (type == 1) {
                                    defaultX = Misc.dpToPx(33);
                                } else if (type == typeMessage5 || type == typeMessage2) {
                                    defaultX = Misc.dpToPx(17);
                                }
                                anchor[0] = location[0] + width / 2 - defaultX;
                            }
                            // The popup's vertical position is based on the top edge of the
                            // bubble.
                            anchor[1] = location[1];
                        } else {
                            return false;
                        }
                        break;
                    }
                    // Since viewType is 7 here, the else branch runs: type 1 uses 33dp, types 5
                    // and 2 use 17dp, and other types keep the 50dp fallback.
                    case 7: {
                        View v = view.findViewById(R.id.relative_content);
                        if (v != null) {
                            int width = v.getWidth();
                            v.getLocationInWindow(location);
                            if (viewType == 2) {
                                if (type == 1) {
                                    defaultX = Misc.dpToPx(50);
                                } else if (type == typeMessage5 || type == typeMessage2) {
                                    defaultX = Misc.dpToPx(33);
                                }
                                defaultX = Misc.dpToPx(50);
                                anchor[0] = location[0] + width / 2 - defaultX;
                            } else {
                                if (type == 1) {
                                    defaultX = Misc.dpToPx(33);
                                } else if (type == typeMessage5 || type == typeMessage2) {
                                    defaultX = Misc.dpToPx(17);
                                }
                                anchor[0] = location[0] + width / 2 - defaultX;
                            }
                            anchor[1] = location[1];
                        } else {
                            return false;
                        }
                        break;
                    }
                    default:
                        return false;
                }

                // show the menu just above the pressed message
                popup.showAtLocation(view, Gravity.NO_GRAVITY, anchor[0], anchor[1] - Misc.dpToPx(30));

                // The press is reported as not consumed even after the popup is shown, so the
                // list's default long-press handling still runs.
                return false;
            }
        });
    }

    /**
     * Stops the pull-to-refresh indicator. Nothing in this class calls it, because the pull
     * handlers only post events.
     */
    public void completeRefresh() {
        messageList.onRefreshComplete();
    }

    /**
     * Returns the dateline of the first message when isHeader is true and of the last message
     * otherwise. An empty list returns 0.
     */
    public long getEdgeDateline(boolean isHeader) {
        int count = messages.size();
        long edgeDateline;

        if (count == 0) {
            edgeDateline = count;
        } else {
            if (isHeader) {
                edgeDateline = messages.get(0).dateline;
            } else {
                edgeDateline = messages.get(count - 1).dateline;
            }
        }
        return edgeDateline;
    }

    /**
     * Slot 0 holds the first message's lastId and slot 1 the last message's. Both are the string
     * "0" when the list is empty, and both come from the same item when there is one message.
     */
    public String[] getMessageId() {
        int count = messages.size();
        String[] m = new String[2];
        if (count == 0) {
            m[0] = "0";
            m[1] = "0";
        } else {
            m[0] = messages.get(0).lastId;
            m[1] = messages.get(count - 1).lastId;
        }
        return m;
    }

    /**
     * Removes the item at the index stored by the last owned long press, then redraws. An index
     * outside the list throws IndexOutOfBoundsException.
     */
    public void deleteSelectedMessage() {
        messages.remove(selectedPosition);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Header pages go in at index 0, in the order given and ahead of the existing items; other
     * pages are appended. The lock keeps the insert and the adapter notification together against
     * other addMessages calls.
     */
    public void addMessages(List<BroadcastRoomModel> currentMessages, boolean isHeader) {
        synchronized (this) {
            if (isHeader) {
                messages.addAll(0, currentMessages);
            } else {
                messages.addAll(currentMessages);
            }
            messageAdapter.notifyDataSetChanged();
        }
    }

    public void setupPopupMenu() {
        LayoutInflater li = LayoutInflater.from(ApplicationManager.getContext());
        View popupView = li.inflate(R.layout.live_home_pop, null);

        // The popup has wrapped width and a fixed 40dp height. The non-null background drawable,
        // together with outside-touchable, lets a tap outside dismiss it.
        popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, Misc.dpToPx(40));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        replyMenuView = popupView.findViewById(R.id.replyMenu);
        View deleteMenuView = popupView.findViewById(R.id.deleteMenu);
        copyMenuView = popupView.findViewById(R.id.copyMenu);
        // Only the delete item's text view is kept, because the long-press handler relabels it for
        // each message owner.
        deleteMenuText = (TextView) deleteMenuView.findViewById(R.id.text2);

        replyMenuView.setOnClickListener(this);
        deleteMenuView.setOnClickListener(this);
        copyMenuView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every branch reads the message stored by the last long press, then dismisses the popup
        // after posting.
        switch (view.getId()) {
            case R.id.replyMenu:
                // A reply passes the message id and the author's nickname.
                ChatRoomEvent replyMessageModel = new ChatRoomEvent(selectedMessage.postMessageInfo.messageId, selectedMessage.postUserInfo.userNick, "replyMenu");
                EventBus.getDefault().post(replyMessageModel);
                popup.dismiss();
                break;
            case R.id.deleteMenu:
                // Non-owners post a report with the author's uid. Owners post a delete with the
                // message's broadcastId.
                if (!selectedIsOwner) {
                    ChatRoomEvent reportMessageModel = new ChatRoomEvent(selectedMessage.postMessageInfo.messageId, selectedMessage.postUserInfo.userUid, "reportMenu");
                    EventBus.getDefault().post(reportMessageModel);
                } else {
                    ChatRoomEvent reportMessageModel = new ChatRoomEvent(selectedMessage.postMessageInfo.messageId, selectedMessage.broadcastId, "deleteMenu");
                    EventBus.getDefault().post(reportMessageModel);
                }
                popup.dismiss();
                break;
            case R.id.copyMenu:
                LiveMessageInfo liveMessageInfo = selectedMessage.postMessageInfo;
                if (liveMessageInfo != null) {
                    // Type 4 copies content, and every other type copies messageContent. With no
                    // message info, nothing is posted but the popup still closes.
                    if (liveMessageInfo.messageType == 4) {
                        ChatRoomEvent copyMessageModel = new ChatRoomEvent(selectedMessage.postMessageInfo.content, selectedMessage.postUserInfo.userUid, "copyMenu");
                        EventBus.getDefault().post(copyMessageModel);
                    } else {
                        ChatRoomEvent copyMessageModel = new ChatRoomEvent(selectedMessage.postMessageInfo.messageContent, selectedMessage.postUserInfo.userUid, "copyMenu");
                        EventBus.getDefault().post(copyMessageModel);
                    }
                }
                popup.dismiss();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses an open popup, and the key is still passed to the superclass rather than
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
