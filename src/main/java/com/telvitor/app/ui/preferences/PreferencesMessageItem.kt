/*
 * Shows a single message string as medium-weight, 14sp text in the theme's goldFocused color. The
 * string is shown exactly as given, with no formatting.
 */
package com.telvitor.app.ui.preferences

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.telvitor.app.ui.theme.TelvitorColors

internal class PreferencesMessageItem(
    private val msg: String,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Text(
            text = msg,
            color = TelvitorColors.goldFocused,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
