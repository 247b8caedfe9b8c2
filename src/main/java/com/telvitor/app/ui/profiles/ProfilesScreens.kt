/*
 * Two Compose screens for choosing and editing viewer profiles, both keeping only UI state and
 * leaving all persistence to the caller's callbacks. ProfileSelectScreen lays out one ProfileCard
 * per profile in a FlowRow, and a local editing flag decides whether a card click goes to onSelect
 * or onEdit. ProfileEditScreen seeds its form from the given profile and checks the name with
 * ProfileRules.checkName against the existing list. It then either calls onSave at once or first
 * opens PinSetupDialog, whose completion calls onPinSet and then saves. Deletion always goes
 * through a confirmation AlertDialog before onDelete runs.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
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
    var editing by remember { mutableStateOf(false) }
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
            // Only the card at index 0 carries firstFocus. isSelected compares ids, so if activeId
            // matches the second profile, only that card gets the selected ring, and ProfileCard
            // still hides the ring in manage mode.
            profiles.forEachIndexed { index, p ->
                ProfileCard(
                    avatar = ProfileRules.avatarEmoji(p.avatar),
                    name = p.name,
                    isKids = p.kids,
                    isSelected = p.id == activeId,
                    canEdit = editing,
                    onClick = { if (editing) onEdit(p) else onSelect(p) },
                    modifier = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                )
            }
            // "+ Adicionar perfil" só existe fora do modo edição e enquanto houver slot:
            // no modo edição o usuário gerencia (edita/exclui) perfis existentes, não cria.
            if (!editing && canAddProfile) {
                // The add card passes highlighted = true, which gives it the translucent fill and
                // suppresses the edit hint that canEdit = true would otherwise show. It is also
                // pinned to 120dp inside the 120–140dp range ProfileCard allows.
                ProfileCard(
                    avatar = "+",
                    name = "Adicionar perfil",
                    isKids = false, isSelected = false, canEdit = true, highlighted = true,
                    onClick = onAdd, modifier = Modifier.width(120.dp),
                )
            }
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
private fun ProfileCard(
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
    initial: Profile?,
    existing: List<Profile>,
    showKids: Boolean,
    onSave: (name: String, avatar: Int, kids: Boolean) -> Boolean,
    onDelete: () -> Unit,
    onCancel: () -> Unit,
    pinRequired: Boolean = true,
    onPinSet: (pin: String) -> Unit = {},
) {
    // Form state is seeded from initial; with a null initial the form starts as an empty name,
    // avatar 0 and not kids. remember has no keys, so a different initial passed while this screen
    // stays composed does not reset the fields.
    var nameText by remember { mutableStateOf(initial?.name ?: "") }
    var avatar by remember { mutableStateOf(initial?.avatar ?: 0) }
    var kids by remember { mutableStateOf(initial?.kids ?: false) }
    var error by remember { mutableStateOf<String?>(null) }
    var pinDialogShown by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    val firstFocus = remember { FocusRequester() }
    // Back always leaves through onCancel, which discards whatever was typed.
    BackHandler { onCancel() }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(TelvitorColors.backgroundSecondary),
        contentPadding = PaddingValues(horizontal = 32.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Text(
                if (initial == null) "Novo perfil" else "Editar perfil",
                color = TelvitorColors.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold,
            )
        }
        item {
            // Placed inside this item so the focus request runs once when the name field is first
            // composed.
            LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }
            Column(
                modifier = Modifier.widthIn(max = 480.dp).padding(top = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                StandardInputLabel("Nome do perfil")
                // Every keystroke clears the error, so a validation message stays visible only
                // until the user edits the name.
                StandardInput(
                    value = nameText,
                    onValueChange = { nameText = it; error = null },
                    modifier = Modifier.fillMaxWidth().focusRequester(firstFocus),
                    hint = "Digite um nome",
                    errorMessage = error,
                    selectAllOnFocus = true,
                    imeAction = ImeAction.Done,
                    keyboardType = KeyboardType.Text,
                )
            }
        }
        item {
            // The picker owns no state here; the chosen value lives in avatar and is read only
            // when onSave is called.
            ProfileAvatarPicker(selected = avatar, onSelect = { avatar = it })
        }
        // toggleable makes the whole row one focusable target, so on a D-pad device a single press
        // flips kids.
        item {
            // Label à esquerda + Switch à direita; a linha inteira alterna o valor.
            Row(
                modifier = Modifier
                    .toggleable(
                        value = kids,
                        role = Role.Switch,
                        onValueChange = { kids = it },
                    )
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Perfil infantil", color = TelvitorColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // onCheckedChange is null so the Switch is display-only and does not compete with
                // the row's toggleable for clicks or focus.
                Switch(checked = kids, onCheckedChange = null)
            }
        }
        item {
            // True when the stored profile already has a PIN or when this form demands one. It
            // chooses between the "Alterar PIN" and "Criar PIN" labels, and outside PIN-required
            // mode it chooses whether "PIN configurado" is shown.
            val hasPinStatus = (initial?.hasPin == true) || pinRequired
            // "Excluir" nunca exclui direto: primeiro pede confirmação (diálogo abaixo).
            Column(
                modifier = Modifier.padding(top = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The PIN button appears only in PIN-required mode. Otherwise a profile that
                // already has a PIN shows a plain status line instead.
                if (pinRequired) {
                    MomentButton(
                        text = if (hasPinStatus) "Alterar PIN" else "Criar PIN",
                        false,
                        onClick = { pinDialogShown = true },
                    )
                } else if (hasPinStatus) {
                    Text("PIN configurado", color = TelvitorColors.textSecondary, fontSize = 13.sp)
                }
                // The profile id is passed to checkName so that an edited profile is not rejected
                // for clashing with its own current name.
                MomentButton(
                    text = "Salvar",
                    true,
                    onClick = {
                        // Valida o nome; se o perfil exige PIN, abre a criação do PIN (que depois salva).
                        when (val check = ProfileRules.checkName(nameText, existing, initial?.id)) {
                            is NameCheck.Error -> error = check.message
                            is NameCheck.Ok -> {
                                // When showKids and pinRequired are both true, saving is deferred
                                // to the PIN dialog's completion. Otherwise onSave runs now, and a
                                // false result is shown as the profile-limit error.
                                if (showKids && pinRequired) {
                                    pinDialogShown = true
                                } else if (!onSave(check.name, avatar, kids)) {
                                    error = "Não foi possível salvar (limite de perfis atingido)."
                                }
                            }
                        }
                    },
                )
                // Cancel calls the same callback as back, so neither path saves anything.
                MomentButton(
                    text = "Cancelar",
                    false,
                    onClick = onCancel,
                )
                // Delete is offered only when editing an existing profile; a new profile has
                // nothing to remove.
                if (initial != null) {
                    MomentButton(
                        text = "Excluir",
                        false,
                        onClick = { confirmDelete = true },
                    )
                }
            }
        }
    }

    // Após definir o PIN, salva o perfil com os dados atuais do formulário.
    if (pinDialogShown) {
        // On completion the PIN goes to onPinSet first and the dialog closes. Then the name is
        // checked again with the current form values, and onSave is called only on Ok. Cancelling
        // the dialog simply closes it and saves nothing.
        PinSetupDialog(
            onComplete = { pin ->
                onPinSet(pin)
                pinDialogShown = false
                val check = ProfileRules.checkName(nameText, existing, initial?.id)
                if (check is NameCheck.Ok && !onSave(check.name, avatar, kids)) {
                    error = "Não foi possível salvar (limite de perfis atingido)."
                }
            },
            onCancel = { pinDialogShown = false },
        )
    }
    // Pede confirmação antes de excluir o perfil.
    if (confirmDelete && initial != null) {
        // The confirm button closes the dialog before calling onDelete. The initial != null
        // condition above lets the title read initial.name without a null check.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    onDelete()
                }) { Text("Excluir") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text("Cancelar") }
            },
            title = { Text("Excluir o perfil \"${initial.name}\"?") },
            text = { Text("Esta ação não pode ser desfeita.") },
        )
    }
}
