package app.shared.lib.core.dialog.base;

import android.app.Activity;
import android.os.Bundle;

import com.netease.android.cloudgame.commonui.dialog.BaseDialog;

/** A BaseDialog whose content is the layout layoutRes; cancelableFlag says whether back cancels. */
public class CommonDialog extends BaseDialog {
    public int layoutRes;
    public boolean cancelableFlag = true;

    public CommonDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contentView = getLayoutInflater().inflate(layoutRes, null, false);
        cancelable = cancelableFlag;
        super.onCreate(savedInstanceState);
    }
}
