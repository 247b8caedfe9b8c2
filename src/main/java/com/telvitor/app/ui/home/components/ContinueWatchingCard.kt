/*
 * Draws a fixed-width card for one in-progress playback entry: a clickable 16:9 image area with a
 * thin progress bar along its bottom edge, then the title and, for episodes, a season/episode line
 * beneath it. The PlaybackProgress supplies everything. Its positions go through
 * computeProgressPercent to size the bar, and the first non-null of local thumbnail file, backdrop
 * URL and poster URL becomes the Coil image model. One remembered interaction source is shared by
 * the clickable and telvitorFocusStyle, so the focus visuals follow the same element that
 * receives the click.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.telvitor.app.data.repository.computeProgressPercent
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import java.io.File

/**
 * Default card width when the caller passes none. The image height follows from the 16:9 ratio, so
 * 220dp wide gives about 123.75dp tall.
 */
private val CardWidth = 220.dp

/**
 * Card de progresso em formato 16:9.
 *
 * Estrutura:
 *  • Container clicável com foco (estilo aplicado via [telvitorFocusStyle]).
 *  • Imagem 16:9 ocupando o container inteiro — thumbnail local quando
 *    disponível, senão backdrop e, por último, o pôster.
 *  • Sem imagem, mostra o emoji 🍿 centralizado sobre o fundo `surfaceDark`.
 *  • Barra de progresso gold na parte inferior da imagem.
 *  • Título + (T/E) **abaixo** do container.
 */
@Composable
fun ContinueWatchingCard(
    progress: PlaybackProgress,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = CardWidth,
) {
    // Remembered so the same instance survives recomposition, because both the clickable and the
    // focus style must observe this one source.
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    // The result is clamped to 0..1 only where the bar is drawn, so any value outside that range
    // shows as an empty or a full bar.
    val fraction = computeProgressPercent(
        positionMs = progress.positionMs,
        durationMs = progress.durationMs,
    )
    // Precedence is thumbnail, then backdrop, then poster. A non-null thumbnailPath always wins,
    // and the file's existence is not checked here. With no thumbnail, a backdrop URL and a poster
    // URL, the backdrop string is used. When all three are null the result is null.
    val imageData: Any? = progress.thumbnailPath?.let { File(it) }
        ?: progress.backdropUrl
        ?: progress.posterUrl
    // Read during composition because ImageRequest.Builder needs a Context.
    val context = LocalContext.current

    // Requisição sem crossfade, recriada só quando a imagem ou o contexto mudam.
    val request = remember(imageData, context) {
        // A null image model yields a null request, which selects the emoji fallback below.
        imageData?.let {
            ImageRequest.Builder(context)
                .data(it)
                .crossfade(false)
                .build()
        }
    }

    // Only the column width is fixed. The image box fills it, and its height comes from the aspect
    // ratio.
    Column(
        modifier = modifier.width(width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Container 16:9 clicável ─────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick,
                ),
        ) {
            // Imagem 16:9 preenchendo o container, com o estilo de foco
            // ligado à mesma interactionSource do clickable. ─────────────
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .telvitorFocusStyle(
                        interactionSource = interaction,
                        shape = shape,
                        borderWidth = TelvitorDimens.focusBorderWidthCard,
                        focusScale = TelvitorDimens.focusScaleCard,
                        animationMillis = TelvitorDimens.focusAnimationMillisCard,
                    )
                    .clip(shape)
                    .background(TelvitorColors.surfaceDark),
            ) {
                // Only one of the image or the emoji is drawn. The progress bar after this branch
                // is drawn in both cases and overlays whichever was drawn.
                if (request != null) {
                    // Crop fills the whole 16:9 box, so a 2:3 poster has its top and bottom cut
                    // off instead of showing empty bands.
                    AsyncImage(
                        model = request,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // Sem imagem: emoji centralizado.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Drawn over the surfaceDark background when there is no image model at
                        // all.
                        Text(
                            text = "🍿",
                            style = MaterialTheme.typography.headlineMedium,
                        )
                    }
                }

                // Barra de progresso sobreposta na parte inferior da imagem ──
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(6.dp)
                        .background(TelvitorColors.backgroundPrimary.copy(alpha = 0.6f)),
                ) {
                    // Fills a share of the 6dp track equal to the clamped fraction. For example,
                    // 0.25 on a 220dp card paints 55dp gold.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(fraction.coerceIn(0f, 1f))
                            .background(TelvitorColors.goldPrimary),
                    )
                }
            }
        }

        // Título + (T/E) abaixo do container ─────────────────────────────
        Text(
            text = progress.title,
            style = MaterialTheme.typography.bodySmall,
            color = TelvitorColors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = TelvitorDimens.spaceXs),
        )
        // Both numbers must be present. A missing season or episode hides the line, and
        // non-episode content never shows it.
        if (progress.contentType == PlaybackContentType.EPISODE &&
            progress.seasonNumber != null && progress.episodeNumber != null
        ) {
            // For example, season 2 and episode 5 render as "T2 • E5".
            Text(
                text = "T${progress.seasonNumber} • E${progress.episodeNumber}",
                style = MaterialTheme.typography.bodySmall,
                color = TelvitorColors.textSecondary,
                maxLines = 1,
            )
        }
    }
}
