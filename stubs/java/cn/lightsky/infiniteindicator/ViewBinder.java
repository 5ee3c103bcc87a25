package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.view.View;

/**
 * Part of the InfiniteIndicator replacement (a banner library no registry serves): makes the view
 * of one banner page. convertView is a page view no longer shown, to reuse, or null.
 */
public interface ViewBinder {

    View bindView(Context context, int position, e page, View convertView);
}
