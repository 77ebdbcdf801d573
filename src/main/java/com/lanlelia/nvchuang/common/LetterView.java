/*
 * A vertical letter index bar: setLetters picks a text size and row height from the letter count
 * and the screen density, onDraw stacks the letters in rows centred in the view, and onTouchEvent
 * maps the finger's Y back to a row with the same geometry. The touched row is highlighted and
 * passed to the listener. density and SIZE_TEXT are static, so every instance shares the last
 * values written.
 */
package com.lanlelia.nvchuang.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引器
 */
public class LetterView extends View {

	/**
	 * Filled in init from the display metrics; setLetters compares it exactly against 2.0, 3.0 and
	 * 4.0.
	 */
	public static  float density;
	public static final int COLOR_TEXT_NORMAL =0XFF888888;
	public static final int COLOR_TEXT_SELECTED=0XFF007AFF;
	public static final int COLOR_NO_BG = 0x00000000;
	public static final int COLOR_BG = 0XAA876881;
	public static  int SIZE_TEXT = 25;
	/**
	 * singleHight is the row pitch in pixels, set only by setLetters; width and height are cached
	 * by onDraw.
	 */
	private int height, width,singleHight;
	private Paint paint;
	private String letters = "";
	private int currentSelectedIndex = -1;
	private OnLetterChangeListener letterChangeListener;
    private int devHeight;
    /**
     * Count of rows used for vertical centring; it is separate from letters.length(), which
     * decides how many rows are drawn.
     */
    private int lettersSize;
    private Context context;

	public LetterView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
    
	/**
	 * Runs from the constructor, so paint and density exist before setLetters is called.
	 */
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
    	devHeight=dm.heightPixels;
    	density = dm.density;
    	
		setBackgroundColor(COLOR_NO_BG);
	}
	public void clearLetters(){
	    letters = "";
	    lettersSize = 0;
	    invalidate();
	}
	// 根据字母总数和屏幕密度设置字体大小与行高
	public void setLetters(String letters,int size) {
		this.letters = letters;
		this.lettersSize=size;
		
		lettersSize = size;
		// The count bands are under 10, 21 to 24, 25 and up, and 10 to 20 (the final else).
		if (size < 10) {
			if (2.0 == density) {
				SIZE_TEXT = 30;
				singleHight=SIZE_TEXT*3/2;
			} else if (3.0 == density) {
				SIZE_TEXT = 36;
				singleHight=SIZE_TEXT*3/2;
			} else if (4.0 == density) {
				SIZE_TEXT = 41;
				singleHight=SIZE_TEXT*3/2;
			} else {
				SIZE_TEXT = 30;
				singleHight=SIZE_TEXT*3/2;
			}
		}else if (size > 20 && size < 25) {
			if (2.0 == density) {
				SIZE_TEXT = 25;
				singleHight=SIZE_TEXT*7/6;
			} else if (3.0 == density) {
				SIZE_TEXT = 30;
				singleHight=SIZE_TEXT*3/2;
			} else if (4.0 == density) {
				SIZE_TEXT = 34;
				singleHight=SIZE_TEXT*3/2;
			} else {
				SIZE_TEXT = 30;
				singleHight=SIZE_TEXT*3/2;
			}

		} else if (size >= 25) {
			if (2.0 == density) {
				SIZE_TEXT = 24;
				// Integer arithmetic truncates; for example 24*10/9 gives 26, not 26.67.
				singleHight=SIZE_TEXT*10/9;
			} else if (3.0 == density) {
				SIZE_TEXT = 28;
				// Example: 26 letters at density 3.0 give size 28 and row height 28*5/4 = 35.
				singleHight=SIZE_TEXT*5/4;
			} else if (4.0 == density) {
				SIZE_TEXT = 34;
				singleHight=SIZE_TEXT*3/2;
			} else {
				SIZE_TEXT = 30;
				singleHight=SIZE_TEXT*3/2;
			}
		} else {
			if (2.0 == density) {
				SIZE_TEXT = 29;
				singleHight=SIZE_TEXT*4/3;
			} else if (3.0 == density) {
				SIZE_TEXT = 35;
				singleHight=SIZE_TEXT*3/2;
			} else if (4.0 == density) {
				SIZE_TEXT = 40;
				singleHight=SIZE_TEXT*3/2;
			} else {
				SIZE_TEXT = 30;
				singleHight=SIZE_TEXT*3/2;
			}
		}
		paint.setTextSize(SIZE_TEXT);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Keeps the first nonzero view size; later size changes are not read again while both
		// values are nonzero.
		if (width == 0 || height == 0) {
			width = getWidth();
			height = getHeight();
		}
		for (int i = 0; i < letters.length(); i++) {
			paint.setColor(i == currentSelectedIndex ? COLOR_TEXT_SELECTED : COLOR_TEXT_NORMAL);
			// Centres each glyph horizontally by its measured width.
			float xPos = (width - paint.measureText("" + letters.charAt(i))) / 2;
			
			// yPos is a text baseline. Example: height 1000, 26 rows of 35 give (1000-910)/2 = 45,
			// plus 45 gives 90, so letter 0 sits at 125.
			float yPos=(height-singleHight*lettersSize)/2+45+singleHight*(1+i);
			canvas.drawText("" + letters.charAt(i), xPos, yPos, paint);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same centring and 45 px shift as onDraw. singleHight is zero until
		// setLetters runs.
		currentSelectedIndex = (int) ((event.getY()-(height-singleHight*lettersSize)/2-45) / singleHight);
		
		// Clamping keeps a drag above or below the bar on the first or last letter.
		if (currentSelectedIndex<0) {
			currentSelectedIndex=0;
		}if (currentSelectedIndex>letters.length()-1) {
			currentSelectedIndex=letters.length()-1;
		}
		
		// Fires on every event (down, move and up), so the listener may get the same index many
		// times.
		if (letterChangeListener != null) {
			letterChangeListener.onLetterChanged(currentSelectedIndex);
		}
		invalidate();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;

		case MotionEvent.ACTION_UP:

			break;
		}
		// Returning true consumes the gesture, so move and up events keep arriving here.
		return true;
	}

	public void setOnLetterChangeListener(
			OnLetterChangeListener letterChangeListener) {
		this.letterChangeListener = letterChangeListener;
	}

	/**
	 * Only highlights; it does not call the listener.
	 */
	public void setSelectedIndex(int currentSelectedIndex) {
		this.currentSelectedIndex = currentSelectedIndex;
		this.invalidate();
	}

	public interface OnLetterChangeListener {

		void onLetterChanged(int index);

	}

}
