// Stand-in for Android-RTEditor (com.onegravity.rteditor): an EditText that takes and gives HTML
// through android.text.Html. In rich-text mode each img of the HTML becomes a MediaSpan whose
// medium is the img's src; otherwise the content is plain text.
package com.onegravity.rteditor;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.spans.MediaSpan;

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

    /** Obfuscated name of setRichTextEditing. */
    public void a(boolean useRichTextEditing, String content) {
        setRichTextEditing(useRichTextEditing, content);
    }

    public String getText(RTFormat format) {
        if (format == RTFormat.HTML) {
            return Html.toHtml(getText());
        }
        return getText().toString();
    }

    /** Obfuscated name of getText(RTFormat). */
    public String a(RTFormat format) {
        return getText(format);
    }
}
