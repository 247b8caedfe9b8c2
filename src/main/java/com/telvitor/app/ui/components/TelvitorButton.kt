/*
 * Draws a fixed-height Material 3 button in the app's own colours. While loading, it swaps its
 * content for a spinner and loading text. Otherwise it shows the label with an optional icon. A
 * single MutableInteractionSource is shared by the Button and telvitorFocusStyle, so the focus
 * decoration reacts to the same press and focus events the button receives.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * loadingText defaults to text, so the label stays the same during loading unless a caller
 * supplies another one. When both icons are given, trailingIcon wins and leadingIcon is not drawn.
 */
@Composable
fun TelvitorButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    loadingText: String = text,
    fillMaxWidth: Boolean = true,
    shape: Shape = RoundedCornerShape(TelvitorDimens.radiusButton),
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    containerColor: Color = TelvitorColors.goldPrimary,
    contentColor: Color = TelvitorColors.backgroundPrimary
) {
    // Remembered so the same source survives recomposition; a fresh one on each pass would lose
    // the focus and press state the style modifier tracks.
    val source = remember { MutableInteractionSource() }
    // The button cannot be clicked while it shows the loading state
    val enabledNow = enabled && !loading

    // Disabled colours come from the given colours rather than the theme, so a disabled or loading
    // button keeps its hue: the container is drawn at alpha 0.5 and the content at 0.7.
    val colors = ButtonDefaults.buttonColors(
        containerColor = containerColor,
        contentColor = contentColor,
        disabledContainerColor = containerColor.copy(alpha = 0.5f),
        disabledContentColor = contentColor.copy(alpha = 0.7f)
    )

    // Width filling is chained after the caller's modifier and before the fixed 56 dp height and
    // the focus styling.
    val widthModifier = if (fillMaxWidth) modifier.fillMaxWidth() else modifier

    Button(
        onClick = onClick,
        enabled = enabledNow,
        shape = shape,
        colors = colors,
        interactionSource = source,
        modifier = widthModifier
            .height(56.dp)
            .telvitorFocusStyle(
                interactionSource = source,
                shape = shape
            )
    ) {
        if (loading) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The spinner's tint is set explicitly, so it keeps full contentColor while the
                // button is disabled for loading. The Text has no colour of its own and takes the
                // button's dimmed disabled content colour.
                TelvitorLoading(size = 18.dp, color = contentColor)
                Text(
                    text = loadingText,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(start = TelvitorDimens.spaceS)
                )
            }
        } else {
            if (trailingIcon != null) {
                // The Box fills the width so the text is centred across the whole button and the
                // icon is pinned to the end edge, whatever the text length.
                Box(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = text,
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.align(Alignment.Center)
                    )
                    Icon(
                        imageVector = trailingIcon,
                        contentDescription = null,
                        tint = contentColor,
                        modifier = Modifier
                            .size(18.dp)
                            .align(Alignment.CenterEnd)
                    )
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (leadingIcon != null) {
                        Icon(
                            imageVector = leadingIcon,
                            contentDescription = null,
                            tint = contentColor,
                            modifier = Modifier.size(18.dp)
                        )
                        // The spacer is only added with an icon, so a label without one is not
                        // offset.
                        Spacer(Modifier.size(TelvitorDimens.spaceXs))
                    }

                    Text(
                        text = text,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        }
    }
}
