package com.telvitor.app.ui.components

import org.junit.Assert.assertEquals
import org.junit.Test

/** TMDb artwork is fetched at the smaller size a card asks for, never a bigger one. */
class ImageUrlsTest {
    private fun url(size: String) = "https://image.tmdb.org/t/p/$size/abc.jpg"

    @Test
    fun largerSizesShrinkAndSmallerOrOriginalOnesStay() {
        assertEquals(url("w342"), url("w780").withTmdbSize("w342"))
        assertEquals(url("w342"), url("w780").withTmdbSize("342"))
        assertEquals(url("w185"), url("w185").withTmdbSize("w342"))
        assertEquals(url("original"), url("original").withTmdbSize("w342"))
        assertEquals("https://example.org/w780/a.jpg", "https://example.org/w780/a.jpg".withTmdbSize("w342"))
    }
}
