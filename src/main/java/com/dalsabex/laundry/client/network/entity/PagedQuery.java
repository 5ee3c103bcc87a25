/*
 * Search state holding a keyword and the page to ask for. Both fields have setters. pageNumber
 * starts at 1, not 0, and keyword starts null.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 关键字和页码
 */
public class PagedQuery {
    private String keyword;
    /**
     * The first page is 1; a new search has to set this back to 1 itself, since setKeyword leaves
     * it alone.
     */
    private int pageNumber = 1;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
