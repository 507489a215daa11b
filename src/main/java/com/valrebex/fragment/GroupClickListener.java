/*
 * Decides whether tapping a history group may expand it: returning true for a group with no
 * records marks the click handled, so the list does not expand it.
 */
package com.valrebex.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ExpandableListView;

/**
*@Desc 记录组的点击事件
*/
final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
	
	final HistoryFragment fragment;
    
    GroupClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 若没有孩子，则不展开
     */
	@SuppressLint("NewApi")
	@Override
	public final boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return fragment.records.get(groupPosition).isEmpty(); //为空，不能点击;否则，可点击
	}

}
