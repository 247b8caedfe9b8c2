/*
 * Builds the "my list" screen: a header, then either a clear-all button with up to three
 * horizontal poster rows (continue watching, favorites, history) or an empty-state message when
 * all three lists are empty. MyListScreen works out which non-empty section comes first and passes
 * one shared content FocusRequester down to that row's first card. The header's down target points
 * at that card, and the card's up target points back at the header, giving a two-way D-pad link.
 * The clear-all button only raises a local flag, and onClearAll runs only after the confirmation
 * dialog is accepted. Every row builds its cards through firstItemModifier and MyListPosterCard.
 */
package com.telvitor.app.ui.mylist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.telvitor.app.data.repository.computeProgressPercent
import com.telvitor.app.domain.Favorite
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.WatchHistoryItem
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.app.ui.home.components.TrackHeaderScroll
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Only the width is fixed here; the poster box keeps a 2:3 aspect ratio, so a 120dp card has a
 * poster 180dp tall, with the title text below it.
 */
private val PosterCardWidth = 120.dp

@Composable
fun MyListScreen(
    state: MyListUiState,
    onNavClick: (HomeNavTab) -> Unit,
    onProfileClick: () -> Unit,
    onRefreshClick: () -> Unit = {},
    onContinueWatchingClick: (PlaybackProgress) -> Unit,
    onFavoriteClick: (Favorite) -> Unit,
    onHistoryClick: (WatchHistoryItem) -> Unit,
    onClearAll: () -> Unit,
) {
    // The flag is held with remember, not rememberSaveable, so the dialog closes if the
    // composition is recreated.
    val showClearConfirmState = remember { mutableStateOf(false) }
    var showClearConfirm by showClearConfirmState

    // Both requesters are remembered so the same instances survive recomposition; the header and
    // the first card must hold the very same objects for the focus links to match.
    val headerFocusRequester = remember { FocusRequester() }
    val contentFocusRequester = remember { FocusRequester() }

    // Only the first non-empty section receives the content focus requester.
    val continueWatchingFirst = state.continueWatching.isNotEmpty()
    // The three flags are mutually exclusive and follow section order. For example, with
    // continueWatching empty, favorites holding 3 items and history holding 5, only favoritesFirst
    // is true.
    val favoritesFirst = !continueWatchingFirst && state.favorites.isNotEmpty()
    val historyFirst = !continueWatchingFirst && !favoritesFirst && state.history.isNotEmpty()
    // This is true exactly when at least one of the three lists is non-empty, because the first
    // non-empty list always sets its flag.
    val hasContent =
        continueWatchingFirst ||
            favoritesFirst ||
            historyFirst

    TelvitorScreen(contentAlignment = Alignment.TopStart) {
        MyListScreenBody(
            onNavClick = onNavClick,
            onProfileClick = onProfileClick,
            onRecarregarClick = onRefreshClick,
            headerFocusRequester = headerFocusRequester,
            hasAnyContent = hasContent,
            firstContentFocusRequester = contentFocusRequester,
            state = state,
            continueIsFirst = continueWatchingFirst,
            favoritesIsFirst = favoritesFirst,
            historyIsFirst = historyFirst,
            onContinueWatchingClick = onContinueWatchingClick,
            onFavoriteClick = onFavoriteClick,
            onHistoryClick = onHistoryClick,
            showClearConfirmState = showClearConfirmState,
        )()
    }

    // The dialog is composed after the screen, so it overlays it. Both buttons and an outside
    // dismiss reset the flag, and only the confirm button calls onClearAll. Once the lists come
    // back empty, the screen switches to the empty state.
    if (showClearConfirm) {
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showClearConfirm = false
                    onClearAll()
                }) { Text("Limpar") }
            },
            dismissButton = {
                TextButton(onClick = { showClearConfirm = false }) { Text("Cancelar") }
            },
            title = { Text("Limpar lista?") },
            text = { Text("Remove favoritos, historico e progresso salvo neste aparelho.") },
        )
    }
}

/**
 * Lays out the clear-all row, the non-empty sections in a fixed order and a bottom spacer, all in
 * one vertically scrolling list.
 */
@Composable
internal fun MyListContent(
    state: MyListUiState,
    headerFocusRequester: FocusRequester,
    contentFocusRequester: FocusRequester,
    continueWatchingFirst: Boolean,
    favoritesFirst: Boolean,
    historyFirst: Boolean,
    onContinueWatchingClick: (PlaybackProgress) -> Unit,
    onFavoriteClick: (Favorite) -> Unit,
    onHistoryClick: (WatchHistoryItem) -> Unit,
    onClearAllClick: () -> Unit,
) {
    // The same list state is given both to TrackHeaderScroll and to the LazyColumn, so both refer
    // to this list's scroll position.
    val listState = rememberLazyListState()
    TrackHeaderScroll(listState)
    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
        // The item keys are fixed strings, so sections keep their identity when others appear or
        // disappear. The clear-all button always comes first but takes no requester; pressing down
        // from the header lands on the first card, not on this button.
        item(key = "clear_all") {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(TelvitorDimens.spaceXl),
                horizontalArrangement = Arrangement.End,
            ) {
                Button(onClick = onClearAllClick) {
                    Text(
                        text = "Limpar minha lista",
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // Each section is emitted under the same isNotEmpty test used for its flag, so the section
        // marked first is always present and contentFocusRequester is always attached whenever
        // hasContent is true.
        if (state.continueWatching.isNotEmpty()) {
            item(key = "continue_watching") {
                // The requester and the up target are gated on the same flag, so only the first
                // section's first card is linked to the header. Cards in later rows get neither.
                MyListContinueWatchingRow(
                    items = state.continueWatching,
                    focusRequester = if (continueWatchingFirst) contentFocusRequester else null,
                    upFocusRequester = if (continueWatchingFirst) headerFocusRequester else null,
                    onItemClick = onContinueWatchingClick,
                )
            }
        }
        if (state.favorites.isNotEmpty()) {
            item(key = "favorites") {
                MyListFavoritesRow(
                    items = state.favorites,
                    focusRequester = if (favoritesFirst) contentFocusRequester else null,
                    upFocusRequester = if (favoritesFirst) headerFocusRequester else null,
                    onItemClick = onFavoriteClick,
                )
            }
        }
        if (state.history.isNotEmpty()) {
            item(key = "history") {
                MyListHistoryRow(
                    items = state.history,
                    focusRequester = if (historyFirst) contentFocusRequester else null,
                    upFocusRequester = if (historyFirst) headerFocusRequester else null,
                    onItemClick = onHistoryClick,
                )
            }
        }
        // A trailing spacer that leaves spaceXl of room after the last row.
        item(key = "bottom_spacer") {
            Spacer(modifier = Modifier.height(TelvitorDimens.spaceXl))
        }
    }
}

/**
 * The first item of a row takes [focusRequester]; when [upFocusRequester] is set,
 * moving up from it goes there.
 */
internal fun firstItemModifier(
    index: Int,
    focusRequester: FocusRequester?,
    upFocusRequester: FocusRequester?,
): Modifier =
    if (index == 0 && focusRequester != null) {
        // Only index 0 with a non-null requester gets any focus modifier. An up target passed
        // without a requester is ignored.
        val base = Modifier.focusRequester(focusRequester)
        if (upFocusRequester != null) {
            // This overrides the default upward focus search, so pressing up from the first card
            // moves straight to the header.
            base.focusProperties { up = upFocusRequester }
        } else {
            base
        }
    } else {
        // Every other card gets the empty Modifier, so passing this result to a card never changes
        // its behaviour.
        Modifier
    }

/**
 * A row of in-progress items, each showing its progress label as the badge.
 */
@Composable
private fun MyListContinueWatchingRow(
    items: List<PlaybackProgress>,
    focusRequester: FocusRequester?,
    upFocusRequester: FocusRequester?,
    onItemClick: (PlaybackProgress) -> Unit,
) {
    Column(modifier = Modifier.padding(vertical = TelvitorDimens.spaceS)) {
        Text(
            text = "Continuar Assistindo",
            modifier = Modifier.padding(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceS),
            style = MaterialTheme.typography.titleLarge,
            color = TelvitorColors.textPrimary,
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = TelvitorDimens.spaceXl),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
        ) {
            // Keys here are contentId alone, and lazy list keys must be unique within the row. A
            // blank title is shown as "Sem titulo".
            itemsIndexed(items, key = { _, item -> item.contentId }) { index, item ->
                MyListPosterCard(
                    title = item.title.ifBlank { "Sem titulo" },
                    imageUrl = item.posterUrl,
                    badge = item.progressLabel,
                    onClick = { onItemClick(item) },
                    modifier = firstItemModifier(index, focusRequester, upFocusRequester),
                )
            }
        }
    }
}

/**
 * A single poster tile: an image or a placeholder, a badge in the top-end corner and up to two
 * lines of title text below.
 */
@Composable
internal fun MyListPosterCard(
    title: String,
    imageUrl: String?,
    badge: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One interaction source is shared by the focus style and clickable, so the focus and press
    // state raised by clickable is what the style reacts to.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    val context = LocalContext.current
    // The request is rebuilt only when the URL or context changes. A null URL yields a null
    // request, which selects the placeholder below. Crossfade is turned off for this request.
    val imageRequest = remember(imageUrl, context) {
        imageUrl?.let {
            ImageRequest.Builder(context).data(it).crossfade(false).build()
        }
    }
    // The caller's modifier, which carries the focus requester for the first card, is applied
    // before the fixed width.
    Column(modifier = modifier.width(PosterCardWidth)) {
        // The order matters: the focus style comes before clip, background and clickable follow,
        // and indication = null means no ripple is drawn, so visible feedback comes only from the
        // focus style.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .telvitorFocusStyle(
                    interactionSource = interactionSource,
                    shape = shape,
                    borderWidth = TelvitorDimens.focusBorderWidthCard,
                    focusScale = TelvitorDimens.focusScaleCard,
                    animationMillis = TelvitorDimens.focusAnimationMillisCard,
                )
                .clip(shape)
                .background(TelvitorColors.surfaceDark)
                .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
            contentAlignment = Alignment.TopStart,
        ) {
            // The image fills the 2:3 box with Crop, so posters of another ratio are trimmed
            // rather than letterboxed.
            if (imageRequest != null) {
                AsyncImage(
                    model = imageRequest,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // The fallback shown when posterUrl is null: a centred icon and a two-line
                // caption.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(TelvitorDimens.spaceS),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(text = "🍿", style = MaterialTheme.typography.titleLarge)
                    Text(
                        text = "TELVITOR\nSEM CAPA",
                        style = MaterialTheme.typography.bodySmall,
                        color = TelvitorColors.textSecondary,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // The badge is aligned top-end over the image. The outer 6dp padding is a margin, the
            // background is 70% opaque, and the inner padding spaces the text from that
            // background.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .background(
                        TelvitorColors.backgroundPrimary.copy(alpha = 0.7f),
                        RoundedCornerShape(TelvitorDimens.radiusField),
                    )
                    .padding(horizontal = TelvitorDimens.spaceXs, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = badge,
                    style = MaterialTheme.typography.labelLarge,
                    color = TelvitorColors.goldPrimary,
                )
            }
        }
        // The title sits below the poster box, capped at two lines with an ellipsis so every card
        // stays the same width.
        Text(
            text = title,
            modifier = Modifier.padding(top = TelvitorDimens.spaceXs),
            style = MaterialTheme.typography.bodySmall,
            color = TelvitorColors.textPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * A row of favorites, each marked with a fixed star badge.
 */
@Composable
private fun MyListFavoritesRow(
    items: List<Favorite>,
    focusRequester: FocusRequester?,
    upFocusRequester: FocusRequester?,
    onItemClick: (Favorite) -> Unit,
) {
    Column(modifier = Modifier.padding(vertical = TelvitorDimens.spaceS)) {
        Text(
            text = "Meus Favoritos",
            modifier = Modifier.padding(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceS),
            style = MaterialTheme.typography.titleLarge,
            color = TelvitorColors.textPrimary,
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = TelvitorDimens.spaceXl),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
        ) {
            // The key joins contentType and contentId, so two items sharing an id but differing in
            // type still get distinct keys.
            items(
                count = items.size,
                key = { index -> "${items[index].contentType}_${items[index].contentId}" },
            ) { index -> FavoritesItemContent(items, onItemClick, focusRequester, upFocusRequester)(this, index) }
        }
    }
}

/**
 * A row of watched items, each marked with the badge "VISTO".
 */
@Composable
private fun MyListHistoryRow(
    items: List<WatchHistoryItem>,
    focusRequester: FocusRequester?,
    upFocusRequester: FocusRequester?,
    onItemClick: (WatchHistoryItem) -> Unit,
) {
    Column(modifier = Modifier.padding(vertical = TelvitorDimens.spaceS)) {
        Text(
            text = "Histórico",
            modifier = Modifier.padding(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceS),
            style = MaterialTheme.typography.titleLarge,
            color = TelvitorColors.textPrimary,
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = TelvitorDimens.spaceXl),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
        ) {
            items(
                count = items.size,
                key = HistoryItemKey({ _, item -> "${item.contentType}_${item.contentId}" }, items),
                contentType = HistoryItemType(items),
            ) { index -> HistoryItemContent(items, onItemClick, focusRequester, upFocusRequester)(this, index) }
        }
    }
}

/** Watched share of a continue-watching item, e.g. "45%". */
private val PlaybackProgress.progressLabel: String
    get() = "${(computeProgressPercent(positionMs, durationMs) * 100).toInt()}%"

/**
 * A centred placeholder that fills the space under the header when the screen has no content.
 */
@Composable
internal fun MyListEmptyState() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(TelvitorDimens.spaceXl),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = "🍿", style = MaterialTheme.typography.headlineLarge)
        Text(
            text = "Sua lista está vazia.",
            modifier = Modifier.padding(top = TelvitorDimens.spaceM),
            style = MaterialTheme.typography.titleLarge,
            color = TelvitorColors.textPrimary,
        )
        // The pieces are joined into one sentence, which is centred and allowed to wrap across
        // lines.
        Text(
            text = "Os conteúdos que você favoritar, " +
                "continuar" + " " +
                "assistindo" + " " +
                "ou concluir aparecerão aqui.",
            modifier = Modifier.padding(top = TelvitorDimens.spaceS),
            style = MaterialTheme.typography.bodyMedium,
            color = TelvitorColors.textSecondary,
            textAlign = TextAlign.Center,
        )
    }
}
