/*
 * Shows a preferences screen driven by the state flow of PreferencesViewModel, built from the item
 * pieces: genre scores appear as bars, three toggles, the taste editor and two actions that must be
 * confirmed.
 * Each toggle calls the view model directly with the opposite of its current value. Reset and
 * erase only store a local pending action, which opens an AlertDialog, and the view model is
 * called only from that dialog's confirm button. The view model's load runs once, and focus goes
 * to the personalization toggle as soon as state stops reporting loading. The helpers below draw the
 * titles, muted text, bars and bordered rows for the pieces.
 */
package com.telvitor.app.ui.preferences

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.ui.theme.TelvitorColors

@Composable
fun PreferencesScreen(
    viewModel: PreferencesViewModel,
    onBack: () -> Unit,
    onEditTaste: () -> Unit = {},
) {
    // Each emission recomposes the screen; the item pieces read the same State.
    val stateHolder = viewModel.state.collectAsState()
    val state by stateHolder
    // Holds the action that is waiting for confirmation, and null means no dialog is shown. It
    // lives in remember, so it only lasts as long as this composition.
    val pending = remember { mutableStateOf<PendingAction?>(null) }

    // Keyed on Unit, so load runs once when the screen enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    // Attached to the personalization toggle so that focus-based navigation starts on a real row.
    val initialFocus = remember { FocusRequester() }
    LaunchedEffect(state.loading) {
        // Runs again each time loading changes and only asks for focus once loading is false.
        // requestFocus throws if the requester is not yet attached to a composed node, which can
        // happen while the lazy item is not laid out, so runCatching drops that failure.
        if (!state.loading) runCatching { initialFocus.requestFocus() }
    }

    // Desativado: esta tela não intercepta o Back.
    BackHandler(enabled = false) { onBack() }

    Box(modifier = Modifier.fillMaxSize().background(TelvitorColors.backgroundSecondary)) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 32.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = remember(stateHolder, viewModel, initialFocus, onEditTaste, pending) {
                PreferencesLazyListContent(stateHolder, viewModel, initialFocus, onEditTaste, pending)
            },
        )
    }

    // Composed outside the LazyColumn whenever pending is set. The captured action picks both the
    // texts and the view model method to call.
    pending.value?.let { action ->
        val (title, text) = when (action) {
            // The when covers both values, so the title and text pair is always defined.
            PendingAction.RESET -> "Redefinir recomendações?" to
                "Suas avaliações serão apagadas e o Telvitor vai aprender seu gosto do zero. Sua lista e seu histórico não mudam."
            PendingAction.ERASE -> "Apagar todos os dados de uso?" to
                "Isso apaga histórico, continuar assistindo, lista e avaliações, e remove do servidor os eventos do Meu Momento, o progresso sincronizado e as estatísticas de audiência deste aparelho. Não dá para desfazer."
        }
        // Dismissing from outside and pressing Cancel both clear pending without calling the view
        // model.
        AlertDialog(
            onDismissRequest = { pending.value = null },
            title = { Text(title) },
            text = { Text(text) },
            confirmButton = {
                TextButton(onClick = {
                    pending.value = null
                    when (action) {
                        // pending is cleared before this call, so the dialog leaves on the next
                        // recomposition whatever the call then does.
                        PendingAction.RESET -> viewModel.resetRecommendations()
                        PendingAction.ERASE -> viewModel.eraseAll()
                    }
                }) { ConfirmActionLabel(action).invoke(this) }
            },
            dismissButton = { TextButton(onClick = { pending.value = null }) { Text("Cancelar") } },
        )
    }
}

/**
 * The list of the preferences screen, built from the item pieces. onEditTaste opens the taste editor,
 * and pending holds the action waiting for confirmation (its dialog is composed by the screen).
 */
internal fun preferencesListContent(
    state: State<PreferencesUiState>,
    viewModel: PreferencesViewModel,
    firstFocus: FocusRequester,
    onEditTaste: () -> Unit,
    pending: MutableState<PendingAction?>,
    scope: LazyListScope,
): Unit = with(scope) {
    item { PreferencesHeaderItem(state) }
    item { PreferencesInsightsItem(state).invoke(this) }
    item { PersonalizationToggleItem(viewModel, state, firstFocus) }
    item { FamilyModeToggleItem(viewModel, state) }
    item { SyncProgressToggleItem(viewModel, state) }
    item { PreferencesControlsItem(onEditTaste, state, pending).invoke(this) }

    // A non-null message is added as the last list item, and null adds nothing.
    state.value.message?.let { msg ->
        item { PreferencesMessageItem(msg).invoke(this) }
    }
}

// ── Componentes ─────────────────────────────────────────────────────────────

@Composable
internal fun SectionTitle(title: String) {
    // The bottom padding separates the title from the content that shares its item.
    Text(
        text = title,
        color = TelvitorColors.textPrimary,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(bottom = 8.dp),
    )
}

/**
 * The secondary text style used for descriptions, the empty-genre notice and state messages.
 */
@Composable
internal fun Muted(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        color = TelvitorColors.textSecondary,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        modifier = modifier,
    )
}

@Composable
internal fun GenreBar(label: String, fraction: Float) {
    // Fixed label and track widths keep every bar aligned in one column across rows.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = label,
            color = TelvitorColors.textPrimary,
            fontSize = 14.sp,
            maxLines = 1,
            modifier = Modifier.width(150.dp),
        )
        Box(
            modifier = Modifier
                .width(220.dp)
                .height(8.dp)
                .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(4.dp)),
        ) {
            // Fill width is 220 multiplied by the fraction clamped to the range 0.05 to 1. A
            // fraction of 0.25 gives 55dp and 0 gives 11dp, so the weakest genre still shows a
            // sliver, and nothing above 1 can overflow the track.
            Box(
                modifier = Modifier
                    .width((220f * fraction.coerceIn(0.05f, 1f)).dp)
                    .height(8.dp)
                    .background(TelvitorColors.goldPrimary, RoundedCornerShape(4.dp)),
            )
        }
    }
}

/**
 * A whole-row click target, with a switch drawn from value. It keeps no state of its own, so the
 * caller's state is the only source of truth.
 */
@Composable
internal fun ToggleRow(
    title: String,
    subtitle: String,
    value: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This row's own interaction source lets it watch its focus and draw the thicker border.
    // indication = null removes the default highlight, leaving the border as the only focus cue.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    // The caller's modifier comes first, so a focusRequester passed in attaches to the whole row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = if (focused) 3.dp else 1.dp,
                color = if (focused) TelvitorColors.goldFocused else Color.White.copy(alpha = 0.15f),
                shape = shape,
            )
            .background(TelvitorColors.surfaceDark, shape)
            .clickable(interactionSource = interaction, indication = null, onClick = onToggle)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // weight(1f) gives the text all the remaining width, which pins the switch to the right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TelvitorColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(
                subtitle,
                color = TelvitorColors.textSecondary,
                fontSize = 13.sp,
                lineHeight = 18.sp,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        // Indicador de estado (interruptor).
        Box(
            modifier = Modifier
                .width(52.dp)
                .height(28.dp)
                .background(
                    if (value) TelvitorColors.goldPrimary else Color.White.copy(alpha = 0.25f),
                    RoundedCornerShape(14.dp),
                ),
            contentAlignment = if (value) Alignment.CenterEnd else Alignment.CenterStart,
        ) {
            // The parent's contentAlignment places the thumb, at the end when on and at the
            // start otherwise. The 3dp padding centres it in the 28dp track (22 + 3 + 3 = 28).
            Box(
                modifier = Modifier
                    .padding(3.dp)
                    .width(22.dp)
                    .height(22.dp)
                    .background(Color.White, RoundedCornerShape(11.dp)),
            )
        }
    }
}

/**
 * Same border and focus handling as ToggleRow, but with no switch. enabled is passed through to
 * clickable, so a disabled row ignores clicks.
 */
@Composable
internal fun ActionRow(
    title: String,
    detail: String,
    enabled: Boolean,
    onClick: () -> Unit,
    destructive: Boolean = false,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    // Destructive rows use a fixed color literal in place of the theme's primary text color.
    val titleColor = if (destructive) Color(0xFFFF6B6B) else TelvitorColors.textPrimary
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = if (focused) 3.dp else 1.dp,
                color = if (focused) TelvitorColors.goldFocused else Color.White.copy(alpha = 0.15f),
                shape = shape,
            )
            .background(TelvitorColors.surfaceDark, shape)
            .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick)
            .padding(16.dp),
    ) {
        // Only the title fades to 40% alpha when disabled. The detail keeps its normal color.
        Text(
            title,
            color = if (enabled) titleColor else titleColor.copy(alpha = 0.4f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(detail, color = TelvitorColors.textSecondary, fontSize = 13.sp, lineHeight = 18.sp,
            modifier = Modifier.padding(top = 2.dp))
    }
}
