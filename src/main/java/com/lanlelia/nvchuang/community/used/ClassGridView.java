/*
 * GridView that measures itself tall enough for every row instead of scrolling internally.
 */
package com.lanlelia.nvchuang.community.used;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 继承GridView，使其高度随内容变化，位于ScrollView中时不必使用固定高度。
 */
public class ClassGridView extends GridView {
    public ClassGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a MeasureSpec,
        // and AT_MOST lets the grid take the height its content needs.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
