/*
 * Shows a full-screen, non-cancelable dialog with a three-row table that compares the measured
 * bandwidth, latency and packet loss against the required and recommended limits carried by a
 * MediaServerResponse. Each current-value cell gets the warning colour when it misses the required
 * limit and the normal table colour when it meets the recommended one. Between the two limits the
 * layout's own colour is kept. Cancel and close cancel the dialog, while retry dismisses it and
 * then hands the click to retryListener. The advice line depends on whether NetworkMonitor reports
 * Wi-Fi.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import com.netease.android.cloudgame.commonui.R as CommonUiR
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.net.MediaServerResponse

import app.shared.lib.core.dialog.base.CommonDialog
import app.cloud.game.client.network.NetworkMonitor

import app.util.ext.ExtFunctionsKt
import app.util.ext.ExtFunctionsKt.getColorRes

class GameBadNetworkDialog(
    activity: Activity,
    private val networkInfo: MediaServerResponse,
    private val showStats: Boolean,
    private val bandwidth: Long,
    private val requiredTipsStr: String,
    private val retryStr: String,
    val retryListener: View.OnClickListener?
) : CommonDialog(activity, CommonUiR.style.AppTheme_DialogTheme) {

    /**
     * Set in the constructor, so both are in place before onCreate runs.
     */
    init {
        layoutRes = R.layout.gaming_bad_network_dialog
        cancelableFlag = false
    }

    @SuppressLint("")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the mode is set ahead of the base dialog's setup.
        windowMode = BaseDialog.WindowMode.FULL_SCREEN
        super.onCreate(savedInstanceState)

        val latency = networkInfo.getLatencyForUser()
        // Scaled by 100 to match the percent limits, which are shown with a % suffix; for example
        // 0.03 becomes 3.0.
        val packetLoss = networkInfo.getPckLossForUser() * 100
        // Bandwidth limits carry ">" because higher is better, and latency and loss limits carry
        // "<" because lower is better.
        val bandwidthRequiredStr = ">${networkInfo.bandwidthRequired}"
        val bandwidthRecomStr = ">${networkInfo.bandwidthRecommended}"
        val latencyRequiredStr = "<${networkInfo.latencyRequired}"
        val latencyRecomStr = "<${networkInfo.latencyRecommended}"
        val packetRequiredStr = "<${networkInfo.packetLossRequired}%"
        val packetRecomStr = "<${networkInfo.packetLossRecommended}%"

        // Table rows 1..3: bandwidth, latency, packet loss; columns 1..3: current, required, recommended
        val tableLayout = findViewById<TableLayout>(R.id.network_table)!!
        val rowBandwidth = tableLayout.getChildAt(1) as TableRow
        val rowLatency = tableLayout.getChildAt(2) as TableRow
        val rowPacketLoss = tableLayout.getChildAt(3) as TableRow

        // With required 10 and recommended 20, a bandwidth of 10 turns the warning colour, 25 gets
        // the table colour and 15 keeps the layout colour. Bandwidth is printed even when
        // showStats is false.
        if (bandwidth <= networkInfo.bandwidthRequired) {
            (rowBandwidth.getChildAt(1) as TextView).setTextColor(getColorRes(R.color.gaming_bad_network_required_txt))
        } else if (bandwidth >= networkInfo.bandwidthRecommended) {
            (rowBandwidth.getChildAt(1) as TextView).setTextColor(getColorRes(R.color.table_text_color))
        }
        (rowBandwidth.getChildAt(1) as TextView).text = "${bandwidth}"
        (rowBandwidth.getChildAt(2) as TextView).text = bandwidthRequiredStr
        (rowBandwidth.getChildAt(3) as TextView).text = bandwidthRecomStr
        rowBandwidth.isSelected = false

        rowLatency.visibility = View.VISIBLE
        // Only latency strictly above the required limit is flagged, so a value equal to it is
        // not. The colour is applied even when the cell later shows "--".
        if (latency > networkInfo.latencyRequired) {
            (rowLatency.getChildAt(1) as TextView).setTextColor(getColorRes(R.color.gaming_bad_network_required_txt))
        } else if (latency <= networkInfo.latencyRecommended) {
            (rowLatency.getChildAt(1) as TextView).setTextColor(getColorRes(R.color.table_text_color))
        }
        // When showStats is false, latency and packet loss show "--" but bandwidth still shows its
        // number.
        if (!showStats) {
            (rowLatency.getChildAt(1) as TextView).text = "--"
        } else {
            (rowLatency.getChildAt(1) as TextView).text = "${latency}"
        }
        (rowLatency.getChildAt(2) as TextView).text = latencyRequiredStr
        (rowLatency.getChildAt(3) as TextView).text = latencyRecomStr

        // Unlike latency, loss equal to the required limit is already flagged; with a limit of 5,
        // a loss of 5.0 turns the warning colour.
        if (packetLoss >= networkInfo.packetLossRequired) {
            (rowPacketLoss.getChildAt(1) as TextView).setTextColor(getColorRes(R.color.gaming_bad_network_required_txt))
        } else if (packetLoss <= networkInfo.packetLossRecommended) {
            (rowPacketLoss.getChildAt(1) as TextView).setTextColor(getColorRes(R.color.table_text_color))
        }
        if (!showStats) {
            (rowPacketLoss.getChildAt(1) as TextView).text = "--"
        } else {
            (rowPacketLoss.getChildAt(1) as TextView).text = String.format("", packetLoss) + "%"
        }
        (rowPacketLoss.getChildAt(2) as TextView).text = packetRequiredStr
        (rowPacketLoss.getChildAt(3) as TextView).text = packetRecomStr

        // cancel() goes through the dialog's cancel path, while retry uses dismiss() so no cancel
        // notification fires.
        ExtFunctionsKt.setFastClickAction(findViewById<Button>(R.id.cancel_btn)) {
            cancel()
        }

        ExtFunctionsKt.setFastClickAction(findViewById<View>(R.id.close_btn)) {
            cancel()
        }

        // The dialog is dismissed before retryListener runs, so the retry starts with the dialog
        // already closing.
        ExtFunctionsKt.setFastClickAction(findViewById<Button>(R.id.retry_btn)) {
            dismiss()
            retryListener?.onClick(it)
        }

        // Safe calls skip these texts when the layout has no such view.
        findViewById<TextView?>(R.id.row_recommend_tv)?.text = requiredTipsStr

        findViewById<Button?>(R.id.retry_btn)?.text = retryStr

        findViewById<TextView?>(R.id.advice)?.text =
            context.getString(if (NetworkMonitor.instance.isWifi()) R.string.gaming_network_advice_wifi else R.string.gaming_network_advice_mobile)
    }
}
