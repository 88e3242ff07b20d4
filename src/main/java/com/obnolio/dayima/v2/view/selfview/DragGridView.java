/*
 * Lets the user long-press a grid item and drag a floating snapshot of it to a new slot; the items
 * in between slide over before the ChannelEditAdapter reorders its data. Each ACTION_DOWN seen in
 * onInterceptTouchEvent records the press point and installs a long-click handler that starts the
 * drag. That handler hides the item, captures it as a bitmap and shows the bitmap in its own
 * window. While dragView is set, onTouchEvent moves that window with the finger and calls
 * reorderItems, whose slide animations commit the move to the adapter when the target item's
 * animation ends; release or cancel removes the window. Positions 0 and 1 can be neither dragged
 * nor dropped onto.
 */
package com.obnolio.dayima.v2.view.selfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.adapter.ChannelEditAdapter;
import com.obnolio.libcore.util.MiscUtils;

/**
 * 可拖动调整顺序的网格控件
 */
public class DragGridView extends GridView {
	
	private View dragView = null;	// 拖动时显示的浮动视图
	private ViewGroup dragItem = null;
	private WindowManager windowManager = null;
	/**
	 * Window layout for dragView in screen coordinates, rebuilt in showDragView and moved in
	 * updateDragView.
	 */
	private WindowManager.LayoutParams dragParams = null;
	private Vibrator vibrator;
	/**
	 * Adapter position of the dragged item. reorderItems resets it to startPosition before each
	 * move.
	 */
	public int dragPosition;
	private int columnCount = 4;	// 列数
	public int pressY;				// 按下时点的Y
	int dragOffsetY;
	public int pressX;				// 按下时点的x
	int dragOffsetX;
	public int downY;
	public int downX;
	/**
	 * The adapter slot where the dragged item's data currently sits.
	 */
	private int startPosition;
	/**
	 * The slot under the finger that the item is moving to. startDrag also sets it from the
	 * release point.
	 */
	private int targetPosition;
	/**
	 * Distance from the item's top-left corner to the press point, so the floating copy keeps the
	 * same grip under the finger.
	 */
	private int itemOffsetX;
	private int itemOffsetY;
	private int itemHeight;	// gridview中的item高
	private int itemWidth;	// gridview中的item宽
	private int itemCount;
	private int rowCount;
	private int remainderCount;
	/**
	 * True from the start of a slide animation until the target item's animation ends. While it is
	 * true, moves do not start another reorder.
	 */
	private boolean animating = false;
	private int animIndex;
	/**
	 * The floating copy is drawn 1.2 times the item's size.
	 */
	private double scaleFactor = 1.2d;
	/**
	 * Gap used in slide distances. initView passes shiftX, but not shiftY, through
	 * MiscUtils.dpToPx.
	 */
	private int shiftX =15;
	private int shiftY = 15;
	/**
	 * String form of the animation on the target item. onAnimationEnd uses it to pick the one
	 * animation that commits the move.
	 */
	private String lastAnimTag;
	
	public DragGridView(Context context) {
		super(context);
		initView(context);
	}
	
	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void initView(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		shiftX = MiscUtils.dpToPx((float) shiftX);
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			pressX = (int) ev.getX();
			pressY = (int) ev.getY();
			// Re-registers the long-click handler on every press, so the handler reads this
			// gesture's down event.
			setOnItemClickListener(ev);
        }
		return super.onInterceptTouchEvent(ev);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No drag is in progress, so plain GridView handling applies.
		if(dragView == null || dragPosition == AdapterView.INVALID_POSITION){
			return super.onTouchEvent(event);
		}
		super.onTouchEvent(event);
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			pressX = (int) event.getX();
			downY = (int) event.getY();
			pressY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel ends the drag: the floating window goes away, the adapter
			// refreshes, and parents may intercept touches again.
			removeDragView();
			startDrag(x, y);
			requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			updateDragView(x, y, (int)event.getRawX(), (int)event.getRawY());
			// Only one reorder runs at a time. Moves during an animation just move the floating
			// copy.
			if (!animating) {
				reorderItems(x, y);
			}
			 int pos = pointToPosition(x, y);
			 if(pos != INVALID_POSITION){
				 
			 }
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void updateDragView(int x, int y, int rawX, int rawY) {
		if(dragView != null){
			dragParams.alpha = 0.6f;
			// Raw screen coordinates minus the grip offset keep the finger the same distance from
			// the copy's top-left corner as it was from the item's.
			dragParams.x = rawX - itemOffsetX;
			dragParams.y = rawY - itemOffsetY;
			windowManager.updateViewLayout(dragView, dragParams);
		}
	}
	
	private void startDrag(int x, int y) {
		// Records the slot under the release point and refreshes the adapter with its skip-select
		// flag on.
		targetPosition = pointToPosition(x, y);
		ChannelEditAdapter adapter = (ChannelEditAdapter)getAdapter();
		adapter.setSkipSelect(true);
		adapter.notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(final MotionEvent downEvent) {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final int x = (int) downEvent.getX();
				final int y = (int) downEvent.getY();
				startPosition = position;
				dragPosition = position;
				// Positions 0 and 1 are fixed. A long press there returns false and leaves the
				// long click unconsumed.
				if (startPosition > 1) {
					ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
					TextView textView = (TextView) itemView.findViewById(R.id.text_item);
					textView.setSelected(true);
					textView.setEnabled(false);
					itemHeight = itemView.getHeight();
					itemWidth = itemView.getWidth();
					itemCount = getCount();
					// Rows round up. Example: 10 items in 4 columns give 2 full rows plus 2 left
					// over, so 3 rows.
					rowCount = itemCount / columnCount;
					remainderCount = (itemCount % columnCount);
					if (remainderCount != 0) {
						rowCount += 1;
					}
					
					if (dragPosition != AdapterView.INVALID_POSITION) {
						// pressX and pressY are grid coordinates, like the item's left and top.
						// Example: a press at x 70 on an item whose left is 50 gives an offset of
						// 20.
						itemOffsetX = pressX - itemView.getLeft();
						itemOffsetY = pressY - itemView.getTop();
						dragOffsetX = (int) (downEvent.getRawX() - x);
						dragOffsetY = (int) (downEvent.getRawY() - y);
						dragItem = itemView;
						
						// Dropping the old cache first makes the snapshot show the item as it is
						// now, with its text already selected and disabled.
						itemView.destroyDrawingCache();
						itemView.setDrawingCacheEnabled(true);
						Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
						// 震动
						vibrator.vibrate(50);
						showDragView(bm, (int) downEvent.getRawX(), (int) downEvent.getRawY());
						endDrag();
						// The real item stays hidden while the floating copy follows the finger.
						itemView.setVisibility(View.INVISIBLE);
						animating = false;
						// Stops parents such as a scroll view from taking over the moves that
						// drive the drag.
						requestDisallowInterceptTouchEvent(true);
						return true;
					}
					return false;
				}
				return false;
			}
		});
	}

	public void showDragView(Bitmap bitmap, int x, int y) {
		removeDragView();
		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.x = x - itemOffsetX;
        dragParams.y = y - itemOffsetY;
		// Example: a 100 by 80 bitmap gives a 120 by 96 window.
		dragParams.width = (int)(scaleFactor * bitmap.getWidth());
		dragParams.height = (int)(scaleFactor * bitmap.getHeight());
		// Not focusable and not touchable, so touches keep reaching the grid beneath the floating
		// window.
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.windowAnimations = 0;
		ImageView dragImgeView = new ImageView(getContext());
		dragImgeView.setImageBitmap(bitmap);
		windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(dragImgeView, dragParams);
		dragView = dragImgeView;
	}
	
	private void removeDragView() {
		if(dragView != null){
			windowManager.removeView(dragView);
			dragView = null;
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can hold, lets the
		// grid measure as tall as all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
	
	private void endDrag() {
		ChannelEditAdapter adapter = (ChannelEditAdapter)getAdapter();
		adapter.setSkipSelect(false);
	}
	
    /**
     * Moves the view from its own place by fromX times its width and fromY times its height over
     * 300 ms, and fill-after holds it there. The two parameters are end offsets.
     */
    public Animation createMoveAnimation(float fromX, float fromY ){
        TranslateAnimation anim = new TranslateAnimation(
        		TranslateAnimation.RELATIVE_TO_SELF, 0,
        		TranslateAnimation.RELATIVE_TO_SELF, fromX,
        		TranslateAnimation.RELATIVE_TO_SELF, 0,
        		TranslateAnimation.RELATIVE_TO_SELF, fromY );

        anim.setFillAfter(true);
        anim.setDuration(300);
        
        return anim;
    }
    
	public void reorderItems(int x, int y) {
		int tempPosition = pointToPosition(x, y);
		// Ignores the fixed positions 0 and 1, gaps between items, and the slot the item already
		// occupies.
		if (tempPosition > 1 &&
				tempPosition != AdapterView.INVALID_POSITION &&
				tempPosition != dragPosition) {
			targetPosition = tempPosition;
			// Each step measures from the data's current slot, so diff is the target minus
			// startPosition.
			if (dragPosition != startPosition) {
				dragPosition = startPosition;
			}
			int diff = 0;
			if (!(dragPosition != startPosition && dragPosition == targetPosition)) {
				diff = targetPosition - dragPosition;
			}
			if (diff == 0) {
				return;
			}
			int absDiff = Math.abs(diff);
			// Hides the dragged slot again. getChildAt is given adapter positions here, which
			// match child indexes only while the first visible position is 0.
			if (targetPosition != dragPosition) {
				((ViewGroup)getChildAt(dragPosition)).setVisibility(View.INVISIBLE);
				// The slide distance, as a fraction of item size, is one item plus the gap.
				// Example: a 30 px gap and a 150 px width give 30 / 150 + 1 = 1.2.
				float moveX = shiftX / (float)itemWidth + 1;
				float moveY = shiftY / (float)itemHeight + 1;
				Log.d("x_vlaue", "x_vlaue = " + moveX);
				for (int i = 0; i < absDiff; i++) {
					float moveFromX = 0;
					float moveFromY = 0;
					// Dragging forward makes each item after the start, up to the target, shift
					// back one slot. Example with 4 columns, dragging 2 to 5: item 3 shares row 0
					// and moves left; item 4 starts row 1, so it moves up and three columns right
					// into slot 3; item 5 moves left into slot 4.
					if (diff > 0) {
						// 右移
						animIndex = dragPosition + i + 1;
						if (dragPosition / columnCount == animIndex / columnCount) {
							// 左移一步
							moveFromX = -moveX;
						} else {
							// An item in the first column of a later row wraps to the last column
							// of the row above.
							if (animIndex % 4 == 0) {
								// 上移一步,右移三步
								moveFromY = -moveY;
								moveFromX = 3 * moveX;
							} else {
								// 左移一步
								moveFromX = -moveX;
							}
						}
					} else {
						// 左移
						animIndex = dragPosition - i - 1;
						// Dragging backward makes each item from the target up to just before the
						// start shift forward one slot. Example, dragging 5 to 2: item 4 shares
						// row 1 and moves right; item 3 ends row 0, so it moves down and three
						// columns left into slot 4; item 2 moves right into slot 3.
						if (dragPosition / columnCount == animIndex / columnCount) {
							// 右移一步
							moveFromX = moveX;
						} else {
							if ((animIndex + 1) % 4 == 0) {
								// 下移一步,左移三步
								moveFromY = moveY;
								moveFromX = -3 * moveX;
							} else {
								// 右移一步
								moveFromX = moveX;
							}
						}
					}
					
					ViewGroup animItem = (ViewGroup)getChildAt(animIndex);
					Animation anim = createMoveAnimation(moveFromX, moveFromY);
					animItem.startAnimation(anim);
					// Only the target item's animation is tagged.
					if (animIndex == targetPosition) {
						lastAnimTag = anim.toString();
					}
					anim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							animating = true;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// Commits the move once. The adapter moves the data from startPosition
							// to targetPosition, and both positions follow, so the next reorder
							// measures from the new slot.
							if (animation.toString().equalsIgnoreCase(lastAnimTag)) {
								((ChannelEditAdapter)getAdapter()).moveChannel(startPosition, targetPosition);
								startPosition = targetPosition;
								dragPosition = targetPosition;
								animating = false;
							}
						}
					});
				}
			}
		}
	}
	
}
