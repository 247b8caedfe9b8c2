/*
 * Lays out one card per profile in a FlowRow, followed by an optional card for adding a new
 * profile. A tap selects the profile, or edits it while manageMode is true. That flag is read
 * at tap time, so switching manage mode changes what a tap does without rebuilding the handlers.
 * The first card carries firstFocus, which lets the caller move focus onto it.
 */
package com.telvitor.app.ui.profiles

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.telvitor.app.data.profile.Profile
import com.telvitor.app.data.profile.ProfileRules

internal class ProfileSelectFlowRowContent(
    private val profiles: List<Profile>,
    private val canAdd: Boolean,
    private val onAdd: () -> Unit,
    private val activeId: String?,
    private val onEdit: (Profile) -> Unit,
    private val onSelect: (Profile) -> Unit,
    private val firstFocus: FocusRequester,
    private val manageMode: MutableState<Boolean>,
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun invoke(flowRow: FlowRowScope) {
        // Cards follow the order of the profiles list. A card is marked selected by comparing its
        // id with activeId, so a null activeId marks no card.
        profiles.forEachIndexed { index, profile ->
            ProfileCard(
                avatar = ProfileRules.avatarEmoji(profile.avatar),
                name = profile.name,
                isKids = profile.kids,
                isSelected = profile.id == activeId,
                canEdit = manageMode.value,
                onClick =
                    remember(onEdit, profile, onSelect) {
                        {
                            // In manage mode a tap edits the profile instead of selecting it
                            if (manageMode.value) {
                                onEdit(profile)
                            } else {
                                onSelect(profile)
                            }
                        }
                    },
                modifier =
                    if (index == 0) {
                        // Only the first card gets the shared focus requester.
                        Modifier.focusRequester(firstFocus)
                    } else {
                        Modifier
                    },
            )
        }
        // The add card always comes last. It ignores manage mode and always calls onAdd.
        if (canAdd) {
            ProfileCard(
                avatar = "+",
                name = "Adicionar perfil",
                isKids = false,
                isSelected = false,
                canEdit = false,
                onClick = onAdd,
                highlighted = true,
                modifier = Modifier.width(120.dp),
            )
        }
    }
}
