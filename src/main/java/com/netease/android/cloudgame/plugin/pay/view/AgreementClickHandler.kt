/*
 * On click, routes through ARouter to the landscape web view screen, passing the agreement address
 * from a string resource as URL and launching from the recharge view's context.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.plugin.pay.R

import app.util.ext.ExtFunctionsKt

internal class AgreementClickHandler(
    private val rechargeView: RechargeView
) : (View) -> Unit {
    override fun invoke(view: View) {
        ARouter.getInstance()
            .build("/link/LandscapeWebViewActivity")
            .withString("URL", ExtFunctionsKt.getStringRes(R.string.config_cloud_agreement))
            .navigation(rechargeView.context)
    }
}
