/*
 * Draws the home screen's top bar: a popcorn logo, a horizontally scrolling menu of five tabs with
 * a gold pill behind the active one, and a Refresh button and a profile button on the right. Each
 * menu item reports its bounds into a shared state map, and the pill is animated from those bounds
 * and drawn behind the menu row. Focus moves left and right through a fixed order of seven
 * targets, each resolved to a FocusRequester. Focusing another tab can trigger navigation by
 * itself, but only after the active tab has once held focus. The whole bar can slide up and fade
 * out while it is unfocused.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.telvitor.app.ui.home.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * Left/right focus order of the header, matching the on-screen order from left to right. rightOf
 * and leftOf step through this list, so reordering it changes D-pad navigation without moving
 * anything visually.
 */
private val HEADER_FOCUS_ORDER = listOf(
    HeaderFocusTarget.INICIO,
    HeaderFocusTarget.FILMES,
    HeaderFocusTarget.SERIES,
    HeaderFocusTarget.MINHA_LISTA,
    HeaderFocusTarget.PESQUISA,
    HeaderFocusTarget.RECARREGAR,
    HeaderFocusTarget.PERFIL,
)

/**
 * Text shadow shared by the logo, the Refresh and profile labels and the inactive tab labels; the
 * active tab's label is drawn without it.
 */
private val HeaderTextShadow = Shadow(
    color = Color.Black.copy(alpha = 0.6f),
    offset = Offset(0f, 2f),
    blurRadius = 6f,
)

// Barra de navegação principal. O conteúdo é alinhado ao início da linha; o
// `backgroundAlpha` define a opacidade do fundo.
@Composable
fun HomeHeader(
    onNavClick: (HomeNavTab) -> Unit,
    onProfileClick: () -> Unit,
    onRefreshClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    activeTab: HomeNavTab = HomeNavTab.INICIO,
    activeTabRequester: FocusRequester? = null,
    downRequester: FocusRequester? = null,
    profileName: String? = null,
    backgroundAlpha: Float = 1f,
    autoHide: Boolean = true,
    claimFocusOnMount: Boolean = true,
) {
    // One requester per HomeNavTab, remembered for the life of the header so that focus targets
    // stay stable across recompositions.
    val focusRequesters = remember { HomeNavTab.entries.associateWith { FocusRequester() } }
    // The active tab uses the caller's activeTabRequester when one is given, so outside code can
    // focus it; every other tab, or the active one when none is given, uses the internal map,
    // which holds every entry, so getValue cannot miss.
    fun focusRequesterFor(e: HomeNavTab) =
        if (e == activeTab && activeTabRequester != null) activeTabRequester else focusRequesters.getValue(e)
    // Refresh and profile are not HomeNavTab entries, so they get their own requesters.
    val profileRequester = remember { FocusRequester() }
    val refreshRequester = remember { FocusRequester() }
    // Resolves any focus target to a requester: PERFIL and RECARREGAR map directly, and the five
    // tab targets go back through toHeaderFocusTarget to their HomeNavTab, which means the active
    // tab can resolve to activeTabRequester.
    fun requesterFor(t: HeaderFocusTarget) = when (t) {
        HeaderFocusTarget.PERFIL -> profileRequester
        HeaderFocusTarget.RECARREGAR -> refreshRequester
        else -> focusRequesterFor(HomeNavTab.entries.first { toHeaderFocusTarget(it) == t })
    }
    // Foco inicial no item ativo ao montar o header (quando `claimFocusOnMount`).
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the header enters composition; a later change to
        // claimFocusOnMount or activeTab does not request focus again.
        if (claimFocusOnMount) focusRequesterFor(activeTab).requestFocus()
    }
    // Navegação automática ao deslizar o foco entre os itens: só é armada
    // depois que o item ativo recebe foco; a partir daí, focar outro item navega.
    var autoNavArmed by remember { mutableStateOf(false) }
    // Pílula dourada que desliza entre os itens do menu: medimos cada item via
    // onGloballyPositioned e guardamos o retângulo por aba.
    val tabBounds = remember { mutableStateMapOf<HomeNavTab, Rect>() }
    // Posição/largura animadas da pílula via Animatable: snap na primeira
    // medição, depois animação ao trocar de aba.
    val pillLeft = remember { Animatable(0f) }
    // Width in pixels, animated together with pillLeft; both start at 0 until the first bounds
    // arrive.
    val pillWidth = remember { Animatable(0f) }
    // Guards the one-time snap, and keeps drawBehind from painting a zero-width pill at x 0 before
    // any bounds exist.
    var pillStarted by remember { mutableStateOf(false) }
    // Read during composition from a snapshot state map, so the header recomposes when trackTab
    // first records the active tab's bounds, which restarts the effect below.
    val rect = tabBounds[activeTab]
    // Restarts whenever the active tab or its measured rectangle changes; the restart cancels any
    // animation still running, so the pill heads toward the newest target.
    LaunchedEffect(activeTab, rect) {
        // With no bounds measured yet for the active tab, nothing happens; the effect runs again
        // once trackTab fills the map.
        val target = rect ?: return@LaunchedEffect
        // Only the first run snaps. Later runs keep the pill's current position and animate from
        // there.
        if (!pillStarted) {
            // Cross-screen memory: se a tela anterior tinha outra aba, comeca ALI
            // para a pilula deslizar visivelmente ate o destino atual.
            val seed = HeaderPillMemory.lastTab?.let { tabBounds[it] } ?: target
            // Example: if HeaderPillMemory.lastTab is FILMES and this header opens on SERIES with
            // both measured, the pill snaps onto FILMES and then slides to SERIES. With no
            // remembered tab, or with its bounds unmeasured, the seed is the target itself, so the
            // pill appears in place with no visible slide.
            pillLeft.snapTo(seed.left)
            pillWidth.snapTo(seed.right - seed.left)
            pillStarted = true
        }
        // Recorded on every run, so the next header to mount seeds its pill from the tab that was
        // active here.
        HeaderPillMemory.lastTab = activeTab
        // Position and width animate in two sibling coroutines so they run in parallel over the
        // same 240 ms.
        launch { pillLeft.animateTo(target.left, animationSpec = tween(240)) }
        launch { pillWidth.animateTo(target.right - target.left, animationSpec = tween(240)) }
    }
    // Auto-hide: com `autoHide`, a barra some quando HeaderVisibility.hidden
    // esta ativo e o header NAO tem foco; reaparece quando recebe foco.
    // `autoHide = false` mantem o header sempre visivel.
    var focused by remember { mutableStateOf(false) }
    // Target is 0 only when autoHide is on, HeaderVisibility.hidden is set and no descendant has
    // focus; any one of these failing brings the bar back at full opacity over 220 ms.
    val alpha by animateFloatAsState(
        targetValue = if (autoHide && HeaderVisibility.hidden && !focused) 0f else 1f,
        animationSpec = tween(220),
        label = "headerShown",
    )
    // Layout largo (tablet/TV) a partir de 720 dp.
    val isWideLayout = LocalConfiguration.current.screenWidthDp >= 720
    // Modifier order matters here: onFocusChanged sees focus on any child through hasFocus, the
    // layout step shrinks the reserved height, and alpha then fades whatever is still placed.
    Row(
        modifier = modifier
            .onFocusChanged { focused = it.hasFocus }
            .layout { measurable, constraints ->
                // A altura reservada acompanha o alpha; o conteudo sobe ao esconder.
                val placeable = measurable.measure(constraints)
                // Example: a bar 80 px tall at alpha 0.5 reserves 40 px; at alpha 0 it reserves
                // nothing, so content below moves up into the freed space.
                val slideH = (placeable.height * alpha).roundToInt()
                layout(placeable.width, slideH) {
                    // The offset is negative while the bar is hiding, so the content is drawn
                    // shifted upward by the hidden part rather than being clipped at its bottom.
                    placeable.placeRelative(0, slideH - placeable.height)
                }
            }
            .alpha(alpha)
            .fillMaxWidth()
            // Opacidade do fundo definida por `backgroundAlpha`.
            .background(TelvitorColors.backgroundSecondary.copy(alpha = backgroundAlpha))
            .padding(horizontal = TelvitorDimens.spaceL, vertical = TelvitorDimens.spaceS),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Logo: no layout largo ocupa peso igual à coluna de perfil.
        // CenterStart ancora a logo à esquerda dentro da coluna.
        Box(
            modifier = if (isWideLayout) Modifier.weight(1f) else Modifier,
            contentAlignment = Alignment.CenterStart,
        ) {
            // Logo em emoji.
            Text(
                text = "🍿",
                fontSize = 28.sp,
                style = MaterialTheme.typography.titleLarge.copy(shadow = HeaderTextShadow),
            )
        }
        // Menu com rolagem horizontal; no layout estreito fica afastado da logo.
        Row(
            modifier = Modifier
                .padding(start = if (isWideLayout) 0.dp else TelvitorDimens.spaceL)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = TelvitorDimens.spaceS, vertical = TelvitorDimens.spaceXs)
                // Pílula dourada: retângulo desenhado por trás
                // dos itens, deslizando entre eles. Aparece só quando há
                // bounds da aba ativa E da INICIO e a pílula já foi iniciada.
                // Coordenadas relativas ao Row (subtrai offset do primeiro item).
                .drawBehind {
                    // Draws only after both the active tab and INICIO have bounds and the pill has
                    // been seeded; otherwise this frame shows no pill.
                    val activeBounds = tabBounds[activeTab] ?: return@drawBehind
                    val startBounds = tabBounds[HomeNavTab.INICIO] ?: return@drawBehind
                    if (!pillStarted) return@drawBehind
                    // Bounds are measured in the menu row's coordinates and shifted relative to
                    // INICIO's left and top. Example: with INICIO at left 0 and FILMES at left 120
                    // and 90 wide, the settled pill is drawn at x 120 and is 90 wide.
                    val xOffset = pillLeft.value - startBounds.left
                    // Height and vertical offset come from the active item's measured box, not
                    // from the animation; only x and width animate.
                    val yOffset = activeBounds.top - startBounds.top
                    val height = activeBounds.bottom - activeBounds.top
                    drawRoundRect(
                        color = TelvitorColors.goldPrimary,
                        topLeft = Offset(xOffset, yOffset),
                        size = Size(pillWidth.value, height),
                        cornerRadius = CornerRadius(height / 2f),
                    )
                },
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each tab passes the shared autoNavArmed flag and a callback that sets it, so the
            // first real focus on the active tab enables auto-navigation for every item.
            HeaderNavItem(
                "Início",
                activeTab == HomeNavTab.INICIO,
                focusRequesterFor(HomeNavTab.INICIO),
                autoNavArmed,
                { autoNavArmed = true },
                { onNavClick(HomeNavTab.INICIO) },
                modifier = Modifier.headerFocusChain(
                    ::requesterFor,
                    activeTab,
                    downRequester,
                    HeaderFocusTarget.INICIO,
                ).trackTab(
                    HomeNavTab.INICIO,
                    tabBounds,
                ),
            )
            HeaderNavItem(
                "Filmes",
                activeTab == HomeNavTab.FILMES,
                focusRequesterFor(HomeNavTab.FILMES),
                autoNavArmed,
                { autoNavArmed = true },
                { onNavClick(HomeNavTab.FILMES) },
                modifier = Modifier.headerFocusChain(
                    ::requesterFor,
                    activeTab,
                    downRequester,
                    HeaderFocusTarget.FILMES,
                ).trackTab(
                    HomeNavTab.FILMES,
                    tabBounds,
                ),
            )
            HeaderNavItem(
                "Séries",
                activeTab == HomeNavTab.SERIES,
                focusRequesterFor(HomeNavTab.SERIES),
                autoNavArmed,
                { autoNavArmed = true },
                { onNavClick(HomeNavTab.SERIES) },
                modifier = Modifier.headerFocusChain(
                    ::requesterFor,
                    activeTab,
                    downRequester,
                    HeaderFocusTarget.SERIES,
                ).trackTab(
                    HomeNavTab.SERIES,
                    tabBounds,
                ),
            )
            HeaderNavItem(
                "Minha Lista",
                activeTab == HomeNavTab.MINHA_LISTA,
                focusRequesterFor(HomeNavTab.MINHA_LISTA),
                autoNavArmed,
                { autoNavArmed = true },
                { onNavClick(HomeNavTab.MINHA_LISTA) },
                modifier = Modifier.headerFocusChain(
                    ::requesterFor,
                    activeTab,
                    downRequester,
                    HeaderFocusTarget.MINHA_LISTA,
                ).trackTab(
                    HomeNavTab.MINHA_LISTA,
                    tabBounds,
                ),
            )
            // Pesquisa is the only icon-only item; its label becomes the icon's content
            // description. Named arguments pass the same values as the text tabs.
            HeaderNavItem(
                modifier = Modifier.headerFocusChain(
                    ::requesterFor,
                    activeTab,
                    downRequester,
                    HeaderFocusTarget.PESQUISA,
                ).trackTab(
                    HomeNavTab.PESQUISA,
                    tabBounds,
                ),
                label = "Pesquisa",
                active = activeTab == HomeNavTab.PESQUISA,
                requester = focusRequesterFor(HomeNavTab.PESQUISA),
                armedForAutoNavigate = autoNavArmed,
                onRealFocusConfirmed = { autoNavArmed = true },
                icon = Icons.Filled.Search,
                onClick = { onNavClick(HomeNavTab.PESQUISA) },
            )
        }
        // Espaçador elástico (layout estreito): empurra o grupo de perfil para o
        // canto direito. No layout largo a coluna de perfil recebe weight(1f).
        if (!isWideLayout) {
            // Only in the narrow layout; in the wide layout the logo box and the right-hand row
            // each take weight 1 instead, which keeps the menu centred between them.
            Spacer(Modifier.weight(1f))
        }
        // "Recarregar" + "Perfil": weight(1f) só em tablet/TV (metade direita
        // simétrica).
        Row(
            modifier = if (isWideLayout) Modifier.weight(1f) else Modifier,
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Botão "Recarregar", à esquerda do Perfil.
            val refreshSource = remember { MutableInteractionSource() }
            // Refresh sits in the focus chain between PESQUISA and PERFIL, so from the search item
            // Right lands here.
            Row(
                modifier = Modifier
                    .focusRequester(refreshRequester)
                    .headerFocusChain(
                        ::requesterFor,
                        activeTab,
                        downRequester,
                        HeaderFocusTarget.RECARREGAR,
                    )
                    .telvitorFocusStyle(
                        refreshSource,
                        RoundedCornerShape(TelvitorDimens.radiusField),
                        false,
                    )
                    .clickable(
                        interactionSource = refreshSource,
                        indication = null,
                        onClick = onRefreshClick,
                    )
                    .padding(TelvitorDimens.spaceS),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.Refresh,
                    contentDescription = null,
                    tint = TelvitorColors.textSecondary,
                    modifier = Modifier.size(18.dp),
                )
                Text(
                    "Recarregar",
                    color = TelvitorColors.textPrimary,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium.copy(shadow = HeaderTextShadow),
                    modifier = Modifier.padding(start = TelvitorDimens.spaceXs),
                )
            }
            // Perfil completo (avatar + nome do perfil ativo + chevron), último
            // item da cadeia de foco do header.
            val profileSource = remember { MutableInteractionSource() }
            Row(
                modifier = Modifier
                    .focusRequester(profileRequester)
                    .headerFocusChain(
                        ::requesterFor,
                        activeTab,
                        downRequester,
                        HeaderFocusTarget.PERFIL,
                    )
                    .telvitorFocusStyle(
                        profileSource,
                        RoundedCornerShape(TelvitorDimens.radiusField),
                        false,
                    )
                    .clickable(
                        interactionSource = profileSource,
                        indication = null,
                        onClick = onProfileClick,
                    )
                    .padding(TelvitorDimens.spaceS),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .background(TelvitorColors.surfaceDarkElevated, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.Person,
                        contentDescription = null,
                        tint = TelvitorColors.textSecondary,
                        modifier = Modifier.size(18.dp),
                    )
                }
                // Falls back to "Perfil" when the name is null or blank; longer names are cut at
                // 110 dp with an ellipsis.
                Text(
                    text = profileName?.takeIf { it.isNotBlank() } ?: "Perfil",
                    color = TelvitorColors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium.copy(shadow = HeaderTextShadow),
                    modifier = Modifier
                        .padding(start = TelvitorDimens.spaceS)
                        .widthIn(max = 110.dp),
                )
                Icon(
                    Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    tint = TelvitorColors.textSecondary,
                    modifier = Modifier
                        .size(18.dp)
                        .padding(start = TelvitorDimens.spaceXs),
                )
            }
        }
    }
}

// Item do menu (texto ou ícone). Quando o item ativo recebe foco confirma o
// foco real (`onRealFocusConfirmed`); um item inativo focado com a navegação
// automática armada dispara `onClick` após 150 ms.
@Composable
private fun HeaderNavItem(
    label: String,
    active: Boolean,
    requester: FocusRequester,
    armedForAutoNavigate: Boolean,
    onRealFocusConfirmed: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    // The same source feeds the focus style, the clickable and the focus tracking, so keyboard or
    // D-pad focus on the clickable updates isFocused.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Keyed on isFocused, so losing focus cancels a pending 150 ms delay; passing over a tab
    // quickly does not navigate.
    LaunchedEffect(isFocused) {
        // Focus on the active tab proves the header really holds focus, which arms auto-navigation
        // for every item.
        if (isFocused && active) {
            onRealFocusConfirmed()
        }
        // An inactive tab navigates only when it is focused and auto-navigation is armed, which is
        // set by focus on the active tab. Until then, focusing an inactive tab does nothing. The
        // flag and active are read as they were when focus changed.
        if (isFocused && !active && armedForAutoNavigate) {
            delay(150L)
            onClick()
        }
    }
    // Active items use the page background colour so they contrast with the gold pill drawn behind
    // them; inactive ones use the secondary text colour.
    val contentColor = if (active) TelvitorColors.backgroundPrimary else TelvitorColors.textSecondary
    Row(
        modifier = modifier
            .focusRequester(requester)
            .telvitorFocusStyle(
                interactionSource,
                RoundedCornerShape(50),
                false,
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(
                icon,
                contentDescription = label,
                modifier = Modifier.size(20.dp),
                tint = contentColor,
            )
        } else {
            Text(
                text = label,
                color = contentColor,
                fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                style = if (active) {
                    // The active label has no shadow, since it is drawn over the pill.
                    MaterialTheme.typography.bodyLarge
                } else {
                    MaterialTheme.typography.bodyLarge.copy(shadow = HeaderTextShadow)
                },
            )
        }
    }
}

/**
 * Example: PESQUISA.rightOf() is RECARREGAR, and PERFIL.rightOf() is null because index 7 is past
 * the end.
 */
fun HeaderFocusTarget.rightOf(): HeaderFocusTarget? =
    HEADER_FOCUS_ORDER.getOrNull(HEADER_FOCUS_ORDER.indexOf(this) + 1)

/**
 * Example: FILMES.leftOf() is INICIO; INICIO.leftOf() asks for index -1, which getOrNull turns
 * into null.
 */
fun HeaderFocusTarget.leftOf(): HeaderFocusTarget? =
    HEADER_FOCUS_ORDER.getOrNull(HEADER_FOCUS_ORDER.indexOf(this) - 1)

/**
 * The when is exhaustive over HomeNavTab with no else, so adding a tab forces a mapping here.
 */
private fun toHeaderFocusTarget(tab: HomeNavTab): HeaderFocusTarget =
    when (tab) {
        HomeNavTab.INICIO     -> HeaderFocusTarget.INICIO
        HomeNavTab.FILMES     -> HeaderFocusTarget.FILMES
        HomeNavTab.SERIES     -> HeaderFocusTarget.SERIES
        HomeNavTab.MINHA_LISTA -> HeaderFocusTarget.MINHA_LISTA
        HomeNavTab.PESQUISA    -> HeaderFocusTarget.PESQUISA
    }

// Cadeia de foco horizontal do header na ordem de HEADER_FOCUS_ORDER; nas
// pontas o foco é cancelado. `Down` leva ao `downRequester` apenas no item
// da aba ativa.
private fun Modifier.headerFocusChain(
    requesterFor: (HeaderFocusTarget) -> FocusRequester?,
    activeTab: HomeNavTab,
    downRequester: FocusRequester?,
    target: HeaderFocusTarget,
): Modifier = focusProperties {
    // At either end of HEADER_FOCUS_ORDER there is no neighbour, so Cancel keeps focus where it is
    // instead of letting the default search leave the header.
    left = target.leftOf()?.let { requesterFor(it) } ?: FocusRequester.Cancel
    right = target.rightOf()?.let { requesterFor(it) } ?: FocusRequester.Cancel

    // Finds the HomeNavTab that this item stands for; for RECARREGAR and PERFIL there is none, so
    // the result is null and never equals activeTab.
    val itemTab = HomeNavTab.entries.firstOrNull { toHeaderFocusTarget(it) == target }
    // Here activeTab is the currently active tab. Down is redirected only from the active item's own
    // entry, and every other item keeps the default downward focus search.
    if (itemTab == activeTab && downRequester != null) {
        down = downRequester
    }
}

// Registra os limites do item do menu, em coordenadas relativas ao pai,
// usados pela pílula dourada.
private fun Modifier.trackTab(
    tab: HomeNavTab,
    out: MutableMap<HomeNavTab, Rect>,
): Modifier = onGloballyPositioned { coords ->
    val pos = coords.positionInParent()
    // Overwrites the tab's entry each time the item is placed. Because the map is snapshot state,
    // a write recomposes HomeHeader, which reads the active rect, and redraws the pill.
    out[tab] = Rect(
        left = pos.x,
        top = pos.y,
        right = pos.x + coords.size.width,
        bottom = pos.y + coords.size.height,
    )
}
