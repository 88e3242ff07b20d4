package com.obnolio.async;

import android.annotation.SuppressLint;

/**
 * A minimal resizable-array double-ended queue whose capacity is always a power of two. It grows
 * as necessary and is not thread-safe; in the absence of external synchronization it does not
 * support concurrent access by multiple threads. Null elements are prohibited. Removing from an
 * empty deque returns {@code null}.
 */
@SuppressLint("Assert")
public class CircularDeque<E> {

    /**
     * Elements are allocated to 'tail' until 'tail' equals 'head'
     * When full, we will double the capacity.
     */
    private transient E[] elements;

    /**
     * The head element index.
     */
    private transient int head;

    /**
     * The tail element index.
     */
    private transient int tail;

    private void allocateElements(int numElements) {
        int initialCapacity = 8;
        /*
         * Find the best power of two to hold elements. Tests "<=" because arrays aren't kept
         * full.
         */
        if (numElements >= initialCapacity) {
            initialCapacity = numElements;
            initialCapacity |= (initialCapacity >>> 1);
            initialCapacity |= (initialCapacity >>> 2);
            initialCapacity |= (initialCapacity >>> 4);
            initialCapacity |= (initialCapacity >>> 8);
            initialCapacity |= (initialCapacity >>> 16);
            initialCapacity++;

            if (initialCapacity < 0) {   // Too many elements, must back off
                initialCapacity >>>= 1;
            }
        }
        elements = (E[]) new Object[initialCapacity];
    }

    private void doubleCapacity() {
        assert head == tail;
        int h = head;
        int length = elements.length;
        int tailPart = length - h;
        int newCapacity = length << 1;
        if (newCapacity < 0) {
            throw new IllegalStateException("Sorry, deque too big");
        }
        @SuppressWarnings("unchecked")
        Object[] newElements = new Object[newCapacity];
        System.arraycopy(elements, h, newElements, 0, tailPart);
        System.arraycopy(elements, 0, newElements, tailPart, h);
        elements = (E[]) newElements;
        head = 0;
        tail = length;
    }

    /**
     * Constructs an empty array dequeue with an initial capacity sufficient to hold 16 elements.
     */
    public CircularDeque() {
        elements = (E[]) new Object[16];
    }

    /**
     * Constructs an empty array dequeue with an initial capacity sufficient to hold the specified
     * number of elements.
     *
     * @param numElements lower bound on initial capacity of the deque
     */
    public CircularDeque(int numElements) {
        allocateElements(numElements);
    }

    /**
     * Inserts the specified element at the end of this dequeue.
     *
     * <p>This method is equivalent to {@link #add}.
     *
     * @param e the element to add
     * @throws NullPointerException if the specified element is null
     */
    public void addLast(E e) {
        if (e == null) {
            throw new NullPointerException("e == null");
        }
        elements[tail] = e;
        if ( (tail = (tail + 1) & (elements.length - 1)) == head) {
            doubleCapacity();
        }
    }

    /**
     * Inserts the specified element at the end of this dequeue.
     *
     * <p>This method is equivalent to {@link #addLast}.
     *
     * @param e the element to add
     * @return always {@code true}
     * @throws NullPointerException if the specified element is null
     */
    public boolean add(E e) {
        addLast(e);
        return true;
    }

    /**
     * Retrieves and removes the head of the queue represented by this deque.
     *
     * @return the head of the queue represented by this deque, or {@code null} if it is empty
     */
    public E removeFirst() {
        E result = null;
        int h = head;
        E x = elements[h];
        // Element is null if deque empty
        if (x != null) {
            elements[h] = null;     // Must null out slot
            head = (h + 1) & (elements.length - 1);
            result = x;
        }
        return result;
    }

    /**
     * Removes and returns the last element from this deque.
     *
     * @return the tail of this deque, or {@code null} if it is empty
     */
    public E removeLast() {
        E result = null;
        int length = elements.length;
        int index = (tail - 1) & (length - 1);
        E x = elements[index];
        // Element is null if deque empty
        if (x != null) {
            elements[index] = null; // Must null out slot
            tail = index;
            result = x;
        }
        return result;
    }

    /**
     * Returns the number of elements in this collection.
     *
     * @return the number of elements in this collection
     */
    public int size() {
        return (tail - head) & (elements.length - 1);
    }

}
