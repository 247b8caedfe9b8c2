/*
 * Turns remote key events on the player screen into changes of shared Compose state and requests
 * to PlayerActivity. The branches are tested in order and the first match wins. Back closes an
 * open panel, then dismisses the next-episode prompt, then runs the two-press exit confirmation.
 * Up and down move focus between the transport row and the action chips, and the play and pause
 * keys toggle playback. Left and right in the transport section either seek by a fixed step or,
 * while held, advance a preview position. That preview runs across separate DOWN and UP events, so
 * its job, direction, position and active flag live in the MutableState fields.
 */
package com.telvitor.app.ui.player

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Trata os eventos de tecla do controle remoto na tela do player.
 *
 * Toque rápido em esquerda/direita faz seek de passo fixo; segurar a tecla ativa uma
 * pré-visualização que avança a cada tick e, ao soltar, faz seek para a posição pré-visualizada
 * via [PlayerActivity.requestSeekTo].
 */
internal class PlayerKeyHandler(
    private val chipFocusRequesters: Map<PlayerPanel, FocusRequester>,
    private val showNextEpisodeCta: Boolean,
    private val focusRequester: FocusRequester,
    private val activity: PlayerActivity,
    private val playPauseFocusRequester: FocusRequester,
    private val coroutineScope: CoroutineScope,
    private val activePanelState: MutableState<PlayerPanel?>,
    private val nextEpisodePromptDismissedState: MutableState<Boolean>,
    private val showExitBackMessageState: MutableState<Boolean>,
    private val lastBackPressAtState: MutableState<Long>,
    private val focusSectionState: MutableState<PlayerFocusSection>,
    private val interactionTickState: MutableState<Int>,
    private val holdSeekJobState: MutableState<Job?>,
    private val holdSeekDirectionState: MutableState<Int>,
    private val holdSeekPreviewMsState: MutableState<Long>,
    private val holdSeekActiveState: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    /**
     * Returning true consumes the event. Returning false lets Compose keep handling it, for
     * example for default focus movement.
     */
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        val isLeft = nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_LEFT
        val isRight = nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_RIGHT
        val isEnter = nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_CENTER ||
            nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_ENTER
        val isPlayPause = nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
            nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_MEDIA_PLAY ||
            nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_MEDIA_PAUSE
        val isDown = nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN
        val isUp = nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_UP
        // Back acts only on ACTION_UP, but its ACTION_DOWN also reaches the final return true, so
        // it is consumed with no effect.
        if (nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_BACK && activePanelState.value != null) {
            if (nativeEvent.action == AndroidKeyEvent.ACTION_UP) {
                // The panel is read before it is cleared so focus can go back to that panel's
                // chip; getValue throws if the map has no requester for it.
                val closingPanel = activePanelState.value
                activePanelState.value = null
                closingPanel?.let { chipFocusRequesters.getValue(it).requestFocus() }
            }
        } else if (nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_BACK && activePanelState.value == null && showNextEpisodeCta) {
            if (nativeEvent.action == AndroidKeyEvent.ACTION_UP) {
                nextEpisodePromptDismissedState.value = true
                focusRequester.requestFocus()
            }
        } else if (nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_BACK) {
            if (nativeEvent.action == AndroidKeyEvent.ACTION_UP) {
                // On the first press this shows the exit message and stores the time. A later
                // press for which shouldConfirmExitOnBack returns true hides the message and
                // leaves for the details screen.
                val now = System.currentTimeMillis()
                if (
                    shouldConfirmExitOnBack(
                        confirmationVisible = showExitBackMessageState.value,
                        lastBackPressAtMs = lastBackPressAtState.value,
                        nowMs = now,
                    )
                ) {
                    showExitBackMessageState.value = false
                    activity.requestExitPlayerToDetails()
                } else {
                    showExitBackMessageState.value = true
                    lastBackPressAtState.value = now
                }
            }
        } else if (isDown && activePanelState.value == null && activity.controlsVisibleState && focusSectionState.value == PlayerFocusSection.TRANSPORT) {
            chipFocusRequesters.getValue(PlayerPanel.AUDIO).requestFocus()
            focusSectionState.value = PlayerFocusSection.ACTIONS
        } else if (isUp && activePanelState.value == null && activity.controlsVisibleState && focusSectionState.value == PlayerFocusSection.ACTIONS) {
            playPauseFocusRequester.requestFocus()
            focusSectionState.value = PlayerFocusSection.TRANSPORT
        } else if (isPlayPause) {
            if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                wake(activity, interactionTickState, showExitBackMessageState)
                activity.requestTogglePlayPause()
            }
        } else if (isEnter && !activity.controlsVisibleState && !showNextEpisodeCta) {
            if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                wake(activity, interactionTickState, showExitBackMessageState)
            }
        } else if (!(isLeft || isRight) || (activity.controlsVisibleState && focusSectionState.value != PlayerFocusSection.TRANSPORT)) {
            if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) wake(activity, interactionTickState, showExitBackMessageState)
            return false
        } else {
            when (nativeEvent.action) {
                AndroidKeyEvent.ACTION_DOWN -> {
                    wake(activity, interactionTickState, showExitBackMessageState)
                    // Auto-repeat DOWN events while the key is held only call wake, so one press
                    // starts at most one job.
                    if (nativeEvent.repeatCount == 0 && holdSeekJobState.value == null) {
                        holdSeekDirectionState.value = if (isLeft) -1 else 1
                        holdSeekPreviewMsState.value = activity.positionMsState
                        holdSeekJobState.value = coroutineScope.launch {
                            // If UP arrives before this delay ends, the job is cancelled while
                            // holdSeekActiveState is still false, so the press counts as a tap.
                            delay(HoldSeekEngageDelayMs)
                            holdSeekActiveState.value = true
                            while (isActive) {
                                // Each tick moves the preview one HoldSeekStepMs in the held
                                // direction. Moving left from less than one step clamps the
                                // preview to 0.
                                holdSeekPreviewMsState.value = clampSeekPosition(
                                    holdSeekPreviewMsState.value + holdSeekDirectionState.value * HoldSeekStepMs,
                                    activity.durationMsState,
                                )
                                delay(HoldSeekTickMs)
                            }
                        }
                    }
                }
                AndroidKeyEvent.ACTION_UP -> {
                    // The job is cancelled and cleared before the active flag is read, so the
                    // preview stops changing and the next press can start a new job.
                    holdSeekJobState.value?.cancel()
                    holdSeekJobState.value = null
                    // A hold seeks to the absolute preview position; a tap seeks by SeekStepMs
                    // from the current position.
                    if (holdSeekActiveState.value) {
                        activity.requestSeekTo(holdSeekPreviewMsState.value)
                        holdSeekActiveState.value = false
                    } else {
                        activity.requestSeekRelative(if (isLeft) -SeekStepMs else SeekStepMs)
                    }
                }
                else -> return false
            }
        }
        return true
    }
}
