// Stand-in for Android-RTEditor (com.onegravity.rteditor): the forms an editor's text can be read in.
package com.onegravity.rteditor.api.format;

public class RTFormat {
    /** HTML, as android.text.Html writes it. */
    public static final RTFormat HTML = new RTFormat();
    /** The spanned form, the editor's own, in which media are local files. */
    public static final RTFormat SPANNED = new RTFormat();

    private RTFormat() {
    }
}
