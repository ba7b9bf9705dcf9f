package app.cloud.game.client.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.R;
import com.netease.android.cloudgame.commonui.dialog.BaseDialog;

/**
 * The app's confirm dialog: a message (under a title, when given) and two buttons (one without text is hidden). A
 * button click runs its listener, when given, and closes the dialog.
 */
public class CustomDialog extends BaseDialog {
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;

    public CustomDialog(Activity activity) {
        super(activity, R.style.AppTheme_DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contentView = getLayoutInflater().inflate(R.layout.common_custom_dialog, null, false);
        super.onCreate(savedInstanceState);
        if (title != null) {
            TextView titleView = findViewById(R.id.custom_dialog_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.custom_dialog_message)).setText(message);
        bind(R.id.custom_dialog_positive, positiveText, positiveListener);
        bind(R.id.custom_dialog_negative, negativeText, negativeListener);
    }

    private void bind(int id, CharSequence text, View.OnClickListener listener) {
        TextView button = findViewById(id);
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            dismiss();
        });
    }
}
