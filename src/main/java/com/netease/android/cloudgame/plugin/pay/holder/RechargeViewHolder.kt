/*
 * Looks up the recharge panel's controls once by id in the inflated layout, so RechargeView can
 * bind them directly; each !! makes construction throw if an id is absent from the given view.
 */
package com.netease.android.cloudgame.plugin.pay.holder

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.netease.android.cloudgame.plugin.pay.R

/** The controls of the recharge panel's layout. */
class RechargeViewHolder(view: View) {
    val list: LinearLayout = view.findViewById(R.id.pay_recharge_list)!!
    val payBtn: Button = view.findViewById(R.id.pay_btn)!!
    val agreement: TextView = view.findViewById(R.id.pay_agreement)!!
    val refundPolicy: TextView = view.findViewById(R.id.pay_refund_policy)!!
    val vipDescIcon: ImageView = view.findViewById(R.id.pay_vip_desc_icon)!!
}
