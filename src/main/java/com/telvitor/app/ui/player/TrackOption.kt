/*
 * Describes one track by its group and its index within that group, with a label and a selection
 * flag.
 */
package com.telvitor.app.ui.player

import androidx.media3.common.TrackGroup

data class TrackOption(
    val trackGroup: TrackGroup,
    val trackIndex: Int,
    val label: String,
    val isSelected: Boolean
)
