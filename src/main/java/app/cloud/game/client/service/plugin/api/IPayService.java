package app.cloud.game.client.service.plugin.api;

import android.app.Activity;

import app.cloud.game.client.util.Action;

/** The pay plugin's service, looked up in ServiceRegistry. */
public interface IPayService {
    /**
     * Shows the recharge panel over the options the server lists, with the option of id selectedId
     * selected (none when null). onClose runs when the panel closes, onPaid when billing answers
     * that a pay click was paid; either may be null.
     */
    void showGetTimeDialog(Activity activity, String selectedId, Action onClose, Action onPaid);
}
