/*
 * Base list adapter that keeps a page counter beside its items. appendPage adds a list of items
 * and advances the counter, and reset clears both. getView hands each row to getItemView, which
 * inflates the layout a subclass picks through getLayoutId when no recycled view is given. It then
 * lets the subclass fill the row through setViewData.
 */
package com.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.common.utils.LogUtil;

import java.util.List;

public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * Starts at 1 and rises by one per appendPage call, so after two appended lists it reads 3;
     * reset and the constructor put it back to 1.
     */
    private int page = 1;

    /**
     * Defaults to 10000 and only changes through setPageSize.
     */
    private int pageSize = 10000;

    public BaseArrayAdapter(Context context, List<T> dataList) {
        // The layout resource is 0 because getView is overridden, so the superclass never inflates
        // rows itself.
        super(context, 0, dataList);
        page = 1;
    }


    // ///////////////////////////////////////////////////////////////
    // interface
    // ///////////////////////////////////////////////////////////////

    public void appendPage(List<T> dataList) {
        super.addAll(dataList);
        page++;
    }

    public void addItem(T entity) {
        super.add(entity);
    }

    public void insertItem(int pos, T entity) {
        super.insert(entity, pos);
    }

    // ///////////////////////////////////////////////////////////////
    // Override super
    // ///////////////////////////////////////////////////////////////

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView);
    }

    protected View getItemView(int position, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), getLayoutId(position), null);
        }
        // A failure while binding is logged with the adapter's class name, and the view is still
        // returned, so one bad row does not break the list.
        try{
            setViewData(convertView, position);
        }catch (Exception e){
            LogUtil.e("adapter setViewData error " + this.getClass().getSimpleName(), e.toString());
        }
        return convertView;
    }

    // ///////////////////////////////////////////////////////////////
    // Methods
    // ///////////////////////////////////////////////////////////////

    protected abstract int getLayoutId(int position);

    protected abstract void setViewData(View convertView, int position);

    /**
     * Restores the counter to 1 and removes every item, so the next appendPage starts a fresh
     * first page.
     */
    public void reset() {
        page = 1;
        super.clear();
    }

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

}
