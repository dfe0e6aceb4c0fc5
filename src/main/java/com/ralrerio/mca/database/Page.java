/*
 * Groups one caller's calls while executeDataMissCall builds pages: page id, latest call time,
 * call count, caller name and call times. Values are set only by the constructor, and the time
 * list is kept as passed, not copied.
 */
package com.ralrerio.mca.database;

import java.util.ArrayList;

class Page {

    private long pageId;
    private long lastTime;
    private int callCount;
    private String name;
    private ArrayList<Long> listTime;

    public Page(long pageId, long lastTime, int callCount, String name, ArrayList<Long> list) {
        this.pageId = pageId;
        this.lastTime = lastTime;
        this.callCount = callCount;
        this.name = name;
        this.listTime = list;
    }

    public long getPageId() {
        return pageId;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getName() {
        return name;
    }

    public int getCallCount() {
        return callCount;
    }

    public ArrayList<Long> getListTime() {
        return listTime;
    }
}
