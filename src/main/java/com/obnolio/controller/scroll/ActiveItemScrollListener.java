/*
 * Picks one active item among the visible children of a scrolling list and reports it to an
 * ActiveItemListener. While scrolling, a scan starts at the last child and walks backward for UP,
 * or starts at the first child and walks forward for DOWN. The item reporting the highest
 * visibility percent wins, and the listener is called only when that view differs from the active
 * one. On settle, if the active item is 70 percent visible or less, its neighbour in the scroll
 * direction becomes active. activeRange keeps the active index and view between calls.
 */
package com.obnolio.controller.scroll;

import android.view.View;

import com.obnolio.controller.visibility.item.ItemState;
import com.obnolio.controller.visibility.item.VisibilityItem;
import com.obnolio.controller.visibility.util.ItemPositionProvider;
import com.obnolio.controller.visibility.util.ScrollDirectionDetector;

import java.util.List;

/**
 * 滚动事件监听，判定item是否显示
 */
public class ActiveItemScrollListener extends AbstractScrollListener {

    private static final String TAG = ActiveItemScrollListener.class.getSimpleName();
    /**
     * Starts as UP until the detector reports a change. It decides where scans start and which
     * neighbour is checked on settle.
     */
    private ScrollDirectionDetector.Direction direction = ScrollDirectionDetector.Direction.UP;
    /**
     * Index and view of the currently active item. Only markActive changes it, and scans compare
     * against its view by reference.
     */
    private final ItemState activeRange = new ItemState();
    private final ActiveItemListener<VisibilityItem> listener;
    /**
     * Indexed by adapter position; these same indexes are handed to the listener.
     */
    private final List<? extends VisibilityItem> items;

    public ActiveItemScrollListener(ActiveItemListener<VisibilityItem> listener, List<? extends VisibilityItem> items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    protected void onSettled(ItemPositionProvider layoutManager) {
        // Settling works from the current active item rather than from a fresh scan of the visible
        // children.
        handleSettled(layoutManager, activeRange);

    }

    /**
     * Finds the item after the active one: the next adapter position paired with the next child
     * view. range stays unset when there is no later item, the active view is no longer a child,
     * or no child follows it.
     */
    private void notifyNextItem(ItemPositionProvider layoutManager, ItemState visibleRange, ItemState range) {
        final int nextIndex = visibleRange.getIndex() + 1;
        if (nextIndex < items.size()) {
            final View currentView = visibleRange.getView();
            final int currentActiveViewIndex = layoutManager.indexOfChild(currentView);
            if (currentActiveViewIndex >= 0) {
                final int nextViewIndex = currentActiveViewIndex + 1;
                final View nextView = layoutManager.getChildAt(nextViewIndex);
                if (nextView != null) {
                    final VisibilityItem nextItem = items.get(nextIndex);
                    nextItem.getVisibilityPercents(nextView);
                    range.set(nextIndex, nextView);
                }
            }
        }
    }

    /**
     * Mirror of notifyNextItem for the item before. The child index must be above 0, so an active
     * view that is the first child yields no neighbour.
     */
    private void notifyPreviousItem(ItemPositionProvider layoutManager, ItemState visibleRange,
            ItemState range) {
        final int nextIndex = visibleRange.getIndex() - 1;
        if (nextIndex >= 0) {
            final View currentView = visibleRange.getView();
            final int currentActiveViewIndex = layoutManager.indexOfChild(currentView);
            if (currentActiveViewIndex > 0) {
                final int nextViewIndex = currentActiveViewIndex - 1;
                final View nextView = layoutManager.getChildAt(nextViewIndex);
                final VisibilityItem nextItem = items.get(nextIndex);
                nextItem.getVisibilityPercents(nextView);
                range.set(nextIndex, nextView);
            }
        }
    }

    @Override
    public void onScrolled(ItemPositionProvider layoutManager, int firstVisibleItem, int childCount) {
        handleScroll(layoutManager, firstVisibleItem, childCount);
    }

    private void handleScroll(ItemPositionProvider layoutManager, int firstVisibleItem, int childCount) {
        final ItemState range = createRange(layoutManager, firstVisibleItem, childCount);
        // The starting item's own visibility is the bar that any scanned item must beat strictly
        // to take over.
        final int minValidVisibility = range.getVisibilityPercents(items);

        switch (direction) {
        case UP:
            scanBackward(layoutManager, minValidVisibility, range);
            break;
        case DOWN:
            scanForward(layoutManager, minValidVisibility, range);
            break;
        default:
            throw new RuntimeException("not handled mScrollDirection "
                    + direction);
        }

        // The listener fires only when the scan ended on a different view than the active one.
        if (range.isVisibleItemChanged()) {
            markActive(range);
        }
    }

    private void scanForward(ItemPositionProvider layoutManager, int minValidVisibility,
            ItemState range) {
        // A null list makes lastPosition 0, so the loop body never runs.
        final int lastPosition = items == null ? 0 : items.size();
        final int itemCount = layoutManager.getChildCount();

        int currentViewIndex = layoutManager.getFirstVisiblePosition();
        int currentItemIndex = layoutManager.indexOfChild(range.getView());

        // currentViewIndex walks adapter positions and currentItemIndex walks child views; the
        // loop goes on while both are in range, and out-of-range lookups are caught and skipped.
        while (currentItemIndex < itemCount && currentViewIndex < lastPosition) {
            try {
                final VisibilityItem item = items.get(currentViewIndex);
                final View view = layoutManager.getChildAt(currentItemIndex);
                final int visibleAmount = item.getVisibilityPercents(view);
                // Strictly greater keeps the earlier position on ties. For example, with
                // visibilities 40, 90, 90 the bar starts at 40, the second item takes over at 90,
                // and the third does not beat it.
                if (visibleAmount > minValidVisibility) {
                    try {
                        range.set(currentViewIndex, view);
                    } catch (IndexOutOfBoundsException e) {
                        // 越界时不更新，继续比较下一个
                    }
                    minValidVisibility = visibleAmount;
                }
            } catch (IndexOutOfBoundsException e) {
                // 越界时跳过当前位置
            }

            currentItemIndex++;
            currentViewIndex++;
        }
        // Compares views by reference, so a different view object at the same position still
        // counts as a change.
        range.setVisibleItemChanged(activeRange.getView() != range.getView());
    }

    private void scanBackward(ItemPositionProvider layoutManager,
            final int minValidVisibility, ItemState range) {
        int currentViewIndex = layoutManager.getLastVisiblePosition();
        int currentItemIndex = layoutManager.indexOfChild(range.getView());
        // Local copy of the bar, raised each time a more visible item is found.
        int mmin = minValidVisibility;
        // Walks child views from the starting one down to child 0, while the adapter position
        // decreases alongside.
        while (currentItemIndex >= 0) {
            VisibilityItem item = items.get(currentViewIndex);
            View view = layoutManager.getChildAt(currentItemIndex);
            int visibleAmount = item.getVisibilityPercents(view);
            if (visibleAmount > mmin) {
                range.set(currentViewIndex, view);
                mmin = visibleAmount;
            }
            // Set on every pass, so the value left by the last pass decides whether handleScroll
            // notifies.
            range.setVisibleItemChanged(activeRange.getView() != range.getView());
            currentViewIndex--;
            currentItemIndex--;
        }

    }

    private ItemState createRange(ItemPositionProvider layoutManager, int firstVisibleItem,
            int childCount) {
        switch (direction) {
        case UP:
            // The last visible position is used as the index. The view is always the last child.
            int index = layoutManager.getLastVisiblePosition();
            return new ItemState()
                    .set(index, layoutManager.getChildAt(layoutManager.getChildCount() - 1));
        case DOWN:
            return new ItemState().set(firstVisibleItem, layoutManager.getChildAt(0));
        default:
            throw new RuntimeException("not handled mScrollDirection "
                    + direction);
        }
    }

    private void handleSettled(ItemPositionProvider layoutManager,
            ItemState range) {
        // Visibility percent of the currently active item.
        final int minVisibleValue = range.getVisibilityPercents(items);
        final ItemState neighbourRange = new ItemState();

        switch (direction) {
        case UP:
            notifyPreviousItem(layoutManager, range, neighbourRange);
            break;
        case DOWN:
            notifyNextItem(layoutManager, range, neighbourRange);
            break;
        }

        // For example, an active item at 65 percent with a neighbour found makes that neighbour
        // active. At 80 percent, nothing changes.
        if (isWithinThreshold(minVisibleValue) && neighbourRange.isAvailable()) {
            markActive(neighbourRange);
        }

    }

    private boolean isWithinThreshold(int minVisibleValue) {
        return minVisibleValue <= 70;
    }

    @Override
    public void onDirectionChanged(ScrollDirectionDetector.Direction direction) {
        this.direction = direction;
    }

    /**
     * activeRange is updated before the listener runs, so later scans compare against the new
     * item.
     */
    private void markActive(ItemState range) {
        final int id = range.getIndex();
        final View view = range.getView();
        activeRange.set(id, view);
        listener.onItemActive(items.get(id), view, id);
    }

    /**
     * Receives the chosen item, its view and its adapter position.
     */
    public interface ActiveItemListener<T extends VisibilityItem> {
        void onItemActive(T item, View view, int position);
    }
}
