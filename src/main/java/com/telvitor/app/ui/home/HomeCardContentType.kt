/*
 * Tells movie cards from series cards; these are the only two kinds.
 */
package com.telvitor.app.ui.home

enum class HomeCardContentType { MOVIE, SERIES }
