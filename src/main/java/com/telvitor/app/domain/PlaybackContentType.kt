/*
 * Distinguishes two kinds of playable content: a movie or an episode.
 */
package com.telvitor.app.domain

enum class PlaybackContentType { MOVIE, EPISODE }
