/*
 * Two Compose screens for choosing and editing viewer profiles, both keeping only UI state and
 * leaving all persistence to the caller's callbacks. ProfileSelectScreen lays out one ProfileCard
 * per profile in a FlowRow, and a local editing flag decides whether a card click goes to onSelect
 * or onEdit. ProfileEditScreen lays out the ProfileEdit*Item pieces, seeds the form from the given
 * profile and checks the name with ProfileRules.checkName against the existing list. It then either
 * calls onSave at once or, for a kids profile with no PIN yet, first opens PinSetupDialog, whose
 * completion calls setInitialPin and then saves. Deletion always goes through a confirmation
 * AlertDialog before onDelete runs.
 */
package com.telvitor.app.ui.profiles

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvitor.app.data.profile.NameCheck
import com.telvitor.app.data.profile.Profile
import com.telvitor.app.data.profile.ProfileRules
import com.telvitor.app.ui.moment.MomentButton
import com.telvitor.app.ui.theme.TelvitorColors

/**
 * Profile picker with two modes. In normal mode a card click calls onSelect and the active profile
 * gets a gold ring. In manage mode a card click calls onEdit, and the add card is hidden.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProfileSelectScreen(
    profiles: List<Profile>,
    activeId: String,
    canAddProfile: Boolean,
    askOnOpen: Boolean,
    onToggleAsk: () -> Unit,
    onSelect: (Profile) -> Unit,
    onAdd: () -> Unit,
    onEdit: (Profile) -> Unit,
    onBack: () -> Unit,
) {
    // Modo de gerenciamento: clicar num perfil abre a edição em vez de selecioná-lo.
    val editingState = remember { mutableStateOf(false) }
    var editing by editingState
    // Foco inicial no primeiro perfil.
    val firstFocus = remember { FocusRequester() }
    // Runs once when the screen enters composition. runCatching absorbs the failure requestFocus
    // raises when the requester is attached to nothing, as with an empty profiles list.
    LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }
    // Back is two-stage: from manage mode it only drops back to selection, and only a back press
    // in selection mode reaches onBack.
    BackHandler { if (editing) editing = false else onBack() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TelvitorColors.backgroundSecondary)
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Both the title and the subtitle below switch with the editing flag, so the header always
        // tells which action a click will take.
        Text(
            if (editing) "Gerenciar perfis" else "Quem está assistindo?",
            color = TelvitorColors.textPrimary, fontSize = 30.sp, fontWeight = FontWeight.Bold,
        )
        Text(
            if (editing) "Escolha um perfil para editar ou excluir."
            else "Cada perfil tem seu próprio histórico, lista, avaliações e Home.",
            color = TelvitorColors.textSecondary, fontSize = 14.sp,
            modifier = Modifier.padding(top = 6.dp, bottom = 24.dp), textAlign = TextAlign.Center,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // "+ Adicionar perfil" só existe fora do modo edição e enquanto houver slot:
            // no modo edição o usuário gerencia (edita/exclui) perfis existentes, não cria.
            ProfileSelectFlowRowContent(
                profiles, !editing && canAddProfile, onAdd, activeId, onEdit, onSelect, firstFocus, editingState,
            ).invoke(this)
        }
        Row(
            modifier = Modifier.padding(top = 28.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Flips the local editing flag, and the label names the mode the next press will leave
            // or enter.
            MomentButton(if (editing) "Concluído" else "Gerenciar perfis", false, onClick = { editing = !editing })
            // Perguntar ao abrir o app — só faz sentido com mais de um perfil.
            if (profiles.size > 1) {
                // The checkmark prefix mirrors askOnOpen. The flag itself is owned by the caller,
                // and this button only calls onToggleAsk.
                MomentButton(
                    text = if (askOnOpen) "✔ Perguntar ao abrir o app" else "Perguntar ao abrir o app",
                    false,
                    onClick = onToggleAsk,
                )
            }
        }
    }
}

/**
 * One avatar-and-name tile. Focus is shown by a border, selection by the avatar ring, and the kids
 * and edit markers appear as extra text lines beneath the name.
 */
@Composable
internal fun ProfileCard(
    avatar: String,
    name: String,
    isKids: Boolean,
    isSelected: Boolean,
    canEdit: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
) {
    // The same interaction source is handed to clickable and read for focus, so the border tracks
    // the focus of the clickable element. With indication set to null, that border is the only
    // visual feedback.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    Column(
        modifier = modifier
            .widthIn(120.dp, 140.dp)
            // Anel de foco do card para a navegação por D-pad.
            .border(
                if (focused) 3.dp else 0.dp,
                if (focused) TelvitorColors.goldFocused else Color.Transparent,
                RoundedCornerShape(14.dp),
            )
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // The gold 2dp ring appears only when isSelected is true and canEdit is false. In manage
        // mode the active profile therefore gets the same thin white 1dp ring as every other card.
        Box(
            modifier = Modifier
                .size(92.dp)
                .background(
                    if (highlighted) Color.White.copy(alpha = 0.08f) else TelvitorColors.surfaceDark,
                    CircleShape,
                )
                .border(
                    if (isSelected && !canEdit) 2.dp else 1.dp,
                    if (isSelected && !canEdit) TelvitorColors.goldPrimary else Color.White.copy(alpha = 0.2f),
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) { Text(avatar, fontSize = 40.sp) }
        // Limited to one line with an ellipsis, so a long name cannot make one card taller than
        // its neighbours in the row.
        Text(
            name,
            Modifier.padding(top = 8.dp),
            color = TelvitorColors.textPrimary,
            fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // Marcador mínimo de perfil infantil ao lado do label (sem cards separados).
        if (isKids) {
            Text("👶 Infantil", color = TelvitorColors.goldFocused, fontSize = 12.sp)
        }
        // Modo edição: dica de affordance sem depender de cor.
        if (canEdit && !highlighted) {
            // Shown only on real profile cards in manage mode. The add card is excluded by its
            // highlighted flag.
            Text("✎ Editar", color = TelvitorColors.textSecondary, fontSize = 12.sp)
        }
    }
}

/////////////////// Criar/editar perfil

@Composable
fun ProfileEditScreen(
    profile: Profile?,
    profiles: List<Profile>,
    canDelete: Boolean,
    onSave: (name: String, avatar: Int, kids: Boolean) -> Boolean,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
    pinEnabled: Boolean,
    setInitialPin: (pin: String) -> Unit,
) {
    // Form state is seeded from profile; with a null profile the form starts as an empty name,
    // avatar 0 and not kids. remember has no keys, so a different profile passed while this screen
    // stays composed does not reset the fields.
    val name = remember { mutableStateOf(profile?.name ?: "") }
    val avatar = remember { mutableStateOf(profile?.avatar ?: 0) }
    val kids = remember { mutableStateOf(profile?.kids ?: false) }
    val error = remember { mutableStateOf<String?>(null) }
    val showPinSetup = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    val nameFocus = remember { FocusRequester() }
    // Back always leaves through onDismiss, which discards whatever was typed.
    BackHandler { onDismiss() }
    LaunchedEffect(Unit) { runCatching { nameFocus.requestFocus() } }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(TelvitorColors.backgroundSecondary),
        contentPadding = PaddingValues(horizontal = 32.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = remember(profile, canDelete, profiles, pinEnabled, onSave, onDismiss) {
            ProfileEditListContent(
                profile, nameFocus, name, error, avatar, kids, pinEnabled, profiles, canDelete,
                onSave, onDismiss, showPinSetup, confirmDelete,
            )
        },
    )

    // Após definir o PIN, salva o perfil com os dados atuais do formulário.
    if (showPinSetup.value) {
        // On completion the PIN goes to setInitialPin first and the dialog closes. Then the name is
        // checked again with the current form values, and onSave is called only on Ok. Cancelling
        // the dialog simply closes it and saves nothing.
        PinSetupDialog(
            onSet = { pin ->
                setInitialPin(pin)
                showPinSetup.value = false
                val check = ProfileRules.checkName(name.value, profiles, profile?.id)
                if (check is NameCheck.Ok && !onSave(check.name, avatar.value, kids.value)) {
                    error.value = "Não foi possível salvar (limite de perfis atingido)."
                }
            },
            onDismiss = { showPinSetup.value = false },
        )
    }
    // Pede confirmação antes de excluir o perfil.
    if (confirmDelete.value && profile != null) {
        // The confirm button closes the dialog before calling onDelete. The profile != null
        // condition above lets the title read profile.name without a null check.
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete.value = false
                    onDelete()
                }) { Text("Excluir") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete.value = false }) { Text("Cancelar") }
            },
            title = { Text("Excluir o perfil \"${profile.name}\"?") },
            text = { Text("Esta ação não pode ser desfeita.") },
        )
    }
}

/**
 * The edit form as lazy list items: title, name field, avatar chips, kids toggle and the button
 * row. hasPin tells whether a PIN is already set, canDelete whether Delete may be offered,
 * showPinSetup opens the PIN setup that holds the form until a PIN exists, and confirmDelete asks
 * for the delete confirmation.
 */
internal fun buildProfileEditList(
    profile: Profile?,
    requester: FocusRequester,
    name: MutableState<String>,
    error: MutableState<String?>,
    avatar: MutableState<Int>,
    kids: MutableState<Boolean>,
    hasPin: Boolean,
    profiles: List<Profile>,
    canDelete: Boolean,
    onSave: (String, Int, Boolean) -> Boolean,
    onCancel: () -> Unit,
    showPinSetup: MutableState<Boolean>,
    confirmDelete: MutableState<Boolean>,
    scope: LazyListScope,
) = with(scope) {
    item { with(ProfileEditTitleItem(profile)) { Content() } }
    item { with(ProfileEditNameItem(requester, name, error)) { Content() } }
    item { with(ProfileEditAvatarItem(avatar)) { Content() } }
    item { with(ProfileEditKidsItem(kids)) { Content() } }
    item {
        ProfileEditButtonsItem(
            profile, canDelete, profiles, hasPin, onSave, onCancel,
            name, kids, showPinSetup, avatar, error, confirmDelete,
        ).invoke(this)
    }
}
