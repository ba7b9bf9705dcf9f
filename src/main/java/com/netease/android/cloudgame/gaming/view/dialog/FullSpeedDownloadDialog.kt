/*
 * Shows a non-cancelable dialog that runs a mini-game download in "full speed" mode and displays
 * its progress. onCreate inflates the layout and registers the dialog as a DownloadListener on the
 * controller. It also records the mode in prefs, posts FullSpeedModeEvent(true), and starts or
 * resumes the download depending on the status it was opened with. Download callbacks all go
 * through updateStatus, which restyles the progress text, the bar and the buttons, and dismisses
 * the dialog on status 4 or 6. Progress is held on a 0–1000 bar scale and shown as a whole
 * percentage. The dialog also watches the host activity's lifecycle, and onDismiss undoes every
 * registration made in onCreate.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.R
import app.util.ext.ExtFunctionsKt
import app.util.ext.ExtFunctionsKt.createColoredSpan
import app.util.ext.ExtFunctionsKt.dipToPx
import app.util.ext.ExtFunctionsKt.getColorRes
import app.util.ext.ExtFunctionsKt.getStringFormatted
import app.util.ext.ExtFunctionsKt.getStringRes
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import app.cloud.game.client.widget.dialog.CustomDialog
import app.cloud.game.client.config.ConfigManager
import app.cloud.game.client.config.PrefsHelper
import app.cloud.game.client.notify.NotifyCenter
import com.netease.android.cloudgame.gaming.databinding.GamingDialogFullSpeedNetworkDownloadBinding
import app.minigame.download.MiniDownloadData
import app.minigame.download.MiniDownloadManager.DownloadController
import app.minigame.download.MiniDownloadManager.DownloadListener
import app.minigame.download.MiniDownloadManager.MiniDownloadHandler
import lib.android.client.core.gaming.ui.listener.ClickListener
import app.cloud.game.client.log.AppLog
import app.cloud.game.client.network.NetworkMonitor
import app.cloud.game.client.report.ReporterHolder
import app.cloud.game.client.util.Action
import app.cloud.game.client.util.NetworkUtils
import java.text.DecimalFormat

/**
 * status, progress and remainingBytes start as the caller's snapshot and are then kept up to date
 * by the callbacks; progress arrives as a percentage, and remainingBytes feeds the mobile-data
 * prompt.
 */
class FullSpeedDownloadDialog(
    activity: Activity,
    private var status: Byte,
    private var progress: Int,
    private var remainingBytes: Long,
    private val miniDownload: DownloadController,
    private val miniDownloadData: MiniDownloadData,
    private val dismissCallback: (() -> Unit)?,
) : BaseDialog(activity, com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme), DownloadListener, LifecycleObserver {

    /**
     * Assigned in onCreate before the listener and lifecycle observer are added, so their
     * callbacks find it set; a call to the public updateStatus before onCreate would throw.
     */
    private lateinit var binding: GamingDialogFullSpeedNetworkDownloadBinding

    /**
     * Set only by onFail; the value 4 makes a retry restart the download with start(...) instead
     * of resuming it.
     */
    private var errorCode = 0

    /**
     * Null when the activity is not a LifecycleOwner, in which case onLifecycleResume is never
     * invoked.
     */
    private val lifecycle = (activity as? LifecycleOwner)?.lifecycle

    /** Status codes: 2 downloading, 3 paused, 4 download complete, 5 error, 6 installed. */
    fun updateStatus(status: Byte) {
        // Repeated onProgress calls report status 2 each time; returning early here keeps the
        // views from being restyled on every tick.
        if (this.status == status) {
            return
        }
        AppLog.info("FullSpeedDownloadDialog", "update download status: $status")
        this.status = status
        with(binding) {
            when (status) {
                // Statuses 1, 2 and 3 all fall through to the else branch and get the normal
                // in-progress styling.
                4.toByte(), 6.toByte() -> dismiss()
                5.toByte() -> {
                    progressTv.text = getStringRes(R.string.general_full_speed_error)
                    progressTv.setTextColor(0xFFFF3B30.toInt())
                    progressBar.progressDrawable = activity.getDrawable(R.drawable.enhance_upgrade_error_progress_bar_bg)
                    exitFullSpeedDownloadBtn1.setText(R.string.general_full_speed_retry)
                    ExtFunctionsKt.showView(exitFullSpeedDownloadBtn2)
                }

                else -> {
                    // The bar uses a 0–1000 scale, so a bar value of 537 is shown as 53.
                    progressTv.text = getStringFormatted(R.string.general_full_speed_progress_info, progressBar.progress / 10)
                    progressTv.setTextColor(0xFF42C1FC.toInt())
                    progressBar.progressDrawable = activity.getDrawable(R.drawable.enhance_upgrade_progress_bar_bg)
                    exitFullSpeedDownloadBtn1.setText(R.string.general_exit_full_speed)
                    ExtFunctionsKt.hideView(exitFullSpeedDownloadBtn2)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = GamingDialogFullSpeedNetworkDownloadBinding.bind(layoutInflater.inflate(R.layout.gaming_dialog_full_speed_network_download, null, false))
        contentView = binding.root
        contentLayoutParams = FrameLayout.LayoutParams(dipToPx(343), FrameLayout.LayoutParams.WRAP_CONTENT)

        backgroundColor = getColorRes(R.color.white)
        cornerRadius = dipToPx(16)
        cancelable = false

        super.onCreate(savedInstanceState)

        binding.progressBar.max = 1000

        // The first button has two roles: in the error state it retries, otherwise it exits
        // full-speed mode.
        ExtFunctionsKt.setFastClickAction(binding.exitFullSpeedDownloadBtn1) {
            if (status == 5.toByte()) {
                if (errorCode == 4) {
                    miniDownload.start(activity, miniDownloadData, true, true)
                    updateProgress(0)
                } else if (NetworkMonitor.instance.isMobile()) {
                    showMobileDataConfirmDialog(object : Action {
                        override fun call() {
                            miniDownload.resume()
                        }
                    })
                } else {
                    miniDownload.resume()
                }
            } else {
                dismiss()
            }
        }
        ExtFunctionsKt.setFastClickAction(binding.exitFullSpeedDownloadBtn2) {
            dismiss()
        }
        binding.contentTv.text = ConfigManager.instance.getString(
            "mini",
            "full_speed_download_text",
            getStringRes(com.netease.android.cloudgame.plugin.R.string.general_full_speed_download_info)
        )
        // Scales the percentage to the bar's range; for example, 42 becomes 420 and is shown again
        // as 42.
        updateProgress(progress * 10)
        miniDownload.addListener(this)
        PrefsHelper.instance.putBoolean("has_enter_full_speed_download_mode", true)
        // Only the MiniDownloadHandler implementation is switched into full-speed mode; other
        // controllers are just listened to.
        if (miniDownload is MiniDownloadHandler) {
            miniDownload.setFullSpeedDownload(true)
        }
        NotifyCenter.instance.post(FullSpeedModeEvent(true))
        // The opening status decides the first action: 1 runs onReady, 3 resumes, and 5 restarts
        // or resumes depending on errorCode.
        when (status) {
            1.toByte() -> {
                onReady()
            }
            3.toByte() -> {
                miniDownload.resume()
            }
            5.toByte() -> {
                if (errorCode == 4) {
                    miniDownload.start(activity, miniDownloadData, true, true)
                    updateProgress(0)
                } else {
                    miniDownload.resume()
                }
            }
            else -> {}
        }
        lifecycle?.addObserver(this)
    }

    private fun showMobileDataConfirmDialog(onConfirm: Action) {
        // Converts the remaining bytes to gigabytes with at most two decimals, so 1610612736 bytes
        // becomes "1.5GB".
        val formattedBytes = DecimalFormat("#.##").format((remainingBytes / 1024.0 / 1024.0 / 1024.0)) + "GB"
        val content = activity.getString(R.string.gaming_download_by_mobile_data_prompt) + formattedBytes
        // The colored span starts where the size suffix begins, so only the size is highlighted.
        val span = createColoredSpan(content, content.length - formattedBytes.length, formattedBytes.length, CGApp.getApp().getColor(R.color.common_dialog_foreground_color))
        val positive = CGApp.getApp().getString(R.string.common_ok)
        val negative = CGApp.getApp().getString(R.string.common_cancel)
        val positiveListener = ClickListener(onConfirm)
        val dialog = CustomDialog(activity)
        dialog.message = span
        dialog.positiveText = positive
        dialog.positiveListener = positiveListener
        dialog.negativeText = negative
        // Cancel only closes the prompt and leaves the download in its error state.
        dialog.negativeListener = null
        dialog.create()
        dialog.show()
    }

    /**
     * When the activity resumes, a paused or failed download is resumed. A completed or installed
     * one is checked again: installed maps to 6, a finished file maps to 4, and if neither holds
     * the dialog is cancelled.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResume() {
        AppLog.info("FullSpeedDownloadDialog", "lifecycle resume")
        when (status) {
            3.toByte(), 5.toByte() -> miniDownload.resume()
            4.toByte(), 6.toByte() -> {
                if (NetworkUtils.isAppInstalled(context, miniDownloadData.appId)) {
                    updateStatus(6)
                } else if (miniDownload.isDownloadComplete()) {
                    updateStatus(4)
                } else {
                    AppLog.info("FullSpeedDownloadDialog", "maybe uninstall or delete file")
                    cancel()
                }
            }
        }
    }

    /**
     * The listener's resume notification is treated as downloading again.
     */
    override fun onResume() {
        updateStatus(2)
    }

    /**
     * If the file is already complete, the dialog goes straight to 4. Otherwise it starts the
     * download when the "manual_download" config flag is set, then restores the bar from a total
     * size cached under the download URL. A cached value of 0 means the size is unknown and is
     * skipped, which also avoids dividing by zero in updateProgressByBytes.
     */
    override fun onReady() {
        when {
            miniDownload.isDownloadComplete() -> updateStatus(4)
            else -> {
                updateStatus(1)
                if (ConfigManager.instance.getBoolean("mini", "manual_download", false)) {
                    miniDownload.start(context, miniDownloadData, false, true)
                }
                val totalSize = CGApp.getAppContext().getSharedPreferences("content_length_file", Context.MODE_PRIVATE).getLong(miniDownloadData.url, 0L)
                if (totalSize > 0L) {
                    updateProgressByBytes(miniDownload.getProgress(), totalSize)
                }
            }
        }
    }

    override fun onProgress(downloaded: Long, total: Long) {
        updateStatus(2)
        updateProgressByBytes(downloaded, total)
        // Kept current so the mobile-data prompt can show what is still left to download.
        remainingBytes = total - downloaded
    }

    override fun onStart(data: MiniDownloadData) {
        updateStatus(2)
    }

    override fun onPause(downloaded: Long, total: Long) {
        updateStatus(3)
    }

    override fun onComplete() {
        ReporterHolder.getReporter().reportUserAction("mini_full_speed_download_complete")
        updateStatus(4)
    }

    override fun onFail(code: Int, msg: String) {
        AppLog.info("FullSpeedDownloadDialog", "download error, code:$code, message:$msg")
        errorCode = code
        updateStatus(5)
    }

    private fun updateProgress(progress: Int) {
        binding.progressBar.progress = progress
        binding.progressTv.text = getStringFormatted(R.string.general_full_speed_progress_info, progress / 10)
    }

    private fun updateProgressByBytes(downloaded: Long, total: Long) {
        // Maps bytes to the 0–1000 scale and clamps the result; for example, 300 of 1200 bytes
        // gives 250, which is shown as 25.
        val currentProgress = (downloaded * 1000 / total).coerceAtMost(1000L).coerceAtLeast(0L)
        updateProgress(currentProgress.toInt())
    }

    /**
     * Runs the caller's callback, announces that full-speed mode has ended, then detaches from the
     * controller and the lifecycle so no later callback touches the views.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
        NotifyCenter.instance.post(FullSpeedModeEvent(false))
        miniDownload.removeListener(this)
        lifecycle?.removeObserver(this)
    }

    override fun onInstalled() {
        updateStatus(6)
    }

    /**
     * Posted with true when the dialog is created and with false when it is dismissed.
     */
    class FullSpeedModeEvent(val enable: Boolean)

}
