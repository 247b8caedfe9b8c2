/*
 * The player's screen: the video framed by the chosen screen format, the controls (transport row
 * and panel chips), the open panel, the next-episode card, the exit hint and the error view. It owns
 * the states PlayerKeyHandler works on and installs that handler on its focusable root.
 */
package com.telvitor.app.ui.player

import android.view.SurfaceView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.telvitor.app.ui.theme.TelvitorColors
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/** Seek de um toque em esquerda/direita. */
internal const val SeekStepMs = 10_000L

/** Tempo segurando a tecla até a pré-visualização começar. */
internal const val HoldSeekEngageDelayMs = 500L

/** Passo e intervalo da pré-visualização enquanto a tecla está segura. */
internal const val HoldSeekStepMs = 10_000L
/**
 * With a 10000 ms step every 150 ms, the preview moves about 66.7 seconds for each second the key
 * is held.
 */
internal const val HoldSeekTickMs = 150L

/**
 * Used both as the window for a second BACK press and as how long the exit hint stays on screen.
 */
private const val ExitConfirmWindowMs = 2_500L
private const val ControlsAutoHideMs = 5_000L

/** Mostra os controles, reinicia o auto-hide e esconde o aviso de saída. */
internal fun wake(
    activity: PlayerActivity,
    interactionTickState: MutableState<Int>,
    showExitBackMessageState: MutableState<Boolean>,
) {
    // Incrementing the tick restarts the auto-hide effect in PlayerScreen, which is keyed on it.
    activity.controlsVisibleState = true
    interactionTickState.value++
    showExitBackMessageState.value = false
}

/** Segundo VOLTAR com o aviso visível e dentro da janela confirma a saída. */
internal fun shouldConfirmExitOnBack(confirmationVisible: Boolean, lastBackPressAtMs: Long, nowMs: Long): Boolean =
    confirmationVisible && nowMs - lastBackPressAtMs <= ExitConfirmWindowMs

/**
 * Owns every piece of screen state and passes the same state objects to PlayerKeyHandler. Changes
 * made by key handling and by this layout are seen by both.
 */
@Composable
fun PlayerScreen(activity: PlayerActivity) {
    // The root requester, focused while the controls are hidden so D-pad and BACK keys still reach
    // the key handler.
    val focusRequester = remember { FocusRequester() }
    val playPauseFocusRequester = remember { FocusRequester() }
    val nextEpisodeFocusRequester = remember { FocusRequester() }
    // One requester per panel chip, so the key handler can move focus to a specific chip.
    val chipFocusRequesters = remember { PlayerPanel.entries.associateWith { FocusRequester() } }
    val coroutineScope = rememberCoroutineScope()
    // null means no panel is open. While a panel is open, the auto-hide effect does not hide the
    // controls.
    val activePanelState = remember { mutableStateOf<PlayerPanel?>(null) }
    val nextEpisodePromptDismissedState = remember { mutableStateOf(false) }
    val showExitBackMessageState = remember { mutableStateOf(false) }
    // The time of the previous BACK press, compared with the current time by
    // shouldConfirmExitOnBack.
    val lastBackPressAtState = remember { mutableStateOf(0L) }
    val focusSectionState = remember { mutableStateOf(PlayerFocusSection.TRANSPORT) }
    val interactionTickState = remember { mutableStateOf(0) }
    // The hold-seek group: the job that ticks the preview, the direction, the preview position and
    // whether the preview is showing. While it is active, the progress bar shows the preview
    // instead of the real position.
    val holdSeekJobState = remember { mutableStateOf<Job?>(null) }
    val holdSeekDirectionState = remember { mutableStateOf(0) }
    val holdSeekPreviewMsState = remember { mutableStateOf(0L) }
    val holdSeekActiveState = remember { mutableStateOf(false) }
    // Recomputed on each recomposition from the polled position and duration, so the prompt can
    // appear or vanish as playback advances. Dismissing it hides it until contentId changes.
    val showNextEpisodeCta = !nextEpisodePromptDismissedState.value &&
        shouldShowNextEpisodePrompt(activity.positionMsState, activity.durationMsState, activity.nextEpisodeState != null)
    // Built again on each recomposition, so it always sees the current showNextEpisodeCta value
    // while sharing the remembered state objects.
    val keyHandler = PlayerKeyHandler(
        chipFocusRequesters, showNextEpisodeCta, focusRequester, activity, playPauseFocusRequester, coroutineScope,
        activePanelState, nextEpisodePromptDismissedState, showExitBackMessageState, lastBackPressAtState,
        focusSectionState, interactionTickState, holdSeekJobState, holdSeekDirectionState, holdSeekPreviewMsState,
        holdSeekActiveState,
    )

    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // When the controls appear, the focus section resets to the transport row and focus goes to
    // play/pause. When they hide, focus returns to the root so keys keep arriving.
    LaunchedEffect(activity.controlsVisibleState) {
        if (activity.controlsVisibleState) {
            focusSectionState.value = PlayerFocusSection.TRANSPORT
            playPauseFocusRequester.requestFocus()
        } else {
            focusRequester.requestFocus()
        }
    }
    // Any change to the tick, the visibility or the open panel cancels the pending delay and
    // starts it over. A key press 4 s into the timer therefore gives another full 5 s.
    LaunchedEffect(interactionTickState.value, activity.controlsVisibleState, activePanelState.value) {
        if (activity.controlsVisibleState && activePanelState.value == null) {
            delay(ControlsAutoHideMs)
            activity.controlsVisibleState = false
        }
    }
    LaunchedEffect(showExitBackMessageState.value) {
        if (showExitBackMessageState.value) {
            delay(ExitConfirmWindowMs)
            showExitBackMessageState.value = false
        }
    }
    // Moves focus onto the prompt as soon as it appears, so OK plays the next episode.
    LaunchedEffect(showNextEpisodeCta) { if (showNextEpisodeCta) nextEpisodeFocusRequester.requestFocus() }
    // Resets the dismissal when the content changes, so the prompt can show again for the
    // following episode.
    LaunchedEffect(activity.contentId) { nextEpisodePromptDismissedState.value = false }

    // The key handler sits on the focusable root, so it receives key events that focused children
    // do not consume.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onKeyEvent(keyHandler)
            .focusRequester(focusRequester)
            .focusable(),
    ) {
        // Drawn first, so the error, controls, panel and prompts are layered above the video.
        VideoFrame(activity)

        val error = activity.errorState
        if (error != null) {
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Não foi possível reproduzir este conteúdo ($error).", color = TelvitorColors.textPrimary)
                Button(onClick = { activity.retry() }, modifier = Modifier.padding(top = 16.dp), content = TryAgainLabel)
            }
        }

        if (activity.controlsVisibleState) {
            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha = 0.6f)).padding(24.dp),
            ) {
                Text(activity.contentTitle, color = TelvitorColors.textPrimary)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    Button(
                        onClick = { activity.requestTogglePlayPause() },
                        modifier = Modifier.focusRequester(playPauseFocusRequester),
                    ) { Text(if (activity.isPlayingState) "Pausar" else "Reproduzir") }
                    val shown = if (holdSeekActiveState.value) holdSeekPreviewMsState.value else activity.positionMsState
                    // When the duration is zero or unknown, progress is 0 instead of a division by
                    // zero.
                    LinearProgressIndicator(
                        progress = { if (activity.durationMsState > 0) shown.toFloat() / activity.durationMsState else 0f },
                        modifier = Modifier.weight(1f),
                        color = TelvitorColors.goldPrimary,
                    )
                    Text("${formatTime(shown)} / ${formatTime(activity.durationMsState)}", color = TelvitorColors.textPrimary)
                }
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    PlayerPanel.entries.forEach { panel ->
                        Button(
                            onClick = { activePanelState.value = panel },
                            modifier = Modifier.focusRequester(chipFocusRequesters.getValue(panel)),
                        ) { Text(panelTitle(panel)) }
                    }
                    // Shown only once loadExtras has found a sibling. It disappears after
                    // switching, because switchToSibling clears the state.
                    activity.legendadoSiblingState?.let { sibling ->
                        Button(onClick = { activity.switchToSibling() }) { Text(sibling.label) }
                    }
                }
            }
        }

        activePanelState.value?.let { panel ->
            PanelContent(activity, panel, Modifier.align(Alignment.CenterEnd))
        }

        if (showNextEpisodeCta) {
            Button(
                onClick = { activity.playNextEpisode() },
                modifier = Modifier.align(Alignment.TopEnd).padding(32.dp).focusRequester(nextEpisodeFocusRequester),
            ) { Text("Próximo episódio: ${activity.nextEpisodeState?.title.orEmpty()}") }
        }

        AnimatedVisibility(
            visible = showExitBackMessageState.value,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 32.dp),
            content = BackHintPopup,
        )
    }
}

/** O quadro do vídeo segundo o formato de tela (FrameFitter) e o tipo de redimensionamento. */
@Composable
private fun VideoFrame(activity: PlayerActivity) {
    BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val density = LocalDensity.current
        // Both sizes are in pixels, since they come from constraints. They are converted to dp
        // only when sizing the boxes.
        val viewW = constraints.maxWidth.toFloat()
        val viewH = constraints.maxHeight.toFloat()
        val aspect = activity.videoAspectState
        val bars = activity.barsState
        // The screen aspect is 0 when the height is 0. The plan's resize kind is passed on to
        // FrameFitter.
        val cinema = CinemaPlanner.plan(aspect, if (viewH > 0f) viewW / viewH else 0f, bars)
        val spec = FrameFitter.compute(activity.screenFormatState, viewW, viewH, aspect, bars, cinema.resize)
        // Dentro do quadro, o vídeo fica contido (FIT), cobre cortando (ZOOM) ou estica (FILL).
        val frameAspect = if (spec.height > 0f) spec.width / spec.height else 1f
        // With the video aspect still unknown, it equals the frame aspect, so the surface fills
        // the frame exactly in every mode.
        val videoAspect = aspect ?: frameAspect
        // For example, a 1920×1080 frame (≈1.78) with 2.39 video: FIT gives 1920×803, and ZOOM
        // gives about 2581×1080, whose excess is cut off by clipToBounds.
        val (surfaceW, surfaceH) = when (spec.resize) {
            ResizeKind.FILL -> spec.width to spec.height
            ResizeKind.FIT -> if (videoAspect > frameAspect) spec.width to spec.width / videoAspect else spec.height * videoAspect to spec.height
            ResizeKind.ZOOM -> if (videoAspect > frameAspect) spec.height * videoAspect to spec.height else spec.width to spec.width / videoAspect
        }
        with(density) {
            // The outer box has the window size and clips anything the offset frame or a zoomed
            // surface pushes past its edges.
            Box(Modifier.size(spec.windowW.toDp(), spec.windowH.toDp()).clipToBounds()) {
                Box(
                    Modifier.offset { IntOffset(spec.x.toInt(), spec.y.toInt()) }.size(spec.width.toDp(), spec.height.toDp()),
                    contentAlignment = Alignment.Center,
                ) {
                    // The factory runs when the view is first created. It hands the surface to the
                    // activity so that later player rebuilds can reattach it.
                    AndroidView(
                        factory = { context ->
                            SurfaceView(context).also {
                                activity.surfaceView = it
                                activity.player.setVideoSurfaceView(it)
                            }
                        },
                        modifier = Modifier.size(surfaceW.toDp(), surfaceH.toDp()),
                    )
                }
            }
        }
    }
}

@Composable
private fun PanelContent(activity: PlayerActivity, panel: PlayerPanel, modifier: Modifier) {
    // A new requester for each panel, so the effect below focuses the first option of the panel
    // just opened.
    val firstOption = remember(panel) { FocusRequester() }
    Column(
        modifier.width(360.dp).background(TelvitorColors.backgroundPrimary.copy(alpha = 0.9f)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(panelTitle(panel), color = TelvitorColors.goldPrimary)
        when (panel) {
            PlayerPanel.AUDIO -> {
                if (activity.audioTracksState.isEmpty()) {
                    Text("Nenhuma faixa de áudio disponível", color = TelvitorColors.textSecondary)
                }
                activity.audioTracksState.forEachIndexed { i, option ->
                    OptionButton(option.label, option.isSelected, if (i == 0) firstOption else null) { activity.selectAudioTrack(option) }
                }
            }
            PlayerPanel.SIZE -> {
                ScreenFormat.entries.forEachIndexed { i, format ->
                    OptionButton(format.label, activity.screenFormatState == format, if (i == 0) firstOption else null) {
                        activity.selectScreenFormat(format)
                    }
                }
                val format = activity.screenFormatState
                Text(format.description, color = TelvitorColors.textSecondary)
                val aspect = activity.videoAspectState
                val hint = if (format == ScreenFormat.CINEMA) {
                    // The hints assume a 16:9 screen rather than the measured view size used by
                    // VideoFrame.
                    CinemaPlanner.plan(aspect, 16f / 9f, activity.barsState).note
                } else {
                    FrameFitter.noVisibleChangeHint(format, aspect, 16f / 9f, activity.barsState)
                }
                hint?.let { Text(it, color = TelvitorColors.textSecondary) }
                activity.barsState?.let { Text(it.describe(), color = TelvitorColors.textSecondary) }
            }
            PlayerPanel.ENGINE -> {
                // Each button calls selectEngine, which does nothing when the chosen engine is
                // already active.
                OptionButton("Compatível (dimensões pares)", activity.evenSizeEngineState, firstOption) { activity.selectEngine(true) }
                OptionButton("Padrão", !activity.evenSizeEngineState, null) { activity.selectEngine(false) }
            }
        }
    }
    // requestFocus throws when the requester is not attached. That happens when the audio panel
    // has no tracks, so the exception is swallowed.
    LaunchedEffect(panel) { runCatching { firstOption.requestFocus() } }
}

@Composable
private fun OptionButton(label: String, selected: Boolean, focusRequester: FocusRequester?, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().let { if (focusRequester != null) it.focusRequester(focusRequester) else it },
    ) { Text(if (selected) "✓ $label" else label) }
}

private fun panelTitle(panel: PlayerPanel): String = when (panel) {
    PlayerPanel.AUDIO -> "Áudio"
    PlayerPanel.SIZE -> "Formato da tela"
    PlayerPanel.ENGINE -> "Motor"
}

/**
 * Hours appear only from one hour up. For example, 3725000 ms gives "1:02:05", and 65000 ms gives
 * "01:05".
 */
private fun formatTime(ms: Long): String {
    val s = ms / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
}
