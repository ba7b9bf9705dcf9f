/*
 * Downsizes an image file on an IO coroutine and hands a file back to a callback on the main
 * thread. It reads only the bounds to pick a power-of-two sample size and reads EXIF orientation.
 * For JPEG, PNG or BMP sources it decodes the reduced bitmap, rotates it upright and writes it
 * into image_cache under the external cache directory. For unsupported types or when writing
 * throws, the callback receives the original file.
 */
package com.netease.android.cloudgame.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

import com.netease.android.cloudgame.application.CGApp
import app.cloud.game.client.log.AppLog

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ImageUtils {

    /**
     * done always runs on the main thread, with either the compressed copy or the source file.
     * quality only matters for JPEG output, since PNG compression ignores it.
     */
    fun autoCompress(
        source: String,
        longerLimit: Int,
        done: (File) -> Unit,
        quality: Int = 60
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true

            BitmapFactory.decodeFile(source, opts)
            var width = opts.outWidth
            var height = opts.outHeight
            val type = opts.outMimeType
            // Example: a 4000x3000 image with a limit of 1080 halves three times, to 500x375,
            // giving inSampleSize 8.
            var inSampleSize = 1
            // Halve the sampled size until both sides fit the limit
            while (width > longerLimit || height > longerLimit) {
                width /= 2
                height /= 2
                inSampleSize *= 2
            }

            val file = File(source)
            var degree = 0
            // An unreadable file or missing EXIF data only logs the exception and leaves degree at
            // 0, so the image is not rotated.
            if (source.isNotEmpty()) {
                try {
                    val exifInterface = ExifInterface(source)
                    val orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                    // Only the three pure rotations are mapped. Flipped or transposed orientations
                    // leave degree at 0.
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                        ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                        ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                    }
                } catch (e: Exception) {
                    AppLog.logException(e)
                }
            }

            val validTypes = listOf("jpg", "jpeg", "png", "bmp")
            // The check is a case-insensitive substring test on the MIME type, so image/jpeg
            // passes while image/webp or image/gif return the source unchanged.
            val isValidType = validTypes.any { type?.contains(it, true) ?: false }
            if (type == null || !isValidType) {
                GlobalScope.launch(Dispatchers.Main) {
                    done(file)
                }
                return@launch
            }

            opts.inJustDecodeBounds = false
            opts.inSampleSize = inSampleSize
            val isPng = type.contains("png", true)

            val cacheDir = File(CGApp.getApplication().externalCacheDir, "image_cache")
            // A plain file named image_cache is removed so that the directory can be created in
            // its place.
            if (cacheDir.exists() && cacheDir.isFile) cacheDir.delete()
            if (!cacheDir.exists()) cacheDir.mkdirs()
            // Only the text before the first dot is kept, so photo.v2.bmp becomes photo.jpg.
            // Sources with the same stem share one output file, which is deleted before writing.
            val compressedFileName =
                file.name.substringBefore(".") + "." + if (isPng) "png" else "jpg"
            val compressedFile = File(cacheDir, compressedFileName)
            if (compressedFile.exists()) compressedFile.delete()

            var bos: BufferedOutputStream? = null
            try {
                bos = FileOutputStream(compressedFile).buffered()
                // 读入 bitmap
                var bitmap = BitmapFactory.decodeFile(source, opts)
                // 旋转 bitmap
                if (degree != 0) {
                    val w = bitmap.width
                    val h = bitmap.height
                    val matrix = Matrix()
                    matrix.postRotate(degree.toFloat())
                    val old = bitmap
                    // The rotation matrix produces an upright copy. The old bitmap is recycled
                    // only when a distinct object came back, since createBitmap may return the
                    // same one.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
                    if (bitmap != old) old.recycle()
                }
                // 写入 bos
                val format = if (isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                bitmap.compress(format, quality, bos)
                bitmap.recycle()
                bos.flush()
                bos.close()
                // Returning here means the fallback below, which reports the original file, runs
                // only after an exception.
                launch(Dispatchers.Main) {
                    done(compressedFile)
                }
                return@launch
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    bos?.close()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }
            }
            launch(Dispatchers.Main) {
                done(file)
            }
        }
    }
}
