/*
 * A ListView that reports the full height of all its rows by measuring with a huge AT_MOST height.
 */
package com.lanlelia.nvchuang.community.used;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class EListView extends ListView {
	
	 public EListView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	 private int old_count = 0;

	private ViewGroup.LayoutParams params;
	// 高度按 AT_MOST 最大值测量，显示全部条目
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by two because MeasureSpec keeps the mode in the top two bits.
		int _heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, _heightMeasureSpec);
	}
}
