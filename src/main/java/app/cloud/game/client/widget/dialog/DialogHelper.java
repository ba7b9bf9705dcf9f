package app.cloud.game.client.widget.dialog;

import android.app.Activity;
import android.view.View;

import app.cloud.game.client.util.Action;

/** Shows the app's confirm dialogs. */
public final class DialogHelper {
    public static final DialogHelper instance = new DialogHelper();

    private DialogHelper() {
    }

    /** A CustomDialog with the title and OK/cancel buttons; each button runs its action, when given. */
    public void showDialog(Activity activity, String title, Action confirm, Action cancel) {
        createDialog(activity, null, title, activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel),
                v -> run(confirm), v -> run(cancel)).show();
    }

    /** A CustomDialog with the title over the message and the two buttons, not shown yet. */
    public CustomDialog createDialog(Activity activity, String title, CharSequence message, String positive, String negative,
                                     View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.title = title;
        dialog.message = message;
        dialog.positiveText = positive;
        dialog.positiveListener = positiveListener;
        dialog.negativeText = negative;
        dialog.negativeListener = negativeListener;
        return dialog;
    }

    private static void run(Action action) {
        if (action != null) action.call();
    }
}
