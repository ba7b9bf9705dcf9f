/*
 * Shows a non-cancelable reminder about mobile-network use, filled from titleText and messageText
 * when the dialog is created. Sure and cancel each call their optional listener and then dismiss.
 * Every dismissal reports the "no remind" checkbox state to dismissCallback.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.gaming.R

import com.netease.android.cloudgame.gaming.databinding.GamingDialogMobileNetworkRemindBinding

import app.util.ext.ExtFunctionsKt

class GameMobileNetworkRemindDialog(context: Activity) :
    BaseDialog(context, R.style.AppTheme_DialogTheme) {

    private lateinit var mBinding: GamingDialogMobileNetworkRemindBinding

    var dismissCallback: NoRemindCallback? = null
    var sureListener: View.OnClickListener? = null
    var cancelListener: View.OnClickListener? = null

    /**
     * Read only in onCreate, so set these before the first show; later changes do not reach the
     * views.
     */
    var messageText: CharSequence? = null
    var titleText: CharSequence? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = GamingDialogMobileNetworkRemindBinding.inflate(layoutInflater, null, false)
        setContentView(mBinding.root)
        setCancelable(false)
        // Built once the binding exists, because the listener reads the checkbox from it when
        // dismissed.
        dismissListener = DismissCallbackListener(mBinding, this)
        mBinding.dialogMessage.text = messageText
        mBinding.dialogTitle.text = titleText
        // The listener runs before dismiss, so the checkbox report reaches dismissCallback after
        // sureListener.
        ExtFunctionsKt.setFastClickAction(mBinding.dialogSure) {
            sureListener?.onClick(it)
            dismiss()
        }
        mBinding.gamingMobileCancelButton.setOnClickListener {
            cancelListener?.onClick(it)
            dismiss()
        }
    }

    class DismissCallbackListener(
        private val binding: GamingDialogMobileNetworkRemindBinding,
        private val dialog: GameMobileNetworkRemindDialog
    ) : DialogInterface.OnDismissListener {
        /**
         * Called for every dismissal, from sure, cancel or code, so the callback always gets the
         * current checkbox state.
         */
        override fun onDismiss(di: DialogInterface) {
            dialog.dismissCallback?.onNoRemindChecked(binding.gamingNoRemindCheck.isChecked)
        }
    }

    interface NoRemindCallback {
        fun onNoRemindChecked(checked: Boolean)
    }
}
