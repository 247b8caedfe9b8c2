/*
 * Lets the user pick a profile avatar from the fixed ProfileRules.AVATARS list, shown as wrapping
 * chips under an "Avatar" heading. The choice is stored in the shared avatar state as the list
 * index, not as the emoji itself.
 */
package com.telvitor.app.ui.profiles

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.data.profile.ProfileRules
import com.telvitor.app.ui.moment.MomentChip
import com.telvitor.app.ui.theme.TelvitorColors

/** Troca de avatar. */
internal class ProfileEditAvatarItem(private val avatar: MutableState<Int>) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun LazyItemScope.Content() {
        Text(
            "Avatar",
            color = TelvitorColors.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        // FlowRow moves chips onto a new line when the row runs out of width, keeping 10 dp
        // between them both across and down.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A chip is selected when its index equals the stored value; for example, avatar.value
            // = 2 marks the third emoji, while a value outside the list's range marks none.
            ProfileRules.AVATARS.forEachIndexed { i, emoji ->
                val selected = i == avatar.value
                // remember(i) keeps one click lambda per index across recompositions, giving each
                // chip a stable callback that writes its own index.
                MomentChip(
                    label = emoji,
                    selected = selected,
                    onClick = remember(i) { { avatar.value = i } },
                )
            }
        }
    }
}
