/*
 * Opens Sdk4Unity's alert dialog with one message, finds the first row of the dialog_lv list,
 * checks that its tv_dialog text is the message, and checks that tapping the row dismisses the
 * dialog.
 */
package com.norvofen;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    private GameSession game;

    @After
    public void stopServer() {
        game.close();
    }

    @Test
    public void alertDialogListsTheMessageAndARowTapDismissesIt() throws Exception {
        game = new GameSession();
        game.init();
        game.idle(3);

        Sdk4Unity.showAlertDialog("Network error");
        game.idle(1);

        // The latest dialog recorded by the shadow is the one just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(id(dialog, "dialog_lv"));
        TextView row = list.getChildAt(0).findViewById(id(dialog, "tv_dialog"));
        assertEquals("Network error", row.getText().toString());

        // Position 0 and id 0 select the first row; the click alone must close the dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(dialog.isShowing());
    }

    /**
     * Looks up a view id by name in the dialog context's package.
     */
    private static int id(Dialog dialog, String name) {
        return dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName());
    }
}
