/*
 * Renders the button row under the profile edit form: Save, Cancel and, for an existing profile
 * that may be removed, Delete. The form values live in MutableState holders supplied by the
 * caller, so this class reads and writes them without owning them. Save checks the name with
 * ProfileRules.checkName and then opens PIN setup, calls onSave, or writes a Portuguese error
 * message into errorState. Delete only sets confirmDeleteState, and whoever observes that
 * flag handles confirmation and removal. When an existing profile cannot be deleted, a note under
 * the row says why.
 */
package com.telvitor.app.ui.profiles

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.data.profile.NameCheck
import com.telvitor.app.data.profile.Profile
import com.telvitor.app.data.profile.ProfileRules
import com.telvitor.app.ui.moment.MomentButton
import com.telvitor.app.ui.theme.TelvitorColors

/**
 * initial is null when a new profile is being created. invoke has to be called from composable
 * code inside a lazy list item.
 */
internal class ProfileEditButtonsItem(
    private val initial: Profile?,
    private val canDelete: Boolean,
    private val existing: List<Profile>,
    private val hasPin: Boolean,
    private val onSave: (String, Int, Boolean) -> Boolean,
    private val onCancel: () -> Unit,
    private val nameState: MutableState<String>,
    private val kidsState: MutableState<Boolean>,
    private val showPinSetupState: MutableState<Boolean>,
    private val avatarState: MutableState<Int>,
    private val errorState: MutableState<String?>,
    private val confirmDeleteState: MutableState<Boolean>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The remember keys cover only the captured constructor values. The state holders are
            // read through .value when the button is tapped, so the lambda sees the current name,
            // avatar and kids flag without being rebuilt.
            val saveAction =
                remember(existing, initial, hasPin, onSave) {
                    {
                        // The edited profile's id, or null for a new profile, goes to checkName
                        // together with the existing list. Each of its four results is handled
                        // below.
                        when (val nameCheck = ProfileRules.checkName(nameState.value, existing, initial?.id)) {
                            is NameCheck.Ok -> {
                                // Kids profiles require a PIN before they can be saved
                                if (kidsState.value && !hasPin) {
                                    showPinSetupState.value = true
                                } else {
                                    // The name passed on is the one carried by the Ok result, not
                                    // the raw field value.
                                    val saved = onSave(nameCheck.name, avatarState.value, kidsState.value)
                                    // A false return is reported to the user as the profile limit
                                    // being reached.
                                    if (!saved) {
                                        errorState.value = "Não foi possível salvar (limite de perfis atingido)."
                                    }
                                }
                            }

                            NameCheck.Empty -> {
                                errorState.value = "Digite um nome para o perfil."
                            }

                            NameCheck.TooLong -> {
                                errorState.value = "O nome pode ter no máximo 16 letras."
                            }

                            NameCheck.Duplicate -> {
                                errorState.value = "Já existe um perfil com esse nome."
                            }
                        }
                    }
                }

            MomentButton(text = "Salvar", primary = true, onClick = saveAction)

            MomentButton(text = "Cancelar", primary = false, onClick = onCancel)
            // A new profile, where initial is null, never gets a Delete button.
            if (initial != null && canDelete) {
                val deleteAction =
                    remember {
                        { confirmDeleteState.value = true }
                    }

                MomentButton(text = "Excluir perfil", primary = false, onClick = deleteAction)
            }
        }
        // This covers the other case of an existing profile, where canDelete is false. isMain
        // chooses the message, which says either that the main profile is protected or that the
        // last profile must stay.
        if (initial != null && !canDelete) {
            Text(
                text =
                    if (initial.isMain) {
                        "O perfil principal não pode ser excluído (ele guarda os dados que você já tinha)."
                    } else {
                        "É preciso manter pelo menos um perfil."
                    },
                modifier = Modifier.padding(top = 8.dp),
                color = TelvitorColors.textSecondary,
                fontSize = 12.sp,
            )
        }
    }
}
