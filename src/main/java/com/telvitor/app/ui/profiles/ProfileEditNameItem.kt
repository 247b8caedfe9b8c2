/*
 * Renders the profile name field and its error message as one lazy list item, reading and writing
 * name and error states that are shared with the rest of the edit form.
 */
package com.telvitor.app.ui.profiles

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.ui.components.TelvitorTextField
import com.telvitor.app.ui.theme.TelvitorColors

/** Campo de nome + erro. Cada item lê o estado individual que usa. */
internal class ProfileEditNameItem(
    private val nameFocus: FocusRequester,
    private val name: MutableState<String>,
    private val error: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading the state here ties this item's recomposition to name changes, so the field
        // always shows the latest stored text.
        val nameValue = name.value
        // Each edit keeps at most 16 characters, so pasting 20 characters stores only the first
        // 16. Each edit also clears any error, so the message disappears as soon as the user
        // types.
        TelvitorTextField(
            value = nameValue,
            onValueChange = {
                name.value = it.take(16)
                error.value = null
            },
            label = "Nome do perfil",
            focusRequester = nameFocus,
            contentDescription = "Nome do perfil",
            modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth(),
        )
        // The error line is composed only while an error is set, so a null error leaves no gap
        // under the field.
        error.value?.let { e ->
            Text(
                text = e,
                color = TelvitorColors.error,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
