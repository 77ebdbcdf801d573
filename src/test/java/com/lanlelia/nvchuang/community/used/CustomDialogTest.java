/*
 * Checks the dialog's confirm mode in a Robolectric-built activity. With a null sure label and an
 * empty cancel label it shows the title and message with the default labels, and a false last
 * argument hides the cancel area.
 */
package com.lanlelia.nvchuang.community.used;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void confirmShowsTextsDefaultLabelsAndHidesCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog dialog = new CustomDialog(activity, 0);

        dialog.showConfirm("Title", "Message", null, "", false);

        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) dialog.view.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Message", ((TextView) dialog.view.findViewById(R.id.txtMsg)).getText().toString());
        assertEquals("确定", dialog.getSureBtn().getText().toString());
        assertEquals("取消", dialog.getCancelBtn().getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancelLayout).getVisibility());

        // The dialog is already showing here. The new sure label and the visible cancel area show
        // that each call sets the labels and the cancel visibility again rather than keeping those
        // of the first show.
        dialog.showConfirm("Title", "Again", "OK", "No", true);
        assertEquals("OK", dialog.getSureBtn().getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancelLayout).getVisibility());
    }
}
