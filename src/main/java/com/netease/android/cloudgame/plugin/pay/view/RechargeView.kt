package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.plugin.pay.holder.RechargeViewHolder

/**
 * The recharge panel: the options of model.recharges, one of which (model.selectedIndex) the pay
 * button pays for, the agreement and refund-policy links and the VIP description icon.
 */
class RechargeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    class Model {
        var recharges: List<RechargeInfo> = emptyList()
        var selectedIndex = -1
    }

    val model = Model()
    var onItemSelectListener: ((RechargeInfo) -> Unit)? = null
    var onPayClickListener: ((RechargeInfo) -> Unit)? = null

    private val holder: RechargeViewHolder
    private val payButtonUpdater: PayButtonUpdater

    init {
        LayoutInflater.from(context).inflate(R.layout.pay_recharge_view, this)
        holder = RechargeViewHolder(this)
        payButtonUpdater = PayButtonUpdater(holder, this, context)
        holder.payBtn.setOnClickListener(PayClickHandler(this, context))
        holder.agreement.setOnClickListener(AgreementClickHandler(this))
        holder.refundPolicy.setOnClickListener(RefundPolicyClickHandler(this))
        select(-1)
    }

    /** Lists the options, none selected; tapping one selects it. */
    fun setRecharges(recharges: List<RechargeInfo>) {
        model.recharges = recharges
        holder.list.removeAllViews()
        recharges.forEachIndexed { index, recharge ->
            val item = LayoutInflater.from(context).inflate(R.layout.pay_recharge_item, holder.list, false) as TextView
            item.text = recharge.name
            item.setOnClickListener { select(index) }
            holder.list.addView(item)
        }
        select(-1)
    }

    /** Selects the option at index (none when index is outside the list) for the pay button. */
    fun select(index: Int) {
        model.selectedIndex = index
        for (i in 0 until holder.list.childCount) {
            holder.list.getChildAt(i).isSelected = i == index
        }
        payButtonUpdater(model.recharges.getOrNull(index))
    }

    /** The VIP description icon runs the callback when tapped. */
    fun setOnVipDescClick(callback: () -> Unit) {
        holder.vipDescIcon.setOnClickListener(VipDescIconClickHandler(holder.vipDescIcon, callback))
    }
}
