/*
 * Draws one poster card for a content row: a fixed-width column with a 2:3 poster area on top and
 * the title below it. The poster is decoded by Coil at the card's own pixel size, and a branded
 * placeholder takes its place when there is no URL. Rating and language badges sit stacked in the
 * top-right corner, and an optional text label sits bottom-left. One interaction source is shared
 * by the clickable modifier and the focus styling, so the styling sees the same interactions the
 * click handler does. For movies only, a delayed effect asks MovieLanguageRegistry to look up
 * languages, and composition reads them back from the same registry by id and title.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.telvitor.app.data.repository.MovieLanguageRegistry
import com.telvitor.app.ui.components.LanguageBadge
import com.telvitor.app.ui.components.RatingBadge
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.home.HomeCardContentType
import com.telvitor.app.ui.home.MovieCardUi
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import kotlinx.coroutines.delay

/**
 * Default card width; the poster height is always derived from it as 1.5 times the width, giving
 * the 2:3 ratio.
 */
private val CardWidth = 120.dp

/**
 * Card de filme para linhas. Quando o filme não tem URL de capa, exibe um placeholder
 * com a marca "TELVITOR" em vez de um quadrado vazio.
 */
@Composable
fun MoviePosterCard(
    ui: MovieCardUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    badge: String? = null,
    width: Dp = CardWidth,
    requester: FocusRequester? = null
) {
    // Remembered so it survives recomposition. The clickable sets indication to null, so any
    // visual feedback on focus or press comes only from telvitorFocusStyle reading this same
    // source.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)

    // Decodifica a capa no tamanho do card (proporção 2:3).
    val context = LocalContext.current
    val density = LocalDensity.current
    // Recomputed only when density or width changes. For example, 120dp at density 2.0 gives 240
    // by 360 pixels, so Coil decodes no larger than the card draws.
    val sizePx = remember(density, width) {
        Size(density.run { width.roundToPx() }, density.run { (width * 1.5f).roundToPx() })
    }
    val posterUrl = ui.posterUrl
    // Stays null when posterUrl is null, and that null is what selects the placeholder branch
    // below. Keying on sizePx rebuilds the request when the card is resized.
    val request = remember(posterUrl, context, sizePx) {
        posterUrl?.let {
            ImageRequest.Builder(context)
                .data(it)
                .size(sizePx)
                .crossfade(false)
                .build()
        }
    }

    Column(
        modifier = modifier
            .width(width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The focus requester is attached only when a caller passes one, letting that caller move
        // focus to this card. The title becomes the semantic description here because the poster
        // image itself has no content description.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick
                )
                .semantics { contentDescription = ui.title }
        ) {
            // Estilo de foco do card: borda e leve escala.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .telvitorFocusStyle(
                        interactionSource = interactionSource,
                        shape = shape,
                        borderWidth = TelvitorDimens.focusBorderWidthCard,
                        focusScale = TelvitorDimens.focusScaleCard,
                        animationMillis = TelvitorDimens.focusAnimationMillisCard
                    )
                    .clip(shape)
                    .background(TelvitorColors.surfaceDark)
            ) {
                // Shows the image when a request exists and the branded text placeholder
                // otherwise, so the card never renders as an empty box.
                if (request != null) {
                    AsyncImage(
                        model = request,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Placeholder de marca quando não há URL de capa.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(TelvitorDimens.spaceS),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("🍿", style = MaterialTheme.typography.titleLarge)
                        Text(
                            text = "TELVITOR\nSEM CAPA",
                            style = MaterialTheme.typography.bodySmall,
                            color = TelvitorColors.textSecondary,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // ----- Selos da capa: nota e idiomas (cima-dir) · badge (baixo-esq) -----
                val isMovie = ui.contentType == HomeCardContentType.MOVIE
                if (isMovie) {
                    // Keyed on ui.id, so the effect restarts when the card is reused for another
                    // item. If the card leaves composition within the 700 ms delay, the coroutine
                    // is cancelled and no lookup is requested, which skips cards that are only
                    // scrolled past.
                    LaunchedEffect(ui.id) {
                        delay(700) // aguarda antes de consultar os idiomas
                        MovieLanguageRegistry.request(ui.id, ui.title)
                    }
                }
                // Read during every composition; it is null for non-movie content, and a null
                // value hides the language badge.
                val languages =
                    if (isMovie) MovieLanguageRegistry.languagesOf(ui.id, ui.title) else null
                // Coluna única no canto superior direito: nota em cima, idiomas abaixo.
                Column(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    // A rating of null or 0.0 shows no badge, so only positive ratings are
                    // displayed.
                    ui.rating?.takeIf { it > 0.0 }?.let { RatingBadge(it) }
                    if (languages != null) {
                        LanguageBadge(languages)
                    }
                }

                // The optional caller-supplied label is drawn on a 75% opaque backdrop so it stays
                // readable over any poster.
                if (badge != null) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(6.dp)
                            .background(
                                TelvitorColors.backgroundPrimary.copy(alpha = .75f),
                                RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 5.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = badge,
                            style = MaterialTheme.typography.labelSmall,
                            color = TelvitorColors.goldPrimary
                        )
                    }
                }
            }
        }
        // Sits outside the clickable poster box, so tapping the title does not trigger onClick.
        // Long titles are cut to two lines with an ellipsis.
        Text(
            text = ui.title,
            style = MaterialTheme.typography.bodySmall,
            color = TelvitorColors.textPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = TelvitorDimens.spaceXs)
        )
    }
}
