/*
 * Holds a list's rows as four consecutive sections, headers, body, footers and extras, each in its
 * own list, and maps positions in the combined list onto them. Each section's offset is the total
 * size of the sections before it, and a global position i is local index i - offset(); with 2
 * headers and 5 body items, position 3 is bodyItems[1] and footers start at 7. As an Observable it
 * also sends RefreshAction objects to its observers through the notify methods.
 */
package com.obnolio.controller.pulltorecycer;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ItemStore<E> extends Observable {

    /**
     * Public section views; their offsets are computed from the list sizes at each call, so they
     * follow items as they are added or removed.
     */
    public StoreBase<Item2> headers = new HeaderStore();

    public StoreBase<E> body = new BodyStore();

    public StoreBase<Item2> footers = new FooterStore();

    public StoreBase<Item2> extras = new ExtraStore();

    private List<Item2> headerItems = new ArrayList<>();
    private List<E> bodyItems = new ArrayList<>();
    private List<Item2> footerItems = new ArrayList<>();
    private List<Item2> extraItems = new ArrayList<>();
    public int state = 0;

    /**
     * Inner class, so each section reads the enclosing store's lists; the final helpers take
     * global positions and pass local indexes to the abstract methods.
     */
    public abstract class StoreBase<T> {

        public abstract int size();

        abstract void insertItem(int i, T item);

        abstract T getItem(int i);

        abstract void removeItem(int i);

        abstract void setItem(int i, T item);

        abstract List<T> getItems();

        abstract void clearItems();

        abstract void replaceItem(int i, T item);

        public abstract int offset();

        public abstract void addItem(T item);

        public abstract void addItems(List<? extends T> items);

        /**
         * A valid position inserts before the item now there; an empty section accepts any
         * position at or after its offset and puts the item at index 0. Appending one past the end
         * of a non-empty section throws: with body offset 2 and 5 items, insertAt(7) gives 5, not
         * below 5.
         */
        final void insertAt(int i, T item) {
            if (isValidIndex(i)) {
                insertItem(i - offset(), item);
            } else if (canInsertAt(i)) {
                insertItem(0, item);
            } else {
                throw new IndexOutOfBoundsException("Insert error,  insert position");
            }
        }

        /**
         * Invalid positions throw NullPointerException rather than an index exception.
         */
        public final T getAt(int i) {
            if (!isValidIndex(i)) {
                throw new NullPointerException();
            } else {
                return getItem(i - offset());
            }
        }

        /**
         * -1 marks an empty section; otherwise this is the global position of its first item.
         */
        final int firstPosition() {
            return size() == 0 ? -1 : offset();
        }

        /**
         * With offset 2 and size 5 the valid positions are 2 to 6; an empty section has none.
         */
        public final boolean isValidIndex(int i) {
            return i >= 0 && size() > 0 && (i - offset()) < size() && (i - offset()) >= 0;
        }

        final boolean canInsertAt(int i) {
            return (i - offset()) >= 0 && size() == 0;
        }

        final void setAt(int i, T item) {
            if (isValidIndex(i)) {
                setItem(i - offset(), item);
            } else {
                throw new IndexOutOfBoundsException("Set error, check your set position");
            }
        }

        /**
         * On an empty section any position is ignored silently; otherwise the position must be
         * valid.
         */
        final void removeAt(int i) {
            if (size() == 0) {
                return;
            } else if (isValidIndex(i)) {
                removeItem(i - offset());
            } else {
                throw new IndexOutOfBoundsException("Remove error, check your remove position");
            }
        }

        /**
         * Passes i to replaceItem unchanged, so here i is an index within the section; the header,
         * footer and extra stores implement replaceItem as a no-op.
         */
        void updateAt(int i, T item) {
            if (size() == 0) {
                throw new IndexOutOfBoundsException("Remove error, check your remove position");
            } else {
                replaceItem(i, item);
            }
        }
    }

    private class BodyStore extends ItemStore<E>.StoreBase<E> {
        @Override
        public int size() {
            return bodyItems.size();
        }

        @Override
        void clearItems() {
            bodyItems.clear();
        }

        @Override
        void replaceItem(int i, E item) {
            bodyItems.set(i, item);
        }

        @Override
        public void addItem(E item) {
            bodyItems.add(item);
        }

        @Override
        public void addItems(List<? extends E> items) {
            bodyItems.addAll(items);
        }

        @Override
        List<E> getItems() {
            // Returns the live list, so changes made through it change the store.
            return bodyItems;
        }

        @Override
        public int offset() {
            // Body positions start right after the headers.
            return headers.size();
        }


        @Override
        void insertItem(int i, E item) {
            bodyItems.add(i, item);
        }

        @Override
        E getItem(int i) {
            return bodyItems.get(i);
        }

        @Override
        void setItem(int i, E item) {
            bodyItems.set(i, item);
        }

        @Override
        void removeItem(int i) {
            bodyItems.remove(i);
        }
    }

    private class HeaderStore extends ItemStore<E>.StoreBase<Item2> {

        @Override
        Item2 getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public int size() {
            return headerItems.size();
        }

        @Override
        void clearItems() {
            headerItems.clear();
        }

        @Override
        void replaceItem(int i, Item2 item) {

        }

        @Override
        List<Item2> getItems() {
            return headerItems;
        }

        @Override
        public void addItem(Item2 item) {
            headerItems.add(item);
        }

        @Override
        public void addItems(List<? extends Item2> items) {
            headerItems.addAll(items);
        }

        @Override
        public int offset() {
            // Headers come first, so their positions are their indexes.
            return 0;
        }

        @Override
        void insertItem(int i, Item2 item) {
            headerItems.add(i, item);
        }

        Item2 getItemAt(int i) {
            return headerItems.get(i);
        }

        @Override
        void setItem(int i, Item2 item) {
            headerItems.set(i, item);
        }

        @Override
        void removeItem(int i) {
            headerItems.remove(i);
        }

    }

    private class FooterStore extends ItemStore<E>.StoreBase<Item2> {
        @Override
        Item2 getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public int size() {
            return footerItems.size();
        }

        @Override
        void clearItems() {
            footerItems.clear();
        }

        @Override
        void replaceItem(int i, Item2 item) {

        }

        @Override
        List<Item2> getItems() {
            return ItemStore.this.footerItems;
        }

        @Override
        public void addItem(Item2 item) {
            ItemStore.this.footerItems.add(item);
        }

        @Override
        public void addItems(List<? extends Item2> items) {
            ItemStore.this.footerItems.addAll(items);
        }

        @Override
        public int offset() {
            // Footers follow headers and body.
            return headers.size() + body.size();
        }

        @Override
        void insertItem(int i, Item2 item) {
            footerItems.add(i, item);
        }

        Item2 getItemAt(int i) {
            return footerItems.get(i);
        }

        @Override
        void setItem(int i, Item2 item) {
            footerItems.set(i, item);
        }

        @Override
        void removeItem(int i) {
            footerItems.remove(i);
        }
    }

    private class ExtraStore extends ItemStore<E>.StoreBase<Item2> {
        @Override
        Item2 getItem(int i) {
            return getItemAt(i);
        }


        @Override
        public int size() {
            return extraItems.size();
        }

        @Override
        void clearItems() {
            extraItems.clear();
        }

        @Override
        void replaceItem(int i, Item2 item) {

        }

        @Override
        List<Item2> getItems() {
            return extraItems;
        }

        @Override
        public void addItem(Item2 item) {
            extraItems.add(item);
        }

        @Override
        public void addItems(List<? extends Item2> items) {
            extraItems.addAll(items);
        }

        @Override
        public int offset() {
            // Extras come last, after headers, body and footers.
            return headers.size() + body.size() + footers.size();
        }

        @Override
        void insertItem(int i, Item2 item) {
            extraItems.add(i, item);
        }

        Item2 getItemAt(int i) {
            return extraItems.get(i);
        }

        @Override
        void setItem(int i, Item2 item) {
            extraItems.set(i, item);
        }

        @Override
        void removeItem(int i) {
            extraItems.remove(i);
        }
    }

    public int count() {
        return headerItems.size() + bodyItems.size() + footerItems.size() + extraItems.size();
    }

    public void notifyDone() {
        // setChanged is required, since Observable.notifyObservers does nothing unless the changed
        // flag is set; it is reset after notifying.
        setChanged();
        notifyObservers(new RefreshAction.DoneAction());
    }

    /**
     * Sends FailAction, whose apply calls onEmptyMore on the view.
     */
    public void notifyEmptyMore() {
        setChanged();
        notifyObservers(new RefreshAction.FailAction());
    }

    public void notifyLoad() {
        setChanged();
        notifyObservers(new RefreshAction.LoadAction());
    }

    /**
     * Sends ScrollAction, whose apply calls onNoMore on the view.
     */
    public void notifyNoMore() {
        setChanged();
        notifyObservers(new RefreshAction.ScrollAction());
    }

    public void notifyEmpty() {
        setChanged();
        notifyObservers(new RefreshAction.EmptyAction());
    }

    public void notifyReload() {
        setChanged();
        notifyObservers(new RefreshAction.ReloadAction());
    }
}
