/*
 * Draws a full-size backdrop over a radial gradient, or a faded poster-shaped image from logoUrl
 * when the backdrop is absent, fails to load or is judged unusable. A three-state flag, reset
 * whenever backdropUrl changes, decides which branch composes. While it is null the backdrop loads
 * invisibly. Coil's success callback then settles it through BackdropQuality.isUsable with the
 * decoded size, and an error settles it to false. Only once it is false does the second image
 * compose, so the logo never flashes over a backdrop that turns out usable.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import coil.size.Size
import com.telvitor.app.core.DevicePerformance
import com.telvitor.app.ui.theme.TelvitorColors

/**
 * Fundo com o backdrop sobre um gradiente radial. Se não houver backdrop, se ele
 * falhar ou não for utilizável, mostra a imagem de logoUrl alinhada ao lado.
 */
@Composable
fun BackdropImage(
    backdropUrl: String?, 
    logoUrl: String?, 
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.TopCenter,
    maxSize: Int = 800,
    heightFraction: Float = 0.90f,
    logoAlpha: Float = 0.55f,
    logoAlignment: Alignment = Alignment.CenterEnd,
    logoEndPadding: Dp = 24.dp
) {
    // null = ainda carregando, true = backdrop utilizável, false = usar o logo
    val showBackdrop = remember(backdropUrl) {
        // Starts undecided only when there is a url to try; otherwise it is false at once and the
        // logo shows on first composition.
        mutableStateOf<Boolean?>(if (!backdropUrl.isNullOrBlank()) null else false)
    }
    val context = LocalContext.current

    Box(
        modifier = modifier.background(
            Brush.radialGradient(
                colors = listOf(TelvitorColors.surfaceDark, TelvitorColors.backgroundSecondary),
                radius = 1200f,
            )
        ),
        contentAlignment = Alignment.TopStart
    ) {
        if (!backdropUrl.isNullOrBlank() && showBackdrop.value != false) {
            // Remembered per url, context and maxSize so recomposition reuses the same request
            // instead of restarting the load. Any positive maxSize requests a 1280×720 size with
            // FIT scaling, while zero or less leaves the size unset.
            val imageRequest = remember(backdropUrl, context, maxSize) {
                ImageRequest.Builder(context)
                    .data(backdropUrl)
                    .crossfade(DevicePerformance.fadeMs(250))
                    .apply {
                        if (maxSize > 0) {
                            size(Size(1280, 720))
                            scale(Scale.FIT)
                        }
                    }
                    .build()
            }

            // Stays composed but at zero alpha while undecided, so the load runs and its result
            // can be checked before anything is seen; a rejected or failed image then removes this
            // branch entirely.
            AsyncImage(
                model = imageRequest,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().alpha(if (showBackdrop.value == true) 1f else 0f),
                onSuccess = { successState ->
                    val drawable = successState.result.drawable
                    showBackdrop.value = BackdropQuality.isUsable(
                        backdropUrl,
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight,
                        maxSize
                    )
                },
                onError = {
                    showBackdrop.value = false
                },
                alignment = alignment,
                contentScale = ContentScale.Crop
            )
        }

        // Also needs a non-blank logoUrl; without one, a missing backdrop leaves only the
        // gradient.
        if (showBackdrop.value == false && !logoUrl.isNullOrBlank()) {
            val logoRequest = remember(logoUrl, context) {
                ImageRequest.Builder(context)
                    .data(logoUrl.withTmdbSize("w780"))
                    .crossfade(DevicePerformance.fadeMs(250))
                    .build()
            }

            AsyncImage(
                model = logoRequest,
                contentDescription = null,
                modifier = Modifier
                    .align(logoAlignment)
                    .padding(end = logoEndPadding)
                    .fillMaxHeight(heightFraction)
                    .aspectRatio(2f / 3f)
                    .alpha(logoAlpha),
                contentScale = ContentScale.Fit
            )
        }
    }
}
