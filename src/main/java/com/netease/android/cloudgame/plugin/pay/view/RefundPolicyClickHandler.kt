/*
 * On click, routes through ARouter to the landscape web view screen with a fixed refund-policy
 * address as URL, from the recharge view's context.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.view.View

import com.alibaba.android.arouter.launcher.ARouter

internal class RefundPolicyClickHandler(private val rechargeView: RechargeView) : (View) -> Unit {
    override fun invoke(view: View) {
        ARouter.getInstance()
            .build("/link/LandscapeWebViewActivity")
            .withString("URL", "https://public.webapp.example/license/refundpolicy")
            .navigation(rechargeView.context)
    }
}
