/*
 * A ListView that accepts the pull-to-load and pull-to-refresh switches but ignores both, so it
 * scrolls like a plain list.
 */
package com.zenrorel.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class XListView extends ListView {
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setPullLoadEnable(boolean enable) { }
	public void setPullRefreshEnable(boolean enable) { }
}
