// Stand-in for Android-RTEditor (com.onegravity.rteditor): keeps the editors and toolbars of one
// screen. Registering an editor hands it the RTApi's media factory and puts it in rich-text or
// plain mode with its current content; unregistering and onDestroy let go of them again. A
// registered toolbar's buttons act on the focused editor (else the last registered one): bold
// toggles bold on its selection; the picture button asks the RTApi for a picture, which the media
// factory stores as a scaled file and the editor shows at its cursor.
package com.onegravity.rteditor;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.format.RTFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTManager {
    private final RTApi api;
    private final List<RTEditText> editors = new ArrayList<RTEditText>();
    private final Map<RTToolbar, ViewGroup> toolbars = new HashMap<RTToolbar, ViewGroup>();

    public RTManager(RTApi api, Bundle savedInstanceState) {
        this.api = api;
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
        toolbars.put(toolbar, toolbarContainer);
        toolbar.setToolbarListener(this);
    }

    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
        editors.add(editor);
        editor.setMediaFactory(api.getMediaFactory());
        String content = useRichTextEditing ? editor.getText(RTFormat.HTML) : editor.getText().toString();
        editor.setRichTextEditing(useRichTextEditing, content);
    }

    public void unregisterEditor(RTEditText editor) {
        if (editors.remove(editor)) {
            editor.setMediaFactory(null);
        }
    }

    public void unregisterToolbar(RTToolbar toolbar) {
        if (toolbar != null && toolbars.remove(toolbar) != null) {
            toolbar.setToolbarListener(null);
        }
    }

    public void onDestroy(boolean isSaved) {
        for (RTEditText editor : editors) {
            editor.setMediaFactory(null);
        }
        for (RTToolbar toolbar : toolbars.keySet()) {
            toolbar.setToolbarListener(null);
        }
        editors.clear();
        toolbars.clear();
    }

    /** The toolbar's bold button. */
    public void onBold() {
        RTEditText editor = activeEditor();
        if (editor != null) {
            editor.toggleBold();
        }
    }

    /** The toolbar's picture button. */
    public void onPickImage() {
        if (activeEditor() != null) {
            api.pickImage(this);
        }
    }

    /** The picture the user chose; stored as a file and put at the active editor's cursor. */
    public void onImagePicked(Uri uri) {
        RTEditText editor = activeEditor();
        String filePath = api.getMediaFactory().storeImage(uri);
        if (editor != null && filePath != null) {
            editor.insertImage(filePath);
        }
    }

    private RTEditText activeEditor() {
        for (RTEditText editor : editors) {
            if (editor.hasFocus()) {
                return editor;
            }
        }
        return editors.isEmpty() ? null : editors.get(editors.size() - 1);
    }
}
