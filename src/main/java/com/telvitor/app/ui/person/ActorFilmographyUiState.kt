/*
 * Three states the filmography screen moves through: loading, loaded content, or an error message.
 */
package com.telvitor.app.ui.person

sealed class ActorFilmographyUiState {
    data object Loading : ActorFilmographyUiState()
    /**
     * selectedTab starts at ALL, and changing the tab leaves allItems untouched.
     */
    data class Content(
        val personId: Int,
        val name: String,
        val profileImageUrl: String?,
        val departmentLabel: String?,
        val allItems: List<FilmographyItemUi>,
        val selectedTab: FilmographyTab = FilmographyTab.ALL
    ) : ActorFilmographyUiState()

    data class Error(val message: String) : ActorFilmographyUiState()
}
