/*
 * The "Meu Momento" screen: mood and duration chips, then the recommended cards, with refresh,
 * change and retry. Back from results or error returns to the choice; back from the choice leaves.
 * MomentButton, MomentChip and MomentCardRow are the focusable TV widgets the moment and profile
 * screens share.
 */
package com.telvitor.app.ui.moment

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.components.TelvitorOutlineButton
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Redraws the whole list from the view model's current state, and each state variant adds its own
 * set of items. Card actions tell the view model which action was taken ("play" or "details")
 * before they hand the card to the navigation callback.
 */
@Composable
fun MomentScreen(
    onBack: () -> Unit,
    onPlay: (MomentCard) -> Unit,
    onOpen: (MomentCard) -> Unit,
    momentViewModel: MomentViewModel,
) {
    // collectAsState recomposes the screen whenever the view model emits a new state.
    val state by momentViewModel.state.collectAsState()
    // One requester serves every state. The state on screen attaches it to its first control: the
    // mood section in Choosing, the lead card's Assistir in Results, and Tentar novamente in
    // Error. Loading attaches it nowhere, and that is why the focus request below is wrapped in
    // runCatching.
    val firstFocus = remember { FocusRequester() }
    // Only Choosing leaves the screen through onBack. Loading, Results and Error call
    // momentViewModel.change() instead, so back during a search also returns to the choice.
    BackHandler { if (state is MomentUiState.Choosing) onBack() else momentViewModel.change() }
    // Each change of screen state puts the focus on its first control again.
    LaunchedEffect(state::class) { runCatching { firstFocus.requestFocus() } }
    // Keyed on the view model and onPlay, so the same lambda survives recompositions and the
    // per-card remember below keeps its cached action. It records the "play" click before
    // navigating.
    val play: (MomentCard) -> Unit = remember(momentViewModel, onPlay) { { card -> momentViewModel.onCardClicked(card, "play"); onPlay(card) } }
    // Works the same way as play, but records "details" and then calls onOpen.
    val open: (MomentCard) -> Unit = remember(momentViewModel, onOpen) { { card -> momentViewModel.onCardClicked(card, "details"); onOpen(card) } }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(TelvitorColors.backgroundSecondary),
        contentPadding = PaddingValues(horizontal = 32.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Binding the state to s lets each branch smart-cast to its variant's fields, such as
        // s.mood or s.result.
        when (val s = state) {
            is MomentUiState.Choosing -> {
                // The title content is a fixed item lambda passed as is, so it does not capture
                // state.
                item(content = momentTitleItem)
                // The mood section receives firstFocus, so in Choosing the focus starts on the
                // mood choices.
                item { ChooseMoodSection(s, momentViewModel, firstFocus) }
                item(content = momentDurationTitleItem)
                item { ChooseDurationSection(s, momentViewModel) }
                item { FindButtonItem(momentViewModel) }
            }
            is MomentUiState.Loading -> item {
                // Loading is a single item: a small gold spinner next to a line that names the
                // chosen mood's emoji.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    TelvitorLoading(size = 24.dp, color = TelvitorColors.goldPrimary)
                    Text("${s.mood.emoji} Procurando algo para o seu momento...", color = TelvitorColors.textPrimary, fontSize = 18.sp)
                }
            }
            is MomentUiState.Results -> {
                item { ResultsHeaderItem(s) }
                // Cards are keyed by pick.key, and a LazyColumn needs unique keys, so two cards
                // with the same pick key would fail. The lead card is whichever card has the first
                // card's key, so exactly one card gets the larger layout and the focus.
                items(s.result.cards, key = { it.pick.key }) { card ->
                    MomentCardRow(
                        card = card,
                        isLead = card.pick.key == s.result.cards.first().pick.key,
                        firstFocus = firstFocus,
                        onPlay = remember(play, card) { PlayCardAction(play, card) },
                        onMoreInfo = remember(open, card) { MoreInfoCardAction(open, card) },
                    )
                }
                // The actions item comes after every card, so it only gains focus after the user
                // moves past the list.
                item { ResultsActionsItem(s, momentViewModel) }
            }
            is MomentUiState.Error -> item {
                // Error replaces the whole list with one message and two buttons.
                Text("Não encontramos sugestões agora.", color = TelvitorColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Retry calls find() and holds firstFocus, so it is focused when the error
                    // appears. The second button calls change(), as back does.
                    MomentButton("Tentar novamente", true, { momentViewModel.find() }, Modifier.focusRequester(firstFocus))
                    MomentButton("Alterar humor ou tempo", false, { momentViewModel.change() })
                }
            }
        }
    }
}

/** Focusable TV button: gold fill when [primary], gold outline otherwise. */
@Composable
fun MomentButton(text: String, primary: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // fillMaxWidth = false makes the filled button wrap its text, so it can sit in a row beside
    // the outline button.
    if (primary) {
        TelvitorButton(text = text, onClick = onClick, modifier = modifier, fillMaxWidth = false)
    } else {
        TelvitorOutlineButton(text = text, onClick = onClick, modifier = modifier)
    }
}

/** Selectable chip: gold when [selected]; the focus border comes from the shared focus style. */
@Composable
fun MomentChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // One interaction source feeds both the focus style and clickable, so the chip's focus state
    // drives the border. indication = null leaves all focus and press visuals to
    // telvitorFocusStyle.
    val source = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusPill)
    Box(
        modifier
            .telvitorFocusStyle(source, shape)
            .clip(shape)
            .background(if (selected) TelvitorColors.goldPrimary else TelvitorColors.surfaceDark, shape)
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
    ) {
        // Selected chips use the background colour for their text so it stays readable on the gold
        // fill.
        Text(label, color = if (selected) TelvitorColors.backgroundPrimary else TelvitorColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** One recommended title: poster, title, reason, details and its two actions; the lead card is larger and takes the focus. */
@Composable
fun MomentCardRow(card: MomentCard, isLead: Boolean, firstFocus: FocusRequester, onPlay: () -> Unit, onMoreInfo: () -> Unit) {
    val c = card.candidate
    Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
        // The lead card shows the backdrop when one exists and falls back to the poster. Every
        // other card always shows the poster. Sizes keep a 2:3 ratio: 180×270 dp for the lead and
        // 120×180 dp for the rest.
        AsyncImage(
            model = card.backdropUrl?.takeIf { isLead } ?: c.posterUrl,
            contentDescription = c.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(if (isLead) 180.dp else 120.dp, if (isLead) 270.dp else 180.dp)
                .clip(RoundedCornerShape(TelvitorDimens.radiusField)).background(TelvitorColors.surfaceDark),
        )
        // Caps the text column at 640 dp so long plots wrap instead of running across a wide TV
        // screen.
        Column(Modifier.widthIn(max = 640.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(c.title, color = TelvitorColors.textPrimary, fontSize = if (isLead) 26.sp else 20.sp, fontWeight = FontWeight.Bold)
            Text(card.pick.reason, color = TelvitorColors.goldFocused, fontSize = 14.sp)
            // Joins only the non-null, non-blank details with a spaced bullet. For example,
            // ("Drama", null, "", "2020") gives "Drama  •  2020", and all empty gives an empty
            // line.
            Text(
                listOfNotNull(card.genre, card.durationLabel, card.ageRating, c.year).filter { it.isNotBlank() }.joinToString("  •  "),
                color = TelvitorColors.textSecondary, fontSize = 13.sp,
            )
            // The plot is left out when null. It is clipped to 4 lines on the lead card and 2
            // lines on the others, with an ellipsis.
            card.plot?.let { Text(it, color = TelvitorColors.textSecondary, fontSize = 14.sp, maxLines = if (isLead) 4 else 2, overflow = TextOverflow.Ellipsis) }
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Only the lead's Assistir attaches firstFocus. Since only one card is the lead,
                // the requester is never attached twice.
                MomentButton("Assistir", true, onPlay, if (isLead) Modifier.focusRequester(firstFocus) else Modifier)
                MomentButton("Mais informações", false, onMoreInfo)
            }
        }
    }
}
