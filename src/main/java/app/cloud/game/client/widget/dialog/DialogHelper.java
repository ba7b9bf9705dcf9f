package app.cloud.game.client.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import app.cloud.game.client.util.Action;

/** Shows the app's confirm dialogs. */
public final class DialogHelper {
    public static final DialogHelper instance = new DialogHelper();

    private DialogHelper() {
    }

    /** A dialog with the title and OK/cancel buttons; each button runs its action, when given. */
    public void showDialog(Activity activity, String title, Action confirm, Action cancel) {
        new AlertDialog.Builder(activity).setTitle(title)
                .setPositiveButton(android.R.string.ok, (d, which) -> run(confirm))
                .setNegativeButton(android.R.string.cancel, (d, which) -> run(cancel))
                .show();
    }

    private static void run(Action action) {
        if (action != null) action.call();
    }
}
