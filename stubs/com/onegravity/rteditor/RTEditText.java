// Stand-in for Android-RTEditor (com.onegravity.rteditor): an EditText that takes and gives HTML
// through android.text.Html. In rich-text mode each img of the HTML becomes a MediaSpan whose
// medium is the img's src; otherwise the content is plain text.
package com.onegravity.rteditor;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.spans.MediaSpan;

/**
 * With no RTManager registered, setRichTextEditing and insertImage each make a new
 * internal-storage RTMediaFactoryImpl. toggleBold removes bold only when some bold span overlaps
 * the selection, and keeps any part of that span outside it; otherwise it bolds the whole
 * selection. insertImage shows a grey 100×100 square when the file cannot be decoded.
 */
public class RTEditText extends EditText {
    private RTMediaFactoryImpl mediaFactory;

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Set by RTManager on registering; null again on unregistering. */
    void setMediaFactory(RTMediaFactoryImpl mediaFactory) {
        this.mediaFactory = mediaFactory;
    }

    public void setRichTextEditing(boolean useRichTextEditing, String content) {
        if (content == null) {
            content = "";
        }
        if (!useRichTextEditing) {
            setText(content);
            return;
        }
        RTMediaFactoryImpl factory = mediaFactory != null ? mediaFactory : new RTMediaFactoryImpl(getContext(), false);
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(content, factory, null));
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new MediaSpan(span.getDrawable(), factory.createImage(span.getSource())),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    public String getText(RTFormat format) {
        if (format == RTFormat.HTML) {
            return Html.toHtml(getText());
        }
        return getText().toString();
    }

    /** Bolds the selected text, or takes the bold off it where it is bold already. */
    void toggleBold() {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start < 0 || start == end) {
            return;
        }
        Editable text = getText();
        boolean wasBold = false;
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() != Typeface.BOLD) {
                continue;
            }
            wasBold = true;
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (spanStart < start) {
                text.setSpan(new StyleSpan(Typeface.BOLD), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(new StyleSpan(Typeface.BOLD), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!wasBold) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Puts the picture file in place of the selection (or at the cursor) as a MediaSpan. */
    void insertImage(String filePath) {
        RTMediaFactoryImpl factory = mediaFactory != null ? mediaFactory : new RTMediaFactoryImpl(getContext(), false);
        Drawable drawable = factory.getDrawable(filePath);
        if (drawable == null) {
            drawable = new ColorDrawable(0xFFCCCCCC);
            drawable.setBounds(0, 0, 100, 100);
        }
        SpannableStringBuilder image = new SpannableStringBuilder("\uFFFC");
        image.setSpan(new MediaSpan(drawable, factory.createImage(filePath)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        getText().replace(start, end, image);
    }
}
