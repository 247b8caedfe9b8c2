/*
 * Shows one movie card in a Home row and widens it into a mini-banner when focus rests on it.
 * Focus comes from the poster's clickable interaction source. A focus-keyed effect first fetches
 * details through the supplied loader and then sets a reveal flag. The width animation, the image
 * request and the HomeRowMiniBanner overlay all follow the combined expanded value. Details and
 * loading state live per movie id, language badges come from the shared MovieLanguageRegistry, and
 * the fixed-height caption keeps poster heights equal across a row.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.telvitor.app.core.DevicePerformance
import com.telvitor.app.core.MiniBannerPrefs
import com.telvitor.app.data.repository.MovieLanguageRegistry
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.ui.components.LanguageBadge
import com.telvitor.app.ui.home.HomeCardContentType
import com.telvitor.app.ui.home.MovieCardUi
import com.telvitor.app.ui.movies.buildMetadataLine
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import kotlinx.coroutines.delay

/** Largura do card expandido em mini-banner. */
private val BannerWidth = 380.dp

/** Tempo até o banner expandir após o foco. */
private const val ExpandDelayMs = 600L

/** Antecipação do carregamento do detalhe em relação à expansão. */
private const val PrefetchDelayMs = 200L

/** Duração da animação de largura ao expandir. */
private const val TransitionMs = 220

/**
 * Altura fixa da legenda abaixo do poster. Todo card da linha reserva esta
 * altura para que o poster tenha a mesma altura em todos.
 */
private val CaptionHeight = 44.dp

/**
 * Capa padrão de uma fileira DENTRO da Home.
 *
 * Poster com foco dourado, badge de idioma e legenda com título/nota/gênero.
 * Ao receber **foco**, o card expande em mini-banner (backdrop + título +
 * meta + sinopse curta). O detalhe é carregado sob demanda pelo próprio card.
 */
@Composable
fun HomeRowMovieCard(
    movie: MovieCardUi,
    onClick: () -> Unit,
    collapsedWidth: Dp,
    loadMovieDetails: suspend (Int) -> MovieDetails?,
    modifier: Modifier = Modifier,
    // FocusRequester externo opcional.
    focusRequester: FocusRequester? = null,
    showCaption: Boolean = true,
) {
    // Passed to clickable below and read here, so the border, the expansion and the focus effect
    // all react to the clickable's own focus.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    val context = LocalContext.current

    // Detalhe sob demanda: null até o foco pedir.
    var details by remember(movie.id) { mutableStateOf<MovieDetails?>(null) }
    // Blocks a second fetch. Together with details it resets when movie.id changes, and alone when
    // a load ends without details, so refocusing the same movie reuses loaded details.
    var loading by remember(movie.id) { mutableStateOf(false) }
    // Foco "confirmado" para a expansão: atrasado para passagens rápidas
    // não dispararem a expansão.
    var revealed by remember { mutableStateOf(false) }

    // Preferência do usuário pelo mini-banner.
    val miniBanner = MiniBannerPrefs.enabled

    // Ciclo do foco: prefetch curto, depois o reveal (expansão). Sair do foco
    // (ou desligar a preferência) cancela os estágios e recolhe na hora.
    LaunchedEffect(isFocused, movie.id, miniBanner) {
        // Leaving focus or turning the preference off collapses at once. Because the effect is
        // keyed on isFocused, a focus change also cancels any pending delay or load from the
        // previous run.
        if (!isFocused || !miniBanner) { revealed = false; return@LaunchedEffect }
        delay(PrefetchDelayMs) // foco "firme": já busca o detalhe
        if (!loading) {
            loading = true
            // The load is awaited inline, so the reveal waits for it.
            try {
                details = loadMovieDetails(movie.id)
            } finally {
                if (details == null) loading = false
            }
        }
        // The remaining 400 ms (600 − 200) runs after the load returns. A 150 ms load therefore
        // opens the banner at 200 + 150 + 400 = 750 ms after focus.
        delay(ExpandDelayMs - PrefetchDelayMs)
        revealed = true
    }
    // Checking isFocused here collapses the card in the same frame focus is lost, before the
    // effect reruns and clears revealed.
    val expanded = isFocused && revealed && miniBanner
    // Fixed 2:3 poster, so a 120 dp card is 180 dp tall. Expansion changes only the width, never
    // this height.
    val posterHeight = 1.5f * collapsedWidth
    // Expanding tweens for 220 ms with FastOutSlowIn. Collapsing always snaps, and on low-end
    // devices expanding snaps as well.
    val width by animateDpAsState(
        targetValue = if (expanded) BannerWidth else collapsedWidth,
        // Em aparelho fraco o snap cancela a expansão animada por completo.
        animationSpec = if (!expanded || DevicePerformance.isLowEnd) snap() else tween(TransitionMs, easing = FastOutSlowInEasing),
        label = "homeRowCardWidth",
    )

    // Expandido, usa o backdrop do detalhe (quando houver); senão, o poster.
    val imageUrl = (if (expanded) details?.backdropUrl else null) ?: movie.posterUrl

    // Decode limitado ao tamanho exibido. O ImageRequest vive em `remember`
    // para não refazer o decode a cada recomposição; crossfade desligado.
    val density = LocalDensity.current
    // The decode size follows the displayed box. At density 2, an expanded card is 380 dp, which
    // gives 760 px wide. A collapsed 120 dp card gives 240 × 360 px.
    val imageSize = remember(collapsedWidth, density, expanded) {
        with(density) {
            Size(
                (if (expanded) BannerWidth else collapsedWidth).roundToPx(),
                posterHeight.roundToPx(),
            )
        }
    }
    // A new request is built only when the URL, size or expansion changes. A null URL leaves it
    // null, and the placeholder box below is drawn instead.
    val imageRequest = remember(imageUrl, context, expanded, imageSize) {
        imageUrl?.let { url ->
            ImageRequest.Builder(context)
                .data(url)
                .size(imageSize)
                .crossfade(false)
                .build()
        }
    }

    // The column takes the animated width, so the poster and caption grow and shrink together.
    Column(modifier = modifier.width(width)) {
        // Order matters here. Placing focusRequester before clickable binds the optional external
        // requester to the clickable's focus target. Clipping before background and border makes
        // both follow the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(posterHeight)
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick,
                )
                .semantics { contentDescription = movie.title }
                .clip(shape)
                .background(TelvitorColors.surfaceDark)
                .border(
                    width = if (isFocused) 2.dp else 0.dp,
                    color = if (isFocused) TelvitorColors.goldFocused else Color.Transparent,
                    shape = shape,
                ),
        ) {
            // The image is cropped to fill the box, so the poster and the wider backdrop both
            // cover the full area without letterboxing.
            if (imageRequest != null) {
                AsyncImage(
                    model = imageRequest,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Uses the same color as the poster background, so a card with no image URL still
                // shows a solid slot.
                Box(modifier = Modifier.fillMaxSize().background(TelvitorColors.surfaceDark))
            }

            // Faixas de idioma: pede os idiomas do filme após um breve atraso;
            // o badge aparece quando o registry já os conhece.
            val isMovie = movie.contentType == HomeCardContentType.MOVIE
            // Only movie cards ask the registry. Other content types never show a language badge.
            if (isMovie) {
                // Keyed on movie.id, the request is sent once per movie after 700 ms in
                // composition. It is cancelled if the card leaves composition earlier.
                LaunchedEffect(movie.id) {
                    delay(700)
                    MovieLanguageRegistry.request(movie.id, movie.title)
                }
            }
            // Read during composition. The badge shows only when the registry returns a non-null
            // value for this id and title.
            val badgeLangs = if (isMovie) MovieLanguageRegistry.languagesOf(movie.id, movie.title) else null
            // Pinned to the top-right corner of the poster, with children right-aligned and spaced
            // 3 dp apart.
            Column(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.End,
            ) {
                if (badgeLangs != null) LanguageBadge(badgeLangs)
            }

            // Drawn last inside the poster Box, so it sits above the image and the badges.
            HomeRowMiniBanner(visible = expanded, movie = movie, details = details)
        }

        // Legenda fixa abaixo do poster: título + nota + gênero. A altura é
        // sempre a mesma, assim todos os pôsteres ficam alinhados.
        if (showCaption) Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(CaptionHeight)
                .padding(start = 2.dp, end = 2.dp, top = 6.dp)
                // Um tap na legenda também abre o card.
                .pointerInput(onClick) { detectTapGestures(onTap = { onClick() }) },
        ) {
            // Com o card expandido, a legenda fica vazia.
            if (!expanded) Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = movie.title,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                color = TelvitorColors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A zero or negative rating counts as missing, just as a blank genre does below.
            val rating = movie.rating?.takeIf { it > 0.0 }
            val genre = movie.genreLabel?.takeIf { it.isNotBlank() }
            // When both values are missing the row is left out, and the caption holds only the
            // title within its fixed height.
            if (rating != null || genre != null) {
                Row(modifier = Modifier.padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (rating != null) {
                        Icon(
                            imageVector = Icons.Filled.Star,
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = TelvitorColors.goldPrimary,
                        )
                        // Formatted with one decimal in the default locale, so 8.46 becomes "
                        // 8.5". The leading space separates the number from the star.
                        Text(
                            text = " %.1f".format(rating),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = TelvitorColors.textSecondary,
                        )
                    }
                    if (genre != null) {
                        // The dot separator appears only when a rating comes before the genre.
                        // Otherwise the genre starts flush left.
                        Text(
                            text = (if (rating != null) "  ·  " else "") + genre,
                            fontSize = 11.sp,
                            color = TelvitorColors.textSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            }
        }
    }
}

/**
 * Faixa inferior do mini-banner: título, metadados e sinopse curta sobre um
 * degradê, visível apenas com o card expandido.
 */
@Composable
private fun BoxScope.HomeRowMiniBanner(
    visible: Boolean,
    movie: MovieCardUi,
    details: MovieDetails?,
) {
    // Aligned to the bottom of the poster through BoxScope. It fades in over 180 ms and out over
    // 140 ms, apart from the width animation, which snaps when collapsing.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth(),
        enter = fadeIn(tween(180)),
        exit = fadeOut(tween(140)),
    ) {
        // The vertical gradient runs from transparent to 92 % background, keeping the text
        // readable over the backdrop image.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            TelvitorColors.backgroundPrimary.copy(alpha = 0.92f),
                        ),
                    ),
                )
                .padding(TelvitorDimens.spaceM),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(verticalArrangement = Arrangement.Top) {
                // The title is repeated here because the caption below the poster is emptied while
                // the card is expanded.
                Text(
                    text = movie.title,
                    style = MaterialTheme.typography.titleMedium,
                    color = TelvitorColors.textPrimary,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Built from the loaded details. Until they arrive, every detail argument is null.
                val meta = buildMetadataLine(
                    null,
                    details?.year,
                    details?.durationLabel,
                    emptyList(),
                    details?.ageRating,
                )
                // Hidden when the line is blank, for example before details load.
                if (meta.isNotBlank()) {
                    Text(
                        text = meta,
                        style = MaterialTheme.typography.labelSmall,
                        color = TelvitorColors.goldPrimary,
                        modifier = Modifier.padding(top = 2.dp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The plot shows only when it is present and non-blank, capped at two lines with
                // an ellipsis.
                details?.plot?.takeIf { it.isNotBlank() }?.let { plot ->
                    Text(
                        text = plot,
                        style = MaterialTheme.typography.bodySmall,
                        color = TelvitorColors.textSecondary,
                        modifier = Modifier.padding(top = 4.dp),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
