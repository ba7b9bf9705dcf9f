/*
 * Inflates the mobile-network reminder dialog and keeps its views. inflate builds the layout, adds
 * it to a parent when asked, and hands the root to the private constructor. The constructor looks
 * up the title, message, no-remind checkbox, confirm and cancel buttons by id once, so callers use
 * fields instead.
 */
package com.netease.android.cloudgame.gaming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;

/** View binding of layout gaming_dialog_mobile_network_remind. */
public final class GamingDialogMobileNetworkRemindBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView dialogTitle;
    @NonNull
    public final TextView dialogMessage;
    @NonNull
    public final CheckBox gamingNoRemindCheck;
    @NonNull
    public final Button dialogSure;
    @NonNull
    public final Button gamingMobileCancelButton;

    private GamingDialogMobileNetworkRemindBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        dialogTitle = rootView.findViewById(R.id.dialog_title);
        dialogMessage = rootView.findViewById(R.id.dialog_message);
        gamingNoRemindCheck = rootView.findViewById(R.id.gaming_no_remind_check);
        dialogSure = rootView.findViewById(R.id.dialog_sure);
        gamingMobileCancelButton = rootView.findViewById(R.id.gaming_mobile_cancel_button);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GamingDialogMobileNetworkRemindBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached and then added by hand. This way the binding
        // wraps the inflated root itself, not the parent that inflating with attachToRoot true
        // would return.
        View root = inflater.inflate(R.layout.gaming_dialog_mobile_network_remind, parent, false);
        // When attachToParent is true, parent must be non-null because root is added to it.
        if (attachToParent) {
            parent.addView(root);
        }
        return new GamingDialogMobileNetworkRemindBinding((LinearLayout) root);
    }
}
