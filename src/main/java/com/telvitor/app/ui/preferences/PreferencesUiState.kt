/*
 * Immutable snapshot of what the preferences screen shows; as a data class, its equality compares
 * every field.
 */
package com.telvitor.app.ui.preferences

/**
 * Called with no arguments, it starts loading, with zero counts, empty lists and retentionDays
 * 180.
 */
data class PreferencesUiState(
    val loading: Boolean = true,
    val enabled: Boolean = true,
    val topGenres: List<Pair<String, Float>> = emptyList(),
    val ratings: Int = 0,
    val favorites: Int = 0,
    val watched: Int = 0,
    val retentionDays: Int = 180,
    val familyMode: Boolean = false,
    val syncProgress: Boolean = true,
    val profileLabel: String = "",
    val kidsProfile: Boolean = false,
    val declared: List<String> = emptyList(),
    val busy: Boolean = false,
    val message: String? = null,
)
