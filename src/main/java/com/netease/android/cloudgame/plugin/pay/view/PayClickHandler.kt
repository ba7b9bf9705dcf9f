package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.view.View

internal class PayClickHandler(
    private val rechargeView: RechargeView,
    private val context: Context
) :
    (View) -> Unit {
    override fun invoke(view: View) {
        // Nothing happens when selectedId is outside selectedType's range.
        rechargeView.model.selectedType.getOrNull(
            rechargeView.model.selectedId
        )?.let { rechargeView.onPayClickListener?.invoke(it) }
    }
}
