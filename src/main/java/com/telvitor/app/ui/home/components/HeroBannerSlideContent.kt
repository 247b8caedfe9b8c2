/*
 * Renders the text and button column of one hero banner slide: a content-type badge with an
 * optional category, an uppercase title, an optional description and a row of action buttons. The
 * composable is an extension on AnimatedContentScope, so it can only be called inside an
 * AnimatedContent block, though it reads nothing from that scope itself. Every user action goes
 * back to the caller through the click lambdas. The optional FocusRequester lets the caller move
 * focus onto the primary button.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.domain.FeaturedContentType
import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import com.telvitor.app.ui.theme.bebasNeueFamily
import com.telvitor.app.ui.theme.interFamily

/**
 * A null onMomentClick hides the third button. A null watchButtonFocusRequester leaves the primary
 * button without a focus requester.
 */
@Composable
internal fun AnimatedContentScope.HeroBannerSlideContent(
    item: HomeFeaturedItem,
    onPrimaryClick: () -> Unit,
    watchButtonFocusRequester: FocusRequester?,
    onMoreInfoClick: () -> Unit,
    onMomentClick: (() -> Unit)?,
) {
    // The width is 52% of the parent, capped at 620dp. On a 1000dp parent the column is 520dp
    // wide; on a 1400dp parent, 728dp is capped to 620dp.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.52f)
            .wrapContentWidth(Alignment.Start)
            .widthIn(max = 620.dp)
            .fillMaxWidth()
            .padding(
                start = TelvitorDimens.spaceXl,
                end = TelvitorDimens.spaceXl,
                top = TelvitorDimens.spaceL,
                bottom = 56.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS),
        horizontalAlignment = Alignment.Start,
    ) {
        // screenWidthDp measures the whole screen, not this column, so the title size depends only
        // on the device width. A 600dp screen or wider gets 56sp; anything narrower gets 40sp.
        val isTablet = LocalConfiguration.current.screenWidthDp >= 600
        val titleFontSize = if (isTablet) 56.sp else 40.sp

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .background(
                        TelvitorColors.goldPrimary.copy(alpha = 0.14f),
                        RoundedCornerShape(14.dp),
                    )
                    .border(1.dp, TelvitorColors.goldPrimary, RoundedCornerShape(14.dp))
                    .padding(horizontal = 10.dp, vertical = 3.dp),
            ) {
                // Only MOVIE maps to "FILME"; every other contentType value is labelled "SÉRIE".
                Text(
                    text = if (item.contentType == FeaturedContentType.MOVIE) "FILME" else "SÉRIE",
                    color = TelvitorColors.goldPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = interFamily,
                    letterSpacing = 1.2.sp,
                    maxLines = 1,
                )
            }
            // A null category drops the text, leaving only the badge in the row. An empty string
            // still adds an empty Text, and with it the 10dp spacing.
            item.categoryName?.let {
                Text(
                    text = it,
                    color = TelvitorColors.textSecondary,
                    fontSize = 13.sp,
                    fontFamily = interFamily,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // The line height equals the font size, so a two-line title stays tight. Text beyond two
        // lines is cut with an ellipsis.
        Text(
            text = item.title.uppercase(),
            color = TelvitorColors.textPrimary,
            fontSize = titleFontSize,
            fontWeight = FontWeight.Black,
            fontFamily = bebasNeueFamily,
            letterSpacing = 1.2.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = titleFontSize,
        )

        // Null or blank descriptions emit nothing. This keeps the column's spacedBy gap from
        // appearing around an empty element.
        item.description
            ?.takeIf { it.isNotBlank() }
            ?.let {
                Text(
                    text = it,
                    color = Color(0xFFF5F5F5).copy(alpha = 0.82f),
                    fontSize = 15.sp,
                    fontFamily = interFamily,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 23.sp,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceXs),
                )
            }

        Row(
            modifier = Modifier.padding(top = TelvitorDimens.spaceS),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The label follows the same MOVIE check as the badge. When no requester is given, the
            // button gets a plain Modifier.
            HeroActionButton(
                label = if (item.contentType == FeaturedContentType.MOVIE) "Assistir" else "Ver série",
                icon = Icons.Filled.PlayArrow,
                primary = true,
                onClick = onPrimaryClick,
                modifier = watchButtonFocusRequester?.let { Modifier.focusRequester(it) } ?: Modifier,
            )
            // The secondary button is always shown and takes no focus requester, so only the
            // primary button can receive focus from the caller.
            HeroActionButton(
                label = "Mais informações",
                icon = Icons.Outlined.Info,
                primary = false,
                onClick = onMoreInfoClick,
            )
            // This third button appears only when a callback is supplied. It passes an emoji
            // instead of an icon, so HeroActionButton must accept a null icon.
            onMomentClick?.let {
                HeroActionButton(
                    label = "Meu Momento",
                    icon = null,
                    leadingText = "✨",
                    primary = false,
                    onClick = it,
                )
            }
        }
    }
}
