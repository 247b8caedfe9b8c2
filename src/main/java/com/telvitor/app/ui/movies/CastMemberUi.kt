/*
 * Holds one cast member for display; only the name is always present.
 */
package com.telvitor.app.ui.movies

data class CastMemberUi(
    val name: String,
    val role: String? = null,
    val profileImageUrl: String? = null,
    val personId: Int? = null,
)
