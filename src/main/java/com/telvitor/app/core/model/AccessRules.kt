/*
 * Holds per-device access rules parsed from JSON by Gson. SerializedName binds the snake_case JSON
 * keys to Kotlin properties.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor. Keys missing from the
 * JSON keep these values: category and tab flags allow, the TV and mobile flags deny, and the
 * block lists stay empty.
 */
data class AccessRules(
  val status: String? = null,
  val mac: String? = null,
  @SerializedName("rules_found") val rulesFound: Boolean = false,
  @SerializedName("allow_all_live") val allowAllLive: Boolean = true,
  @SerializedName("allow_all_movies") val allowAllMovies: Boolean = true,
  @SerializedName("allow_all_series") val allowAllSeries: Boolean = true,
  @SerializedName("allow_tab_movies") val allowTabMovies: Boolean = true,
  @SerializedName("allow_tab_series") val allowTabSeries: Boolean = true,
  @SerializedName("allow_tab_kids") val allowTabKids: Boolean = true,
  @SerializedName("allow_tab_anime") val allowTabAnime: Boolean = true,
  @SerializedName("allow_tv") val allowTv: Boolean = false,
  @SerializedName("allow_mobile") val allowMobile: Boolean = false,
  @SerializedName("blocked_live_ids") val blockedLiveIds: List<String> = emptyList(),
  @SerializedName("blocked_movie_ids") val blockedMovieIds: List<String> = emptyList(),
  @SerializedName("blocked_series_ids") val blockedSeriesIds: List<String> = emptyList()
)
