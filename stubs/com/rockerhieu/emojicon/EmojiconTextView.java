// Stand-in for Emojicon's EmojiconTextView (com.rockerhieu.emojicon): a TextView whose text may
// hold emoji. The library swaps emoji characters for its own bundled images; here the platform
// font draws them, so the text is shown as given. Only the members LinkTextview uses.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
