/*
 * Carries a page request for a local list together with the items that answer it; queryDealLog
 * reads one query and fills a new one.
 */
package com.telvovex.sdk.payment.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page asked of a local list (pages start at 1), and the items it holds once answered.
 */
public class PageQuery<T> {
    private int page = 1;
    /**
     * pageSize starts at 0, so a query left without a size gets no items from queryDealLog.
     */
    private int pageSize;
    private List<T> items = new ArrayList<T>();

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<T> getItems() {
        return items;
    }
}
