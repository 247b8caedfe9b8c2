/*
 * Grabs the player's current frame as a small JPEG thumbnail under filesDir/thumbnails, named per
 * profile so profiles don't overwrite each other's frames, and deletes such files.
 */
package com.telvitor.app.core.media

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object FrameCaptureHelper {
    @Volatile
    private var profileTag: String = ""

    fun setProfileTag(tag: String) {
        profileTag = tag
    }

    suspend fun captureFrame(context: Context, surface: SurfaceView, contentId: Int): String? = runCatching {
        val w = surface.width
        val h = surface.height
        if (w <= 0 || h <= 0) return null
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val ok = suspendCancellableCoroutine { cont ->
            PixelCopy.request(surface, bitmap, { result -> cont.resume(result == PixelCopy.SUCCESS) }, Handler(Looper.getMainLooper()))
        }
        if (!ok) return null
        withContext(Dispatchers.IO) {
            val scaled = Bitmap.createScaledBitmap(bitmap, 320, (320L * h / w).toInt().coerceAtLeast(1), true)
            val file = File(File(context.filesDir, "thumbnails").apply { mkdirs() }, "$profileTag$contentId.jpg")
            file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            file.absolutePath
        }
    }.getOrNull()

    fun deleteThumbnail(path: String) {
        runCatching { File(path).delete() }
    }
}
