// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served for the support library): SectionEntity as this app uses it.
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
    public String header;
    public T t;

    /**
     * Unlike the library, there is no constructor that takes t.
     */
    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }
}
