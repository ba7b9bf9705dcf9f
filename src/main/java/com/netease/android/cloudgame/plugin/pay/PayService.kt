/*
 * Shows the recharge panel. It fetches the option list from the server, and when the list arrives
 * it builds a RechargeView in a dialog with the caller's option preselected. A pay click asks
 * Billing to pay for the tapped option: success closes the dialog and runs onPaid, while a refusal
 * shows a toast and leaves the panel open.
 */
package com.netease.android.cloudgame.plugin.pay

import android.app.Activity
import android.app.Dialog
import android.widget.Toast

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.view.RechargeView

import app.cloud.game.client.log.AppLog
import app.cloud.game.client.network.ApiUrl
import app.cloud.game.client.service.plugin.api.IPayService
import app.cloud.game.client.util.Action
import app.cloud.game.client.widget.dialog.DialogHelper
import stub.billing.Billing

/**
 * The pay plugin's IPayService: the recharge panel in a dialog over the options the server lists;
 * a pay click orders the selected option from billing.
 */
class PayService : IPayService {
    class RechargeList : SimpleHttp.Response() {
        var recharges: List<RechargeInfo>? = null
    }

    override fun showGetTimeDialog(activity: Activity, selectedId: String?, onClose: Action?, onPaid: Action?) {
        // The empty object body makes an anonymous subclass, which is what lets JsonRequest read
        // RechargeList as the response type.
        val request = object : SimpleHttp.JsonRequest<RechargeList>(ApiUrl.format("/pay/recharge_list")) {}
        request.onSuccess = SimpleHttp.Callback { show(activity, it.recharges.orEmpty(), selectedId, onClose, onPaid) }
        // A failed fetch is only logged: no dialog opens and onClose never runs.
        request.onFailure = SimpleHttp.Listener { code, msg -> AppLog.e(TAG, "recharge list failed: $code $msg") }
        SimpleHttp.JsonRequest.send(request)
    }

    private fun show(activity: Activity, recharges: List<RechargeInfo>, selectedId: String?, onClose: Action?, onPaid: Action?) {
        val dialog = Dialog(activity)
        val view = RechargeView(activity)
        view.setRecharges(recharges)
        // indexOfFirst gives -1 when selectedId is null or not listed, which leaves no option
        // selected.
        view.select(recharges.indexOfFirst { it.id == selectedId })
        view.onPayClickListener = { recharge ->
            Billing.instance.pay(recharge.id) { paid ->
                if (paid) {
                    dialog.dismiss()
                    onPaid?.call()
                } else {
                    Toast.makeText(activity, R.string.pay_unpaid, Toast.LENGTH_SHORT).show()
                }
            }
        }
        view.setOnVipDescClick {
            DialogHelper.instance.createDialog(activity, activity.getString(R.string.pay_vip_desc),
                activity.getString(R.string.pay_vip_desc_text), activity.getString(android.R.string.ok), null, null, null).show()
        }
        dialog.setContentView(view)
        // Fires on every dismissal, so onClose runs after a payment as well as on a cancel.
        dialog.setOnDismissListener { onClose?.call() }
        dialog.show()
    }

    private companion object {
        const val TAG = "PayService"
    }
}
