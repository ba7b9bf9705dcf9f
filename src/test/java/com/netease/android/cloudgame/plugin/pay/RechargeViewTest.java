/*
 * Tests RechargeView on its own and through IPayService's get-time dialog. The first three tests
 * build the view on a plain activity and record in picked whatever its selection or pay listener
 * receives. The last test points ApiUrl at a local StubServer, waits for the dialog to appear,
 * then walks it through the VIP explanation and two pay attempts against Billing.instance.
 */
package com.netease.android.cloudgame.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.export.data.RechargeInfo;
import com.netease.android.cloudgame.plugin.link.LandscapeWebViewActivity;
import com.netease.android.cloudgame.plugin.pay.view.RechargeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cloud.game.client.network.ApiUrl;
import app.cloud.game.client.service.ServiceRegistry;
import app.cloud.game.client.service.plugin.api.IPayService;
import kotlin.Unit;
import stub.billing.Billing;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RechargeView view = new RechargeView(activity);
    /**
     * Every RechargeInfo passed to the listener under test, in order of arrival.
     */
    private final List<RechargeInfo> picked = new ArrayList<>();

    /**
     * The name is set equal to the id, so a row's text identifies its option.
     */
    private static RechargeInfo recharge(String id, String price) {
        RechargeInfo info = new RechargeInfo();
        info.id = id;
        info.name = id;
        info.price = price;
        return info;
    }

    private Unit pick(RechargeInfo info) {
        picked.add(info);
        return Unit.INSTANCE;
    }

    private ViewGroup list() {
        return view.findViewById(R.id.pay_recharge_list);
    }

    @Test
    public void selectingAnOptionEnablesPayButtonWithItsPrice() {
        RechargeInfo a = recharge("a", "6.00"), b = recharge("b", "25.00");
        view.setOnItemSelectListener(this::pick);
        view.setRecharges(Arrays.asList(a, b));
        Button pay = view.findViewById(R.id.pay_btn);
        assertEquals(2, list().getChildCount());
        // Each option becomes one child of the list, showing its name.
        assertEquals("b", ((TextView) list().getChildAt(1)).getText().toString());
        // setRecharges leaves nothing selected, so pay starts disabled.
        assertFalse(pay.isEnabled());

        list().getChildAt(1).performClick();
        // Clicking a row selects it, enables pay with the option's price in its label, and reports
        // the option once to the selection listener.
        assertTrue(pay.isEnabled() && list().getChildAt(1).isSelected());
        assertEquals(activity.getString(R.string.pay_btn_text_param, "25.00", activity.getString(R.string.pay_right_now)), pay.getText().toString());
        assertEquals(Arrays.asList(b), picked);

        // select(-1) clears the selection, disables pay and empties its label without calling the
        // selection listener.
        view.select(-1);
        assertFalse(pay.isEnabled() || list().getChildAt(1).isSelected());
        assertEquals("", pay.getText().toString());
        assertEquals(1, picked.size());
    }

    @Test
    public void payClickPassesTheSelectedOptionOnly() {
        RechargeInfo a = recharge("a", "6.00");
        view.setOnPayClickListener(this::pick);
        // The second option has a null price; only the first one is selected and paid.
        view.setRecharges(Arrays.asList(a, recharge("b", null)));
        view.select(0);
        view.findViewById(R.id.pay_btn).performClick();
        assertEquals(Arrays.asList(a), picked);
        // Index 2 lies past the two options, so the following click passes nothing on.
        view.getModel().setSelectedIndex(2);
        view.findViewById(R.id.pay_btn).performClick();
        assertEquals(1, picked.size());
    }

    @Test
    public void linksOpenTheLandscapeWebViewWithTheirAddresses() {
        int[] ids = {R.id.pay_agreement, R.id.pay_refund_policy};
        String[] urls = {activity.getString(R.string.config_cloud_agreement), "https://public.webapp.example/license/refundpolicy"};
        // Each link must start LandscapeWebViewActivity, and launching that intent shows which
        // address its web view loads.
        for (int i = 0; i < ids.length; i++) {
            view.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(LandscapeWebViewActivity.class.getName(), intent.getComponent().getClassName());
            LandscapeWebViewActivity web = Robolectric.buildActivity(LandscapeWebViewActivity.class, intent).setup().get();
            assertEquals(urls[i], shadowOf(web.webView.get()).getLastLoadedUrl());
        }
    }

    @Test
    public void getTimeDialogListsServerOptionsExplainsVipPaysThroughBillingAndRunsCallbacks() throws Exception {
        StubServer server = StubServer.start(0, new File("pom.xml"));
        try {
            ApiUrl.setBaseUrl(server.baseUrl());
            // One-element arrays let the lambdas count their calls.
            int[] closed = {0}, paid = {0};
            ServiceRegistry.get(IPayService.class).showGetTimeDialog(activity, "time_300", () -> closed[0]++, () -> paid[0]++);
            // Polls for up to 20 seconds, idling the main looper, until the dialog built from the
            // server's reply is shown.
            for (long end = System.currentTimeMillis() + 20000; ShadowDialog.getLatestDialog() == null; Thread.sleep(5)) {
                assertTrue(System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // In the dialog's layout the RechargeView is the list's grandparent.
            RechargeView shown = (RechargeView) dialog.findViewById(R.id.pay_recharge_list).getParent().getParent();
            // The server supplies two options, and the dialog preselects the second one.
            assertEquals(2, shown.getModel().getRecharges().size());
            assertEquals(1, shown.getModel().getSelectedIndex());

            dialog.findViewById(R.id.pay_vip_desc_icon).performClick();
            Dialog about = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.pay_vip_desc_text),
                    ((TextView) about.findViewById(com.netease.android.cloudgame.commonui.R.id.custom_dialog_message)).getText().toString());
            // Confirming the explanation closes only that dialog, not the pay dialog under it.
            about.findViewById(com.netease.android.cloudgame.commonui.R.id.custom_dialog_positive).performClick();
            assertFalse(about.isShowing());
            assertTrue(dialog.isShowing());

            Button pay = dialog.findViewById(R.id.pay_btn);
            // Before Billing records the product as paid, pay shows the unpaid toast and keeps the
            // dialog open.
            pay.performClick();
            assertEquals(activity.getString(R.string.pay_unpaid), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            Billing.instance.setPaid("time_300");
            pay.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Both clicks placed an order, so orders holds the product twice, but only the paid
            // one closed the dialog and ran each callback once.
            assertEquals(Arrays.asList("time_300", "time_300"), Billing.instance.orders);
            assertFalse(dialog.isShowing());
            assertEquals(1, closed[0]);
            assertEquals(1, paid[0]);
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }
}
