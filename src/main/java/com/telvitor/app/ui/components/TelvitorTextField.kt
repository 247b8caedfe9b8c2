/*
 * The app's text field: an outlined field in the app's colours with an optional label,
 * placeholder and leading icon, hidden text for passwords, an optional focus requester and a
 * description for accessibility.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * label and placeholder become Text slots only when non-null, so the field never shows an empty
 * label. The field is always single-line. isPassword only masks the display, so onValueChange
 * still receives the plain text. keyboardOptions and keyboardActions pass through untouched.
 */
@Composable
fun TelvitorTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    isPassword: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    leadingIcon: (@Composable () -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    contentDescription: String? = null,
    containerColor: Color = TelvitorColors.surfaceDark,
    borderColor: Color = TelvitorColors.surfaceDarkElevated,
) {
    // The field is stateless: it shows value and reports edits through onValueChange, so the
    // caller must store and pass back the new text, or typing has no visible effect. The focus
    // requester and the accessibility description attach after the caller's modifier, each only
    // when given. The container keeps containerColor whether or not it is focused. The border
    // changes from borderColor to goldFocused on focus, and the cursor and the focused label use
    // goldPrimary.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (contentDescription != null) Modifier.semantics { this.contentDescription = contentDescription } else Modifier),
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        leadingIcon = leadingIcon,
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        shape = RoundedCornerShape(TelvitorDimens.radiusField),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TelvitorColors.textPrimary,
            unfocusedTextColor = TelvitorColors.textPrimary,
            focusedContainerColor = containerColor,
            unfocusedContainerColor = containerColor,
            focusedBorderColor = TelvitorColors.goldFocused,
            unfocusedBorderColor = borderColor,
            cursorColor = TelvitorColors.goldPrimary,
            focusedLabelColor = TelvitorColors.goldPrimary,
            unfocusedLabelColor = TelvitorColors.textSecondary,
            focusedPlaceholderColor = TelvitorColors.textSecondary,
            unfocusedPlaceholderColor = TelvitorColors.textSecondary,
        ),
    )
}
