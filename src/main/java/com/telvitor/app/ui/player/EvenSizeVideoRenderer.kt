/*
 * Extends Media3's MediaCodecVideoRenderer and changes only the MediaFormat handed to the decoder,
 * raising odd sizes to even ones. Every constructor argument is passed unchanged to the parent.
 */
package com.telvitor.app.ui.player

import android.content.Context
import android.media.MediaFormat
import android.os.Handler
import androidx.media3.common.Format
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener

internal class EvenSizeVideoRenderer(
    context: Context,
    selector: MediaCodecSelector,
    allowedJoiningTimeMs: Long,
    enableDecoderFallback: Boolean,
    handler: Handler,
    listener: VideoRendererEventListener,
    maxDroppedFramesToNotify: Int,
) : MediaCodecVideoRenderer(
    context,
    selector,
    allowedJoiningTimeMs,
    enableDecoderFallback,
    handler,
    listener,
    maxDroppedFramesToNotify,
) {
    override fun getMediaFormat(
        format: Format,
        codecMimeType: String,
        codecMaxValues: CodecMaxValues,
        playbackSpeed: Float,
        deviceNeedsNoPostProcessWorkaround: Boolean,
        tunnelingAudioSessionId: Int,
    ): MediaFormat {
        // The parent builds the full format first, so the rounding below only edits values it has
        // already set.
        val mediaFormat = super.getMediaFormat(
            format,
            codecMimeType,
            codecMaxValues,
            playbackSpeed,
            deviceNeedsNoPostProcessWorkaround,
            tunnelingAudioSessionId,
        )
        // Arredonda dimensões ímpares para o próximo número par.
        listOf("width", "height", "max-width", "max-height").forEach { key ->
            if (mediaFormat.containsKey(key)) {
                // A value stored with a non-integer type makes getInteger throw, and runCatching
                // turns that into null so the key is skipped. For example, 1079 becomes 1080,
                // while 1080 is left alone.
                runCatching { mediaFormat.getInteger(key) }
                    .getOrNull()
                    ?.takeIf { it % 2 == 1 }
                    ?.let { mediaFormat.setInteger(key, it + 1) }
            }
        }
        // Returns the same instance the parent created, now holding even sizes.
        return mediaFormat
    }
}
