// Stand-in for Android-RTEditor (com.onegravity.rteditor): the forms an editor's text can be read in.
package com.onegravity.rteditor.api.format;

public class RTFormat {
    /** HTML, as android.text.Html writes it. */
    public static final RTFormat HTML = new RTFormat();
    /** Obfuscated name of HTML. */
    public static final RTFormat c = HTML;
    /** Obfuscated name of the spanned form, the editor's own, in which media are local files. */
    public static final RTFormat a = new RTFormat();

    private RTFormat() {
    }
}
