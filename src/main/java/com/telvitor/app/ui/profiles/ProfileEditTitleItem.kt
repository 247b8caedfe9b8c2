/*
 * Shows the heading of the profile edit screen as one lazy list item, in large bold primary text.
 */
package com.telvitor.app.ui.profiles

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.telvitor.app.data.profile.Profile
import com.telvitor.app.ui.theme.TelvitorColors

/** "Novo perfil" / "Editar perfil". */
internal class ProfileEditTitleItem(private val initial: Profile?) {
    @Composable
    fun LazyItemScope.Content() {
        // A null initial profile means a new profile is being created, so "Novo perfil" is shown;
        // any non-null profile shows "Editar perfil".
        Text(
            text = if (initial == null) "Novo perfil" else "Editar perfil",
            color = TelvitorColors.textPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
