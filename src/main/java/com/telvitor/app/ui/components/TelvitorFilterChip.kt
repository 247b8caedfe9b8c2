/*
 * Renders a rounded chip that opens a drop-down of options when clicked, and passes the chosen
 * option, or null for the "all" entry, to onSelect. The caller owns the selection and passes its
 * text back as selectedLabel; the chip itself only tracks whether the menu is open and moves focus
 * back to itself when the menu closes.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/** Filter drop-down chip with selectable options. */
@Composable
fun <T> TelvitorFilterChip(
    label: String,
    selectedLabel: String?,
    options: List<T>,
    optionLabel: (T) -> String,
    onSelect: (T?) -> Unit,
    modifier: Modifier = Modifier,
    allLabel: String = "Todos(as)",
    allLast: Boolean = false,
) {
    var expanded by remember { mutableStateOf(false) }
    // Remembers the previous value of expanded so the effect below can tell a real close from the
    // first composition, where both start false.
    var wasExpanded by remember { mutableStateOf(false) }
    // The same interaction source is given to both the focus style and the clickable; indication
    // is null, so no default click indication is drawn.
    val source = remember { MutableInteractionSource() }
    val requester = remember { FocusRequester() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusButton)
    // Trace: on opening, expanded becomes true, no focus is requested, and wasExpanded becomes
    // true. On closing, expanded is false while wasExpanded is still true, so focus is requested
    // and wasExpanded resets to false.
    LaunchedEffect(expanded) { if (!expanded && wasExpanded) requester.requestFocus(); wasExpanded = expanded }
    Box {
        Row(
            modifier = modifier
                .focusRequester(requester)
                .telvitorFocusStyle(source, shape)
                .clip(shape)
                .background(TelvitorColors.surfaceDark, shape)
                .clickable(interactionSource = source, indication = null) { expanded = true }
                .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceS),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null selectedLabel means nothing is chosen, so the placeholder label shows in the
            // primary text colour; any selection shows in gold.
            Text(
                text = selectedLabel ?: label,
                color = if (selectedLabel == null) TelvitorColors.textPrimary else TelvitorColors.goldPrimary,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(" ▾", color = TelvitorColors.textSecondary, style = MaterialTheme.typography.bodySmall)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Exactly one "all" entry is shown, first or last depending on allLast; each item
            // closes the menu before calling onSelect.
            if (!allLast) DropdownMenuItem(text = { Text(allLabel) }, onClick = { expanded = false; onSelect(null) })
            options.forEach { option ->
                DropdownMenuItem(text = { Text(optionLabel(option)) }, onClick = { expanded = false; onSelect(option) })
            }
            if (allLast) DropdownMenuItem(text = { Text(allLabel) }, onClick = { expanded = false; onSelect(null) })
        }
    }
}
