/*
 * Lists the three visual styles a details-screen button can take.
 */
package com.telvitor.app.ui.movies

enum class DetailsButtonStyle {
    Primary,
    Secondary,
    Outline,
}
