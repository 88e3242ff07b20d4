/*
 * Keeps each section's rows in a list of its own and computes where a section starts from the
 * sizes of the sections before it, in the fixed order header, data, footer, extra, so adding to
 * one section shifts every later one with no bookkeeping. Section methods that take a position
 * take an adapter position and convert it with that start. Every notify method marks the
 * Observable changed and passes a new Bridge to its observers.
 */
package com.obnolio.controller.pulltorecycer;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Rows of a MultiRecycleAdapter in four consecutive sections (header, data, footer, extra). Its
 * notify methods hand a Bridge to the observing PullToRefreshRecycleView.
 */
public class DataSetObservable<T> extends Observable {

    public final Section<Object> header = new Section<>();
    public final Section<T> data = new Section<>();
    public final Section<Object> footer = new Section<>();
    public final Section<Object> extra = new Section<>();

    public class Section<E> {
        private final List<E> items = new ArrayList<>();

        /**
         * Adapter position of this section's first row.
         */
        public int positionImpl() {
            // Example: with 2 header rows and 5 data rows, footer.positionImpl() is 7, so
            // footer.get(8) reads the footer's second row.
            int p = 0;
            for (Section<?> s : sections()) {
                if (s == this) {
                    break;
                }
                p += s.size();
            }
            return p;
        }

        public boolean is(int position) {
            // A negative result, or one at or past this section's size, means the position belongs
            // to another section.
            int i = position - positionImpl();
            return i >= 0 && i < items.size();
        }

        /**
         * The row at an adapter position.
         */
        public E get(int position) {
            return items.get(position - positionImpl());
        }

        public int size() {
            return items.size();
        }

        public List<E> getAll() {
            return items;
        }

        public void add(E item) {
            items.add(item);
        }

        /**
         * A null list makes ArrayList.addAll throw NullPointerException.
         */
        public void addAll(List<? extends E> list) {
            items.addAll(list);
        }

        /**
         * Takes an adapter position like get, not an index within this section.
         */
        public void remove(int position) {
            items.remove(position - positionImpl());
        }

        public void clear() {
            items.clear();
        }
    }

    private Section<?>[] sections() {
        return new Section[]{header, data, footer, extra};
    }

    public int totalSize() {
        return header.size() + data.size() + footer.size() + extra.size();
    }

    private void notify(Bridge bridge) {
        // Without setChanged, Observable.notifyObservers sends nothing.
        setChanged();
        notifyObservers(bridge);
    }

    public void notifyContent() {
        notify(new Bridge.Content());
    }

    public void notifyEmpty() {
        notify(new Bridge.Empty());
    }

    public void notifyError() {
        notify(new Bridge.Error());
    }

    public void notifyLoading() {
        notify(new Bridge.Loading());
    }

    public void notifyEmptyMore() {
        notify(new Bridge.EmptyMore());
    }

    public void notifyNoMore() {
        notify(new Bridge.NoMore());
    }

    public void notifyLoadMoreFailed() {
        notify(new Bridge.LoadMoreFailed());
    }

    public void notifyResumeLoadMore() {
        notify(new Bridge.ResumeLoadMore());
    }
}
