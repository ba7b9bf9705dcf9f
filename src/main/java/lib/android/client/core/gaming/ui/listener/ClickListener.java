/*
 * Adapts an Action to View.OnClickListener: each click calls the stored action once, whichever
 * view was clicked.
 */
package lib.android.client.core.gaming.ui.listener;

import android.view.View;

import app.cloud.game.client.util.Action;

/** A click listener that runs an Action. */
public class ClickListener implements View.OnClickListener {
    private final Action action;

    public ClickListener(Action action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        action.call();
    }
}
