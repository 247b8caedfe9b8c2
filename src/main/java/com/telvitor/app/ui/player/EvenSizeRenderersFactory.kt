/*
 * Builds the player's video renderers so that video goes only through EvenSizeVideoRenderer, which
 * rounds odd frame dimensions up before the codec is configured. All other renderer kinds keep
 * DefaultRenderersFactory's behaviour.
 */
package com.telvitor.app.ui.player

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.VideoRendererEventListener

/**
 * Fábrica de renderizadores que usa [EvenSizeVideoRenderer], garantindo dimensões pares
 * no formato entregue ao codec.
 */
internal class EvenSizeRenderersFactory(context: Context) : DefaultRenderersFactory(context) {

    /**
     * Replaces the inherited video renderer list without calling super, so no stock
     * MediaCodecVideoRenderer is added next to the custom one.
     */
    @Suppress("LongParameterList")
    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>,
    ) {
        // The trailing 50 fills the renderer's maxDroppedFramesToNotify parameter.
        out.add(
            EvenSizeVideoRenderer(
                context,
                mediaCodecSelector,
                allowedVideoJoiningTimeMs,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                50,
            ),
        )
    }
}
