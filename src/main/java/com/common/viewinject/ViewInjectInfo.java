/*
 * Equality and hash combine value and parentId, so the same id under two parents gives two
 * separate keys. value is compared with equals, so equal Integer ids match.
 */
package com.common.viewinject;

/**
 * A view id and its parent id (0 for none), used as a key.
 */
public class ViewInjectInfo {
    public Object value;
    public int parentId;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ViewInjectInfo)) {
            return false;
        }
        ViewInjectInfo info = (ViewInjectInfo) o;
        return parentId == info.parentId && (value == null ? info.value == null : value.equals(info.value));
    }

    @Override
    public int hashCode() {
        return 31 * (value == null ? 0 : value.hashCode()) + parentId;
    }
}
