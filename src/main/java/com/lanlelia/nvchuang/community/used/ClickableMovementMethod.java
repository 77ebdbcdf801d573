/*
 * Link-tap handling for a TextView: a touch on a URLSpan highlights it on press and fires it on
 * release, while touches elsewhere clear the selection.
 */
package com.lanlelia.nvchuang.community.used;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends LinkMovementMethod {
	  private static ClickableMovementMethod sInstance;
	    /**
	     * Created on the first call and reused afterwards.
	     */
	    public static ClickableMovementMethod getSingleton() {
	        if (sInstance == null)
	            sInstance = new ClickableMovementMethod();
	        return sInstance;
	    }
	    @Override
	    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
	        int action = event.getAction();
	        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
	            int x = (int) event.getX();
	            int y = (int) event.getY();
	            // Turns view coordinates into layout coordinates by subtracting padding and adding
	            // scroll, so a tap at x 50 with left padding 10 and scroll 100 maps to 140.
	            x -= widget.getTotalPaddingLeft();
	            y -= widget.getTotalPaddingTop();
	            x += widget.getScrollX();
	            y += widget.getScrollY();
	            Layout layout = widget.getLayout();
	            int line = layout.getLineForVertical(y);
	            int off = layout.getOffsetForHorizontal(line,x);
	            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
	            if (link.length != 0) {
	                if (action == MotionEvent.ACTION_UP) {
	                    link[0].onClick(widget);
	                } else if (action == MotionEvent.ACTION_DOWN) {
	                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),buffer.getSpanEnd(link[0]));
	                }
	                // Returning true consumes press and release on a link so the view does nothing
	                // further with them.
	                return true;
	            } else {
	                Selection.removeSelection(buffer);
	            }
	        }
	        // Other actions, and taps off a link, return false without reaching the superclass.
	        return false;
	    }

}
