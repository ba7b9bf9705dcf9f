package app.cloud.game.android.common.ui.base;

import androidx.fragment.app.FragmentActivity;

/** The base of the app's activities that host fragments. */
public class AppBaseActivity extends FragmentActivity {
}
