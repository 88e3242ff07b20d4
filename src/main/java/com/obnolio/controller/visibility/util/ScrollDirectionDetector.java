/*
 * Reports changes in a list's scroll direction from the first visible position and the top of
 * child 0. When the first position is unchanged, a larger top means DOWN and a smaller top means
 * UP; otherwise the change of position decides it. The listener hears only actual changes of
 * direction. Both old values start at 0.
 */
package com.obnolio.controller.visibility.util;

import android.view.View;

/**
 * 由第一个可见项的位置和它的 top 判断列表的滚动方向：内容上移为 UP，下移为 DOWN
 */
public class ScrollDirectionDetector {

    public enum Direction {
        UP, DOWN
    }

    public interface DirectionListener {
        void onDirectionChanged(Direction direction);
    }

    private final DirectionListener listener;
    private int oldTop;
    private int oldFirstVisibleItem;
    private Direction oldDirection;

    public ScrollDirectionDetector(DirectionListener listener) {
        this.listener = listener;
    }

    public void detect(ItemPositionProvider itemsPositionGetter, int firstVisibleItem) {
        View view = itemsPositionGetter.getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        // An equal top with the same first item leaves the direction unchanged.
        if (firstVisibleItem == oldFirstVisibleItem) {
            if (top > oldTop) {
                changeDirection(Direction.DOWN);
            } else if (top < oldTop) {
                changeDirection(Direction.UP);
            }
        } else if (firstVisibleItem < oldFirstVisibleItem) {
            changeDirection(Direction.DOWN);
        } else {
            changeDirection(Direction.UP);
        }
        oldTop = top;
        oldFirstVisibleItem = firstVisibleItem;
    }

    private void changeDirection(Direction direction) {
        // Repeated detections in the same direction do not call the listener again.
        if (direction != oldDirection) {
            oldDirection = direction;
            listener.onDirectionChanged(direction);
        }
    }
}
