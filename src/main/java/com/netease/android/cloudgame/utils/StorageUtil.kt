/*
 * Empties the image_cache folder in the app's external cache directory on an IO coroutine. This is
 * the folder where ImageUtils writes compressed images.
 */
package com.netease.android.cloudgame.utils

import com.netease.android.cloudgame.application.CGApp
import app.cloud.game.client.log.AppLog

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object StorageUtil {

    /**
     * 清空无用的缓存文件
     */
    fun clearCache() {
        GlobalScope.launch(Dispatchers.IO) {
            val cacheDir =
                File(CGApp.getApplication().externalCacheDir, "image_cache")
            // A plain file with this name is deleted here, after which exists() is false and no
            // listing happens.
            if (cacheDir.exists() && cacheDir.isFile) {
                cacheDir.delete()
            }
            // 清空缓存文件夹下所有的文件
            if (cacheDir.exists()) {
                try {
                    // Only direct entries are removed. A non-empty subfolder stays, because
                    // File.delete removes only empty directories, and any exception is logged
                    // rather than thrown.
                    cacheDir.listFiles()?.forEach {
                        it.delete()
                    }
                } catch (e: Exception) {
                    AppLog.e("StorageUtil", "clear cache error, $e")
                }
            }
        }
    }
}
