/*
 * Accepts a backdrop only when it has a URL, a positive size and a width/height ratio of at least
 * MIN_ASPECT.
 */
package com.telvitor.app.ui.components

object BackdropQuality {
    const val MIN_ASPECT = 1.35f
    const val MIN_WIDTH_PX = 800

    fun isUsable(url: String?, width: Int, height: Int, minWidth: Int = MIN_WIDTH_PX): Boolean {
        if (url.isNullOrBlank() || width <= 0 || height <= 0) return false
        val aspect = width.toFloat() / height
        if (aspect < MIN_ASPECT) return false
        // URLs containing image.tmdb.org skip the width floor: a 600x300 image passes there but
        // fails elsewhere against 800.
        return isTmdb(url) || width >= minWidth
    }

    private fun isTmdb(url: String): Boolean = url.contains("image.tmdb.org")
}
