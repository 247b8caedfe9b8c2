/*
 * Poster cards for grids and rows: a poster (or the title on a dark box when there is none) with
 * a rating badge in its corner and the title below, with the card focus style.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telvitor.app.ui.home.MovieCardUi
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/** Grid cell: the poster keeps a 2:3 ratio at whatever width the cell gives. */
@Composable
fun TelvitorCard(
    title: String,
    posterUrl: String?,
    rating: Double?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) = PosterCard(title, posterUrl, rating, onClick, modifier, Modifier.aspectRatio(2f / 3f))

/** Row card of a fixed width and poster height. */
@Composable
fun TelvitorMovieCard(
    data: MovieCardUi,
    onClick: () -> Unit,
    cardWidth: Dp,
    imageHeight: Dp,
    modifier: Modifier = Modifier,
) = PosterCard(data.title, data.posterUrl, data.rating, onClick, modifier.width(cardWidth), Modifier.height(imageHeight))

/**
 * Both public cards end here. TelvitorCard gives a 2:3 aspect ratio, so a 120 dp cell yields a 180
 * dp poster. TelvitorMovieCard instead fixes the column width and the poster height.
 */
@Composable
private fun PosterCard(
    title: String,
    posterUrl: String?,
    rating: Double?,
    onClick: () -> Unit,
    modifier: Modifier,
    imageModifier: Modifier,
) {
    // One interaction source feeds both clickable and telvitorFocusStyle, so the focus style
    // follows the same focus and press events the click target emits; indication = null drops the
    // default ripple.
    val source = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    Column(modifier) {
        // Order matters here. The full width comes first so aspectRatio can derive the height from
        // it. Clip and background come after the focus style, so they shape the poster and its
        // dark fill rather than what the focus style draws.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .then(imageModifier)
                .clickable(interactionSource = source, indication = null, onClick = onClick)
                .telvitorFocusStyle(
                    interactionSource = source,
                    shape = shape,
                    borderWidth = TelvitorDimens.focusBorderWidthCard,
                    focusScale = TelvitorDimens.focusScaleCard,
                    animationMillis = TelvitorDimens.focusAnimationMillisCard,
                )
                .clip(shape)
                .background(TelvitorColors.surfaceDark),
        ) {
            // Only a null URL takes the fallback; Crop fills the box and trims any poster whose
            // ratio differs from it.
            if (posterUrl != null) {
                AsyncImage(
                    model = posterUrl,
                    contentDescription = title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // The fallback puts the title in the middle of the dark box, padded by spaceS.
                Text(
                    text = title,
                    color = TelvitorColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.align(Alignment.Center).padding(TelvitorDimens.spaceS),
                )
            }
            // The badge is drawn after the image so it sits on top, inset 4 dp from the top-right
            // corner; any non-null rating, 0.0 included, shows it.
            rating?.let { RatingBadge(it, Modifier.align(Alignment.TopEnd).padding(4.dp)) }
        }
        // The caption title is always shown, cut to two lines with an ellipsis, so a card without
        // a poster shows its title twice.
        Text(
            text = title,
            color = TelvitorColors.textPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = TelvitorDimens.spaceXs),
        )
    }
}
