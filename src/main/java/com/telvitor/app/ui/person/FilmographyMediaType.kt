/*
 * Separates movie credits from series credits in a filmography.
 */
package com.telvitor.app.ui.person

enum class FilmographyMediaType { MOVIE, SERIES }
