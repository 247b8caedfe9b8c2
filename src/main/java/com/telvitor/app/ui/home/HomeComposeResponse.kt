package com.telvitor.app.ui.home

/** Response of the home-composition call. On any malformed piece the caller
 *  treats the whole thing as a soft-fallback (default home order). */
data class HomeComposeResponse(
    val status: String? = null,
    val enabled: Boolean? = null,
    val composition: HomeCompositionPlan? = null,
)
