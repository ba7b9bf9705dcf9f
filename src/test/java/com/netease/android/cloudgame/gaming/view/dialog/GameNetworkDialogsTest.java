/*
 * Checks GameBadNetworkDialog's table of bandwidth, latency and packet loss, and its advice line.
 * showBadNetwork sets the active network type on the shadow ConnectivityManager, parses the
 * media-server limits from a JSON literal with Gson, and shows a new dialog. row reads one table
 * row back as its texts plus the colour of the current value.
 */
package com.netease.android.cloudgame.gaming.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.MediaServerResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The bad-network table, shown on an activity (the launch shows it and the reminder: LaunchNetworkTest). */
@RunWith(RobolectricTestRunner.class)
public class GameNetworkDialogsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private GameBadNetworkDialog showBadNetwork(int networkType, boolean showStats, long bandwidth, int latency) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        // Only latency changes from call to call. The limits stay at 10/20 for bandwidth, 60/30
        // for latency and 5/2 for loss, which the table renders as ">10", "<60", "<5%" and so on.
        MediaServerResponse info = new Gson().fromJson("{latency:" + latency + ",pckLoss:0.01,bandwidthRequired:10,bandwidthRecommended:20,"
                + "latencyRequired:60,latencyRecommended:30,packetLossRequired:5,packetLossRecommended:2}", MediaServerResponse.class);
        GameBadNetworkDialog dialog = new GameBadNetworkDialog(activity, info, showStats, bandwidth, "tips", "Again", null);
        dialog.show();
        return dialog;
    }

    /** Row's current, required and recommended texts, then the current value's colour. */
    private static List<Object> row(GameBadNetworkDialog dialog, int index) {
        TableRow row = (TableRow) ((TableLayout) dialog.findViewById(R.id.network_table)).getChildAt(index);
        List<Object> cells = new ArrayList<>();
        // Columns 1 to 3 hold the current, required and recommended values; column 0 is never
        // read.
        for (int i = 1; i < 4; i++) cells.add(((TextView) row.getChildAt(i)).getText().toString());
        cells.add(((TextView) row.getChildAt(1)).getCurrentTextColor());
        return cells;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void badNetworkTableColoursAndAdvice() {
        int bad = activity.getColor(R.color.gaming_bad_network_required_txt);
        int good = activity.getColor(R.color.table_text_color);
        // Bandwidth 5, below the required 10, and latency 80, above the required 60, both get the
        // bad colour, while the loss row keeps the normal colour.
        GameBadNetworkDialog dialog = showBadNetwork(ConnectivityManager.TYPE_WIFI, true, 5, 80);
        assertEquals(Arrays.asList("5", ">10", ">20", bad), row(dialog, 1));
        assertEquals(Arrays.asList("80", "<60", "<30", bad), row(dialog, 2));
        assertEquals(Arrays.asList("<5%", "<2%", good), row(dialog, 3).subList(1, 4));
        assertEquals(Arrays.asList("tips", "Again", activity.getString(R.string.gaming_network_advice_wifi)),
                Arrays.asList(text(dialog, R.id.row_recommend_tv), text(dialog, R.id.retry_btn), text(dialog, R.id.advice)));

        // With showStats false, only the bandwidth value is shown, latency and loss read "--",
        // every current value keeps the normal colour, and the advice follows the mobile network
        // type.
        dialog = showBadNetwork(ConnectivityManager.TYPE_MOBILE, false, 25, 20);
        assertEquals(Arrays.asList("25", good, "--", good, "--", good), Arrays.asList(row(dialog, 1).get(0), row(dialog, 1).get(3),
                row(dialog, 2).get(0), row(dialog, 2).get(3), row(dialog, 3).get(0), row(dialog, 3).get(3)));
        assertEquals(activity.getString(R.string.gaming_network_advice_mobile), text(dialog, R.id.advice));
    }
}
