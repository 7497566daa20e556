/*
 * Shows dialogs through one static slot: every show first closes whatever dialog the slot holds,
 * then stores and shows the new one, so a second message replaces the first rather than stacking
 * on it. closeMessage empties the slot, and toasts never touch it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/** The app's progress dialog, messages and toasts; one dialog shows at a time. */
public class DialogUtils {
    /**
     * The dialog on screen, or null after closeMessage; only show and closeMessage change it.
     */
    private static Dialog dialog;

    public static AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void showProgress(Context context) {
        // Not cancelable, so it stays until closeMessage runs or another dialog replaces it.
        show(getBuilder(context).setView(new ProgressBar(context)).setCancelable(false).create());
    }

    /** Closes the progress dialog or message on screen, if any. */
    public static void closeMessage() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // its window is already gone
            }
        }
        // Cleared even when the dialog was already hidden, so a later closeMessage does nothing.
        dialog = null;
    }

    private static void show(Dialog newDialog) {
        // Closing first keeps the one-dialog rule; without it the old dialog would stay on screen
        // with no reference left to close it.
        closeMessage();
        dialog = newDialog;
        dialog.show();
    }

    public static void showMessage(Context context, int message) {
        showMessage(context, context.getString(message));
    }

    public static void showMessage(Context context, String message) {
        show(getBuilder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).create());
    }

    /** Asks to confirm the message; yes runs the action. */
    public static void showMessageConfirm(Context context, int message, Runnable onYes) {
        showMessageConfirm(context, context.getString(message), android.R.string.cancel, android.R.string.ok, onYes);
    }

    public static void showMessageConfirm(Context context, String message, int no, int yes, Runnable onYes) {
        // The no button has no listener and only dismisses the dialog; onYes runs on the main
        // thread when yes is pressed.
        show(getBuilder(context).setMessage(message).setNegativeButton(no, null)
                .setPositiveButton(yes, (dialog, which) -> onYes.run()).create());
    }

    /** A message made of the view, closed by its one button. */
    public static void showMessage(Context context, View view, String close) {
        show(getBuilder(context).setView(view).setPositiveButton(close, null).create());
    }

    public static void showToast(Context context, int message, boolean longToast) {
        showToast(context, context.getString(message), longToast);
    }

    public static void showToast(Context context, String message, boolean longToast) {
        Toast.makeText(context, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
