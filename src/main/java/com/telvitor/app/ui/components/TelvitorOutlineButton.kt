/*
 * The outlined counterpart of TelvitorButton: a transparent button with a thin border, a label
 * and an optional leading icon, with the shared focus style.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * height defaults to 56 dp, and one shape value serves both the button outline and the focus
 * style, so their corners match.
 */
@Composable
fun TelvitorOutlineButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    height: Dp = 56.dp,
    shape: Shape = RoundedCornerShape(TelvitorDimens.radiusButton),
    borderColor: Color = TelvitorColors.goldPrimary,
    contentColor: Color = TelvitorColors.goldPrimary,
) {
    // The same source goes to OutlinedButton and telvitorFocusStyle, so the focus style reacts to
    // the button's own focus and press state.
    val source = remember { MutableInteractionSource() }
    // The border is always 1 dp; the caller's modifier comes first, then the height, then the
    // focus style.
    OutlinedButton(
        onClick = onClick,
        shape = shape,
        border = BorderStroke(1.dp, borderColor),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = contentColor),
        interactionSource = source,
        modifier = modifier
            .height(height)
            .telvitorFocusStyle(interactionSource = source, shape = shape),
    ) {
        // The icon is 18 dp and has no content description, leaving the label to describe the
        // button; a spaceXs spacer separates it from the label.
        if (leadingIcon != null) {
            Icon(imageVector = leadingIcon, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.size(TelvitorDimens.spaceXs))
        }
        // The labelLarge text takes contentColor from the button colours set above.
        Text(text = text, style = MaterialTheme.typography.labelLarge)
    }
}
