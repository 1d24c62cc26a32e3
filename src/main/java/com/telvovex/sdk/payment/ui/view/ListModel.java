/*
 * Holds a list page's state: the items loaded so far, the cached and ticked items, and the number
 * of the next page to ask for. ListPageFragment reads it to draw the list and to decide when to
 * ask for more.
 */
package com.telvovex.sdk.payment.ui.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a list page, loaded page by page (pages start at 1). Cached items are ones the page
 * was given before its first page came; they show after the loaded items until the first page
 * replaces them. Checked items are the ones the user ticked.
 */
public class ListModel<T> {
    private final List<T> items = new ArrayList<T>();
    private final List<T> cachedItems = new ArrayList<T>();
    private final List<T> checkedItems = new ArrayList<T>();
    private int page = 1;

    /**
     * Appends a loaded page; the next page is asked for after it.
     */
    public void addItems(List<T> pageItems) {
        items.addAll(pageItems);
        // Counts up even for an empty page; for example, after two pages, page is 3.
        page++;
    }

    /**
     * The page to ask for next.
     */
    public int getPage() {
        return page;
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getCachedItems() {
        return cachedItems;
    }

    public List<T> getCheckedItems() {
        return checkedItems;
    }

    /**
     * What the list shows: the loaded items, then the cached ones.
     */
    public List<T> getShownItems() {
        // Returns a new list on each call, so changing it leaves the model alone. For example,
        // items a and b with cached c give a, b, c.
        List<T> shown = new ArrayList<T>(items);
        shown.addAll(cachedItems);
        return shown;
    }
}
