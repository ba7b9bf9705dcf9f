/*
 * Refreshes the pay button whenever a recharge option is chosen or cleared. It then passes a
 * non-null choice to the recharge view's item-select listener, if one is set.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.view.View

import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.plugin.pay.holder.RechargeViewHolder

import app.util.ext.ExtFunctionsKt

internal class PayButtonUpdater(
    private val holder: RechargeViewHolder,
    private val rechargeView: RechargeView,
    private val context: Context
) : (RechargeInfo?) -> Unit {
    override fun invoke(selectedRecharge: RechargeInfo?) {
        with(holder.payBtn) {
            visibility = View.VISIBLE
            isEnabled = selectedRecharge != null
            // With a selection, the label fills the format resource with the price (empty when
            // price is null) and the pay-now text. With none, the label is blank.
            text = selectedRecharge?.run {
                ExtFunctionsKt.getStringFormatted(
                    R.string.pay_btn_text_param,
                    price ?: "",
                    ExtFunctionsKt.getStringRes(R.string.pay_right_now)
                )
            } ?: ""
        }

        selectedRecharge?.run { rechargeView.onItemSelectListener?.invoke(this) }
    }
}
