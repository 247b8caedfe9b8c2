/*
 * Builds the identity key used for deduplication, taste lookups and hashing: a type prefix
 * followed by the id.
 */
package com.telvitor.app.ui.moment

fun MomentCandidate.key(): String =
    (if (type == MomentContentType.MOVIE) "m:" else "s:") + id
