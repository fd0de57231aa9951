/*
 * Checks exit handling with System.exit trapped by a SecurityManager. closeApp on its own does not
 * exit, the exit dialog shows the message with ok and cancel buttons, and cancel neither exits nor
 * finishes the activity. After the dialog has been shown, closeApp from another thread exits once
 * and finishes the activity when the main looper runs. ok on a dialog for a second activity exits,
 * finishes that activity and posts the ad log to /log/ad.
 */
package com.norvofen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    /** Turns System.exit into an exception so the test JVM lives on. */
    static final class ExitTrap extends SecurityManager {
        /**
         * Number of exit attempts; each attempt also throws to stop the caller.
         */
        int exits;

        /**
         * Permission checks do nothing, so only exit is refused and setSecurityManager(null) is
         * still allowed later.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            exits++;
            throw new SecurityException("exit " + status);
        }
    }

    private GameSession game;

    @After
    public void stopServer() {
        game.close();
    }

    @Test
    public void exitDialogCancelKeepsTheGameOkFlushesTheLogAndExitsAndCloseAppExitsOnlyAfterIt() throws Exception {
        game = new GameSession();
        game.init();
        game.idle(3);

        assertEquals(0, exitsDuring(() -> {
            Sdk4Unity.closeApp();
            game.idle(1);
        }));
        assertFalse(game.activity.isFinishing());

        Sdk4Unity.showExitDialog(game.activity, "Quit the game?");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
        assertEquals("ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(0, exitsDuring(() -> {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            game.idle(1);
        }));
        assertFalse(game.activity.isFinishing());

        // Called from another thread; the exit only happens when the main looper is idled, so it
        // is counted inside the exitsDuring below.
        Thread other = new Thread(Sdk4Unity::closeApp);
        other.start();
        other.join(5000);
        assertEquals(1, exitsDuring(() -> game.idle(1)));
        assertTrue(game.activity.isFinishing());

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk4Unity.showExitDialog(second, "Quit the game?");
        // Clears earlier requests so the wait below only sees the upload made on ok.
        game.server.received.clear();
        assertEquals(1, exitsDuring(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            game.idle(1);
        }));
        assertTrue(second.isFinishing());
        game.waitFor(() -> game.server.received.stream().anyMatch(r -> r.startsWith("StubServer POST /log/ad ")));
    }

    /**
     * Installs a fresh trap for the action, swallows the SecurityException thrown on exit, always
     * removes the trap, and returns the number of exits attempted; a trapped exit skips whatever
     * part of the action comes after it.
     */
    private static int exitsDuring(Runnable action) {
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            action.run();
        } catch (SecurityException exit) {
            // the trapped System.exit
        } finally {
            System.setSecurityManager(null);
        }
        return trap.exits;
    }
}
