/*
 * Holds the nullable per-factor weights nested inside the moment configuration response.
 */
package com.telvitor.app.core.model

data class MomentWeightsDto(
    val moment: Double? = null,
    val profile: Double? = null,
    val similarity: Double? = null,
    val popularity: Double? = null,
    val discovery: Double? = null,
)
