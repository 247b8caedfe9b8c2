/*
 * Draws one slide of the home screen's featured carousel, plus a loading placeholder of the same
 * height. The slide is a backdrop or poster image, layered gradients, and HeroBannerSlideContent (badge, title, synopsis
 * and action buttons). HeroBanner keeps no slide state of its own. The caller passes the current
 * item, its index and the count, and gets navigation back through
 * onNavigatePrevious/onNavigateNext. Those fire from either the arrow buttons or a horizontal
 * swipe. rememberHeroHeight sizes the banner and the placeholder, and the same height sets the
 * pixel size requested for the backdrop. A new item crossfades the text column through
 * AnimatedContent, while the image swaps through Coil's own crossfade.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.Orientation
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.telvitor.app.core.DevicePerformance
import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.ui.components.GoldenCurveDivider
import com.telvitor.app.ui.components.withTmdbSize
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.theme.interFamily
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

private const val HeroHeightFraction = 0.78f
/**
 * The image box fills this fraction of the hero width; at 1.0 it spans the full width, so its
 * CenterEnd alignment only takes effect if the value drops below 1.
 */
private const val HeroImageWidthFraction = 1.0f

/**
 * Floor for both the tablet and the phone branch of rememberHeroHeight, so very short screens
 * still get a usable banner.
 */
private val HeroHeightMin = 320.dp
private val HeroHeightMax = 560.dp
/**
 * Minimum net horizontal travel for a drag to count as a swipe; it is converted to pixels per
 * density, e.g. 128px at density 2.0.
 */
private val SwipeThreshold = 64.dp

/**
 * Altura do hero, responsiva.
 *
 * Em tablets/expanded (≥600dp): 96% da altura total da tela (no máximo 900dp).
 * Em phones: 62% da altura da tela (no máximo 520dp). Mínimo de 320dp em ambos.
 */
@Composable
fun rememberHeroHeight(): Float {
    // Width picks the branch, but the fraction is always applied to the screen height.
    val config = LocalConfiguration.current
    val screenH = config.screenHeightDp.dp
    val isTabletOrExpanded = config.screenWidthDp >= 600
    // Worked numbers: a phone 800dp tall gives 496dp; 900dp tall gives 558dp, clamped to 520;
    // 480dp tall gives 297.6dp, raised to 320. A tablet 800dp tall gives 768dp. The result is a
    // raw dp Float, so callers wrap it back with .dp.
    return if (isTabletOrExpanded) {
        (screenH * 0.96f).coerceIn(HeroHeightMin, 900.dp).value
    } else {
        (screenH * 0.62f).coerceIn(HeroHeightMin, 520.dp).value
    }
}

@Composable
@Suppress("LongParameterList")
fun HeroBanner(
    item: HomeFeaturedItem,
    index: Int,
    count: Int,
    onPrimaryClick: () -> Unit,
    onMoreInfoClick: () -> Unit,
    onNavigatePrevious: () -> Unit,
    onNavigateNext: () -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
    onFocusChanged: (Boolean) -> Unit = {},
    onBannerClick: (() -> Unit)? = null,
    onMomentClick: (() -> Unit)? = null,
) {
    // Height in dp as a plain Float; it drives both the Box height and the target pixel size of
    // the backdrop request.
    val heroHeightDp = rememberHeroHeight()
    val density = LocalDensity.current
    // Read once per composition and captured by the drag lambdas below.
    val swipeThresholdPx = with(density) { SwipeThreshold.toPx() }
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp.dp

    // Coil gets the hero's full pixel box as its decode target, e.g. 411dp at density 2.625 gives
    // 1079px wide. It is recomputed only when density, height or screen width changes.
    val imageSize = remember(density, heroHeightDp, screenWidthDp) {
        with(density) { Size(screenWidthDp.roundToPx(), heroHeightDp.dp.roundToPx()) }
    }

    // Children are drawn in declaration order: background image first, then the bottom and top
    // gradients, divider, arrows, indicator and finally the text column on top.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(heroHeightDp.dp)
            .graphicsLayer()
            .onFocusChanged { onFocusChanged(it.hasFocus) }
            .focusGroup()
            .pointerInput(onNavigatePrevious, onNavigateNext) {
                // Local to the pointerInput coroutine and reset on both drag start and drag end,
                // so each gesture is measured on its own. The block restarts whenever either
                // navigation callback changes.
                var totalDrag = 0f
                detectHorizontalDragGestures(
                    onDragStart = { totalDrag = 0f },
                    onDragEnd = {
                        when {
                            // A negative total means the finger moved left, which advances. At
                            // density 2.0 a net -150px drag triggers next and -100px does nothing.
                            totalDrag <= -swipeThresholdPx -> onNavigateNext()
                            // A rightward drag past the threshold goes back; drags within
                            // ±threshold fall through the when and are ignored.
                            totalDrag >= swipeThresholdPx -> onNavigatePrevious()
                        }
                        totalDrag = 0f
                    },
                    onHorizontalDrag = { change, dragAmount ->
                        change.consume()
                        totalDrag += dragAmount
                    },
                )
            },
    ) {
        // Shared by the backdrop and poster ImageRequest builders.
        val context = LocalContext.current

        // ── Imagem de hero: ancorada à direita, ocupando toda a altura.
        val heroImageModifier = Modifier
            .align(Alignment.CenterEnd)
            .fillMaxHeight()
            .fillMaxWidth(HeroImageWidthFraction)

        // Fallback order: a non-blank backdrop wins; otherwise any non-null poster, even a blank
        // one, takes the poster branch; otherwise only a gradient is shown.
        Box(modifier = Modifier.fillMaxSize().background(TelvitorColors.backgroundSecondary)) {
            when {
                !item.backdropUrl.isNullOrBlank() -> {
                    // Keyed on URL, context and target size, so the request is rebuilt only when
                    // one of them changes rather than on every recomposition.
                    val imageRequest = remember(item.backdropUrl, context, imageSize) {
                        ImageRequest.Builder(context)
                            .data(
                                item.backdropUrl?.withTmdbSize(
                                    // Low-end: backdrop menor (w780 em vez de w1280).
                                    if (DevicePerformance.isLowEnd) "w780" else "w1280",
                                ),
                            )
                            .size(imageSize)
                            // Crossfade curto; em low-end, sem crossfade.
                            .crossfade(if (DevicePerformance.isLowEnd) 0 else 300)
                            .build()
                    }
                    // The horizontal gradient stops run 95% at the left edge, 70% at 35% of the
                    // width and transparent from 70%. On a 1000px box, the text side up to 350px
                    // stays heavily covered, and everything past 700px shows the image unshaded.
                    Box(modifier = heroImageModifier) {
                        AsyncImage(
                            model = imageRequest,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            alignment = Alignment.Center,
                            contentScale = ContentScale.Crop,
                        )
                        // Gradient lateral — o backdrop fica vivo para a direita,
                        // esmaecendo para a esquerda onde o texto vive.
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .background(
                                    Brush.horizontalGradient(
                                        0.0f to TelvitorColors.backgroundSecondary.copy(alpha = 0.95f),
                                        0.35f to TelvitorColors.backgroundSecondary.copy(alpha = 0.7f),
                                        0.7f to Color.Transparent,
                                    ),
                                ),
                        )
                    }
                }

                // Without a backdrop, the poster sits centered at 80% of the hero height with a
                // 2:3 ratio, using Fit so nothing is cropped. For a 520dp hero that is 416dp tall
                // by about 277dp wide.
                item.posterUrl != null -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.radialGradient(
                                    listOf(TelvitorColors.surfaceDark, TelvitorColors.backgroundSecondary),
                                    radius = 1200f,
                                ),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // No target size is given here, unlike the backdrop, and the request is
                        // rebuilt only when the poster URL or context changes.
                        val imageRequest = remember(item.posterUrl, context) {
                            ImageRequest.Builder(context)
                                .data(item.posterUrl?.withTmdbSize("w780"))
                                .crossfade(DevicePerformance.fadeMs(250))
                                .build()
                        }
                        AsyncImage(
                            model = imageRequest,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxHeight(0.8f)
                                .aspectRatio(2f / 3f),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }

                else -> {
                    // With neither image, the radial gradient alone fills the hero so the overlays
                    // and text still have a backdrop.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.radialGradient(
                                    listOf(TelvitorColors.surfaceDark, TelvitorColors.backgroundSecondary),
                                    radius = 1200f,
                                ),
                            ),
                    )
                }
            }
        }

        // ── Overlay vertical (inferior) ──────────────────────────────────
        // Mistura o hero com a tela de baixo (catálogo continuo escuro).
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.45f)
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, TelvitorColors.backgroundSecondary),
                    ),
                ),
        )

        // Vignette superior discreto.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .align(Alignment.TopCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            TelvitorColors.backgroundSecondary.copy(alpha = 0.55f),
                            Color.Transparent,
                        ),
                    ),
                ),
        )

        // ── Hairline dourada na borda inferior do hero ──────────────────
        GoldenCurveDivider(
            orientation = Orientation.Horizontal,
            color = TelvitorColors.goldPrimary,
            modifier = Modifier.align(Alignment.BottomCenter),
        )

        // ── Navigation arrows (only when multiple items) ────────────────
        if (count > 1) {
            // Arrows appear only for two or more items. This one calls the same callback as a
            // rightward swipe.
            HeroNavArrow(
                glyph = "‹",
                contentDescription = "Banner anterior",
                onClick = onNavigatePrevious,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = TelvitorDimens.spaceM),
            )
            // Mirrors the left arrow and shares onNavigateNext with a leftward swipe.
            HeroNavArrow(
                glyph = "›",
                contentDescription = "Próximo banner",
                onClick = onNavigateNext,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = TelvitorDimens.spaceM),
            )
        }

        // ── Indicador de posição (canto inferior-direito) ───────────────
        HeroPositionIndicator(
            index = index,
            count = count,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(
                    start = TelvitorDimens.spaceXl,
                    top = TelvitorDimens.spaceL,
                    end = TelvitorDimens.spaceXl,
                    bottom = 48.dp,
                ),
        )

        // ── Info column (bottom-start) — crossfade entre slides ─────────
        AnimatedContent(
            targetState = item,
            modifier = Modifier.align(Alignment.BottomStart),
            // Em low-end, sem animação; caso contrário, crossfade de 450ms.
            transitionSpec = {
                if (DevicePerformance.isLowEnd) {
                    // On low-end devices the new text replaces the old instantly.
                    EnterTransition.None togetherWith ExitTransition.None
                } else {
                    // togetherWith runs both fades at the same time, so for 450ms the outgoing and
                    // incoming text overlap in place.
                    fadeIn(animationSpec = tween(450)) togetherWith fadeOut(animationSpec = tween(450))
                }
            },
            label = "heroTextCrossfade",
        ) { currentItem ->
            Box(
                modifier = if (onBannerClick != null) {
                    // No ripple is drawn. The remember sits inside the AnimatedContent lambda, so
                    // each animated copy owns its own source. Taps on the action buttons are taken
                    // by their own clickable first.
                    Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onBannerClick,
                    )
                } else {
                    // Without onBannerClick the slide adds no click handling at all.
                    Modifier
                },
            ) {
                // Reads currentItem, not item, so the fading-out copy keeps showing the previous
                // slide's text during the transition.
                HeroBannerSlideContent(currentItem, onPrimaryClick, requester, onMoreInfoClick, onMomentClick)
            }
        }
    }
}

/**
 * Loading placeholder que mantém a altura do hero usando [rememberHeroHeight]
 * (responsivo em tablets).
 */
@Composable
fun HeroLoadingPlaceholder(
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
) {
    // Same height helper as HeroBanner, so swapping placeholder and banner does not shift the
    // content below.
    val heightDp = rememberHeroHeight().dp
    // The box is focusable only when a requester is given, so focus can be parked here while
    // loading; otherwise it is not a focus target.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(heightDp)
            .background(TelvitorColors.surfaceDark)
            .then(
                if (requester != null) {
                    // focusRequester must precede focusable so the requester binds to this focus
                    // target.
                    Modifier
                        .focusRequester(requester)
                        .focusable()
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner is centered in the reserved height.
        TelvitorLoading()
    }
}

/**
 * Draws a 40dp circular arrow button with a translucent dark fill. It has no ripple; its focus
 * look comes from telvitorFocusStyle, and a semantics description is set because the glyph is
 * plain text.
 */
@Composable
private fun HeroNavArrow(
    glyph: String,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same source goes to both the focus style and clickable, so the style sees the
    // interactions clickable emits.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .size(40.dp)
            .telvitorFocusStyle(
                interactionSource = interactionSource,
                shape = CircleShape,
            )
            .background(
                TelvitorColors.backgroundSecondary.copy(alpha = 0.45f),
                shape = CircleShape,
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        // The glyph is rendered as text in the theme's headlineMedium style.
        Text(
            text = glyph,
            style = MaterialTheme.typography.headlineMedium,
            color = TelvitorColors.textPrimary,
        )
    }
}

/**
 * Draws a pill-shaped action button with an optional leading icon, an optional extra text and a
 * single-line label. Focus, background and click handling share one shape and one interaction
 * source.
 */
@Suppress("LongParameterList")
@Composable
internal fun HeroActionButton(
    label: String,
    icon: ImageVector?,
    primary: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingText: String? = null,
) {
    // Shared with telvitorFocusStyle, as in HeroNavArrow, so focus and press state drive the
    // focus styling.
    val interactionSource = remember { MutableInteractionSource() }
    // One shape instance feeds both the focus style and the background, so the focus outline
    // follows the same 6dp corners.
    val shape = RoundedCornerShape(6.dp)
    // Contrast follows the fill: black on the solid white primary, white on the translucent
    // secondary. The icon tint and the label color both use it.
    val fg = if (primary) Color.Black else Color.White
    // The caller's modifier comes first, carrying any focusRequester. Padding comes last, inside
    // the background and clickable, so the whole pill, padding included, is tappable and filled.
    Row(
        modifier = modifier
            // Foco shape-aware: hero buttons têm RoundedCornerShape(6.dp), não CircleShape.
            .telvitorFocusStyle(
                interactionSource = interactionSource,
                shape = shape,
            )
            // Primary sólido branco; secundário branco translúcido (22%).
            .background(
                color = if (primary) {
                    Color.White
                } else {
                    Color.White.copy(alpha = 0.22f)
                },
                shape = shape,
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = 20.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A null icon removes the icon slot entirely, and the 8dp spacing applies only between
        // items that exist.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = fg,
            )
        }
        // Texto adicional opcional, exibido antes do label.
        if (leadingText != null) {
            Text(
                text = leadingText,
                color = fg,
                fontSize = 16.sp,
            )
        }
        // Kept to one line; with no overflow set, longer labels are clipped.
        Text(
            text = label,
            color = fg,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = interFamily,
            maxLines = 1,
        )
    }
}

/**
 * Draws one dot per item, marking the current index.
 */
@Composable
private fun HeroPositionIndicator(
    index: Int,
    count: Int,
    modifier: Modifier = Modifier,
) {
    // Returns early for zero or one item, matching the arrows, which also only appear when count >
    // 1.
    if (count <= 1) return
    androidx.compose.foundation.layout.Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot at index is 8dp at full opacity and the rest are 6dp at 35%. With count 4 and
        // index 2, the third dot is highlighted. An index outside 0 until count highlights none.
        repeat(count) { i ->
            val active = i == index
            // Centered vertically, so the larger active dot stays on the same midline as its
            // neighbours.
            Box(
                modifier = Modifier
                    .size(if (active) 8.dp else 6.dp)
                    .background(
                        color = if (active) TelvitorColors.textPrimary else TelvitorColors.textPrimary.copy(alpha = 0.35f),
                        shape = CircleShape,
                    ),
            )
        }
    }
}
