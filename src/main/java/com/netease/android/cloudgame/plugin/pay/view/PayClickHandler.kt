/*
 * On pay click, looks up the recharge at the model's selected index and hands it to the recharge
 * view's pay listener, if one is set.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.view.View

internal class PayClickHandler(
    private val rechargeView: RechargeView,
    private val context: Context
) :
    (View) -> Unit {
    override fun invoke(view: View) {
        // Nothing happens when selectedIndex is outside recharges's range.
        rechargeView.model.recharges.getOrNull(
            rechargeView.model.selectedIndex
        )?.let { rechargeView.onPayClickListener?.invoke(it) }
    }
}
