package com.ixtavex.downloadprovider.filemanager.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A set kept in its elements' natural order (for XLFile: SelectableItem.mSortBy) that can also be
 * read by index. An element comparing equal to one already held is not added again.
 */
public class SortedTreeSet<E extends Comparable<? super E>> extends AbstractCollection<E> {

    private final ArrayList<E> mItems = new ArrayList<E>();

    public SortedTreeSet() {
    }

    @Override
    public boolean add(E e) {
        // Binary search needs mItems sorted under the same order, so an element's compareTo result
        // must not change while it is held.
        int pos = Collections.binarySearch(mItems, e);
        if (pos >= 0) {
            return false;
        }
        // A negative result encodes the insertion point as -(point) - 1. For example, -3 inserts
        // at index 2.
        mItems.add(-pos - 1, e);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = false;
        for (E e : c) {
            changed |= add(e);
        }
        return changed;
    }

    /**
     * The element at index in sort order; null when index is out of range (the date-mode photo
     * list asks for rows by group index, past the end of this set).
     */
    public E get(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    @Override
    public void clear() {
        mItems.clear();
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Iterator<E> iterator() {
        return mItems.iterator();
    }
}
