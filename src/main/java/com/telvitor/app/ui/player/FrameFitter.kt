/*
 * Maps a screen format, the view size, the video aspect and any bars found inside the video to a
 * Spec giving frame size, offset and resize kind. ORIGINAL fills the view with FIT. FILL and
 * STRETCH scale the frame so its bar-free part covers the view. CINEMA goes through cinemaWindow,
 * a full-width window of CINEMASCOPE aspect. noVisibleChangeHint separately flags when FILL or
 * STRETCH would not change the picture.
 */
package com.telvitor.app.ui.player

/**
 * Converte o formato escolhido num pedido concreto de enquadramento para o quadro do vídeo.
 */
object FrameFitter {

    /**
     * Holds the frame size and its top-left offset; windowW and windowH default to the frame size
     * and differ only for CINEMA.
     */
    data class Spec(
        val width: Float,
        val height: Float,
        val x: Float,
        val y: Float,
        val resize: ResizeKind,
        val windowW: Float = width,
        val windowH: Float = height
    )

    fun compute(
        format: ScreenFormat,
        viewW: Float,
        viewH: Float,
        videoAspect: Float?,
        bars: LetterboxBars?,
        cinemaResize: ResizeKind
    ): Spec {
        fun full(resize: ResizeKind) = Spec(viewW, viewH, 0f, 0f, resize)

        return when (format) {
            ScreenFormat.ORIGINAL -> full(ResizeKind.FIT)

            ScreenFormat.CINEMA -> cinemaWindow(viewW, viewH, videoAspect, bars)

            ScreenFormat.FILL, ScreenFormat.STRETCH -> {
                val resize = if (format == ScreenFormat.FILL) ResizeKind.ZOOM else ResizeKind.FILL
                // Bars are ignored if data is missing, the view is empty, both bar sums are under
                // MIN_BAR, or content is under 40% of the frame on either axis.
                if (bars == null || videoAspect == null || videoAspect <= 0f ||
                    viewW <= 0f || viewH <= 0f ||
                    (bars.vertical < MIN_BAR && bars.horizontal < MIN_BAR) ||
                    (1f - bars.vertical) < 0.4f || (1f - bars.horizontal) < 0.4f
                ) {
                    full(resize)
                } else {
                    // Escala o quadro para que a parte sem barras embutidas ocupe a tela inteira.
                    val contentW = 1f - bars.horizontal
                    val contentH = 1f - bars.vertical
                    val w: Float
                    val h: Float
                    if (format == ScreenFormat.STRETCH) {
                        w = viewW / contentW
                        h = viewH / contentH
                    } else {
                        // For example, a 1920x1080 view with 16:9 video and bars of 0.1 at top and
                        // bottom gives w = max(1920, 2400) = 2400, h = 1350, x = -240 and y =
                        // -135, so the 1080-pixel content band fills the view.
                        w = maxOf(viewW / contentW, videoAspect * viewH / contentH)
                        h = w / videoAspect
                    }
                    // The offset puts the content's centre, at (left + 1 - right) / 2 of the
                    // frame, on the view's centre.
                    Spec(
                        w, h,
                        x = viewW / 2f - (bars.left + 1f - bars.right) / 2f * w,
                        y = viewH / 2f - (bars.top + 1f - bars.bottom) / 2f * h,
                        resize = ResizeKind.FILL
                    )
                }
            }
        }
    }

    private fun cinemaWindow(
        viewW: Float, viewH: Float, videoAspect: Float?, bars: LetterboxBars?
    ): Spec {
        if (viewW <= 0f || viewH <= 0f) return Spec(viewW, viewH, 0f, 0f, ResizeKind.FIT)
        val w = viewW
        // The window is full width and at most viewW / CINEMASCOPE tall, so a 1920x1080 view gives
        // about 803.
        val h = minOf(viewH, viewW / CINEMASCOPE)

        if (bars != null && videoAspect != null && videoAspect > 0f &&
            (bars.vertical >= MIN_BAR || bars.horizontal >= MIN_BAR) &&
            (1f - bars.vertical) >= 0.4f && (1f - bars.horizontal) >= 0.4f
        ) {
            val contentW = 1f - bars.horizontal
            val contentH = 1f - bars.vertical
            // Content at least 2.3422 wide is matched to the window width only; narrower content
            // is scaled below to cover the window.
            if (videoAspect * contentW / contentH >= 2.3422f) {
                val scale = viewW / contentW
                val vh = scale / videoAspect
                return Spec(
                    scale, vh,
                    x = w / 2f - (bars.left + 1f - bars.right) / 2f * scale,
                    y = h / 2f - (bars.top + 1f - bars.bottom) / 2f * vh,
                    resize = ResizeKind.FILL,
                    windowW = w, windowH = h
                )
            }
            val scale = maxOf(viewW / contentW, videoAspect * h / contentH)
            val vh = scale / videoAspect
            return Spec(
                scale, vh,
                x = w / 2f - (bars.left + 1f - bars.right) / 2f * scale,
                y = h / 2f - (bars.top + 1f - bars.bottom) / 2f * vh,
                resize = ResizeKind.FILL,
                windowW = w, windowH = h
            )
        }

        // Without usable bars, video at least 2.3422 wide is fitted and narrower video is zoomed.
        if (videoAspect != null && videoAspect >= 2.3422f) {
            return Spec(w, h, 0f, 0f, ResizeKind.FIT, windowW = w, windowH = h)
        }
        return Spec(w, h, 0f, 0f, ResizeKind.ZOOM, windowW = w, windowH = h)
    }

    fun noVisibleChangeHint(
        format: ScreenFormat,
        videoAspect: Float?,
        viewAspect: Float,
        bars: LetterboxBars?
    ): String? {
        if (format == ScreenFormat.ORIGINAL || format == ScreenFormat.CINEMA) return null
        if (videoAspect == null || videoAspect <= 0f || viewAspect <= 0f) return null
        // The check allows a 3% difference: 1.78 against 1.7778 differs by about 0.1%, so the hint
        // is returned when there are also no bars.
        val videoFillsView = kotlin.math.abs(videoAspect / viewAspect - 1f) < 0.03f
        val hasBars = bars != null && (bars.vertical >= MIN_BAR || bars.horizontal >= MIN_BAR)
        return if (videoFillsView && !hasBars) {
            "Este vídeo já tem a proporção da tela, então este formato não muda a imagem."
        } else null
    }

    private const val MIN_BAR = 0.04f

    const val CINEMASCOPE = 2.39f
}
