/*
 * Renders a series' plot text with an optional expand or collapse toggle, then a row of action
 * buttons, then a rating row when a rating control is supplied through a composition local. The
 * caller owns the expansion state, all callbacks and the outer focus requesters, and this
 * composable only reads them. Moving focus down from any action goes to the rating row when it
 * exists, otherwise to downFocusRequester. The rating row sends focus up to the first action and
 * down to that same downFocusRequester. The first action is also bound to the caller's
 * bring-into-view requester.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvitor.app.ui.components.LocalRatingControl
import com.telvitor.app.ui.components.RatingRow
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.movies.DetailsButtonStyle
import com.telvitor.app.ui.movies.DetailsActionButton
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import com.telvitor.app.ui.theme.interFamily

@Composable
private fun SeriesPlotAndActions(
    plot: String?,
    plotPreview: String,
    isPlotExpandable: Boolean,
    isPlotExpanded: Boolean,
    onTogglePlot: () -> Unit,
    hasTrailer: Boolean,
    playButtonLabel: String,
    onPlayClick: () -> Unit,
    onTrailerClick: (() -> Unit)?,
    onDetailsClick: () -> Unit,
    isInMyList: Boolean,
    onMyListClick: () -> Unit,
    firstActionFocusRequester: FocusRequester,
    firstActionBringIntoViewRequester: BringIntoViewRequester,
    downFocusRequester: FocusRequester,
    mobileUpNavigationFocusRequester: FocusRequester?,
    compactActionLabels: Boolean,
) {
    // A null or blank plot becomes a fixed placeholder, so the plot text is never empty.
    val fullPlot = plot?.takeIf { it.isNotBlank() }
        ?: "Descri\u00e7\u00e3o n\u00e3o dispon\u00edvel."
    // The "..."-suffixed preview appears only when a real plot exists, is expandable and is
    // collapsed. For example, a blank plot with isPlotExpandable true still shows the full
    // placeholder.
    val displayedPlot = when {
        plot.isNullOrBlank() || !isPlotExpandable || isPlotExpanded -> fullPlot
        else -> "$plotPreview..."
    }
    Column(
        modifier = Modifier
            .padding(top = 14.dp)
            .widthIn(max = 680.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When expanded there is no line limit. When collapsed, the limit is 3 lines if hasTrailer
        // is true and 4 otherwise, ending in an ellipsis.
        Text(
            text = displayedPlot,
            color = Color(0xFFF5F5F5).copy(alpha = 0.88f),
            fontSize = 15.sp,
            lineHeight = 24.sp,
            maxLines = if (isPlotExpanded) Int.MAX_VALUE else if (hasTrailer) 3 else 4,
            overflow = TextOverflow.Ellipsis,
            fontFamily = interFamily,
        )

        // The toggle is shown only for expandable plots, and its label switches with
        // isPlotExpanded.
        if (isPlotExpandable) {
            // One interaction source feeds both telvitorFocusStyle and clickable, so focus and
            // press states drive the custom style. Passing indication = null removes the default
            // ripple.
            val plotToggleInteraction = remember { MutableInteractionSource() }
            val plotToggleShape = RoundedCornerShape(TelvitorDimens.radiusField)
            Text(
                text = if (isPlotExpanded) "Ver menos" else "Ver mais...",
                modifier = Modifier
                    .padding(top = TelvitorDimens.spaceXs)
                    .telvitorFocusStyle(
                        interactionSource = plotToggleInteraction,
                        shape = plotToggleShape,
                        false,
                    )
                    .clickable(
                        interactionSource = plotToggleInteraction,
                        indication = null,
                        onClick = onTogglePlot,
                    )
                    .padding(horizontal = TelvitorDimens.spaceXs, vertical = 2.dp),
                color = TelvitorColors.goldPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = interFamily,
            )
        }
    }

    // A null control means no rating row is drawn and no extra focus stop is added below the
    // actions.
    val ratingControl = LocalRatingControl.current
    // The requester is remembered so the actions' down target and the RatingRow keep the same
    // instance across recompositions.
    val ratingFocusRequester = remember { FocusRequester() }
    // With a rating row below, moving down from the actions lands on it.
    val ratingFocusProperties: FocusProperties.() -> Unit = remember(
        ratingControl,
        downFocusRequester,
        mobileUpNavigationFocusRequester,
    ) {
        {
            // This lambda is rebuilt only when the control, the down target or the up override
            // changes, because remember is keyed on those three values.
            down = if (ratingControl != null) ratingFocusRequester else downFocusRequester
            // Without an override, moving up uses Compose's default focus search.
            if (mobileUpNavigationFocusRequester != null) {
                up = mobileUpNavigationFocusRequester
            }
        }
    }
    // Every action button shares this modifier, so moving down behaves the same from any of them.
    val actionsModifier = Modifier.focusProperties(ratingFocusProperties)

    // focusGroup treats the buttons as one unit during focus traversal.
    Row(
        horizontalArrangement = Arrangement.spacedBy(if (compactActionLabels) 8.dp else 12.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .padding(top = 16.dp)
            .focusGroup(),
    ) {
        // Only an exact leading "▶ " is stripped, since the icon already shows play. Other labels
        // pass through unchanged.
        val buttonLabel = playButtonLabel.removePrefix("▶ ")
        // Only this button carries firstActionFocusRequester and the bring-into-view requester.
        // That makes it the target of the rating row's up move and the element the caller can
        // scroll to.
        DetailsActionButton(
            label = buttonLabel,
            icon = Icons.Filled.PlayArrow,
            style = DetailsButtonStyle.Primary,
            onClick = onPlayClick,
            modifier = Modifier
                .focusRequester(firstActionFocusRequester)
                .bringIntoViewRequester(firstActionBringIntoViewRequester)
                .then(actionsModifier),
            compactLabel = compactActionLabels,
        )

        // Whether this button appears depends on onTrailerClick being non-null, not on hasTrailer,
        // which only affects the plot's line limit.
        if (onTrailerClick != null) {
            DetailsActionButton(
                label = "Trailer",
                icon = Icons.Outlined.OpenInNew,
                style = DetailsButtonStyle.Secondary,
                onClick = onTrailerClick,
                modifier = actionsModifier,
                compactLabel = compactActionLabels,
            )
        }

        DetailsActionButton(
            label = "Detalhes",
            icon = Icons.Outlined.Info,
            style = DetailsButtonStyle.Secondary,
            onClick = onDetailsClick,
            modifier = actionsModifier,
            compactLabel = compactActionLabels,
        )

        // The label and icon both switch on isInMyList, while the click callback stays the same.
        DetailsActionButton(
            label = if (isInMyList) "Na lista" else "Minha lista",
            icon = if (isInMyList) Icons.Filled.Check else Icons.Filled.Add,
            style = DetailsButtonStyle.Outline,
            onClick = onMyListClick,
            modifier = actionsModifier,
            compactLabel = compactActionLabels,
        )
    }

    // Moving up from the rating row always returns to the first action, even if focus arrived from
    // another button.
    if (ratingControl != null) {
        RatingRow(
            control = ratingControl,
            compactLabel = compactActionLabels,
            modifier = Modifier.padding(top = 10.dp),
            focusRequester = ratingFocusRequester,
            modifierFocusProperties = Modifier.focusProperties {
                down = downFocusRequester
                up = firstActionFocusRequester
            },
        )
    }
}
