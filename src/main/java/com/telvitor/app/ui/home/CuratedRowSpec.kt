/*
 * Pairs a category id and fallback name hint with a row title.
 */
package com.telvitor.app.ui.home

data class CuratedRowSpec(
    val categoryId: String,
    val title: String,
    val categoryNameHint: String,
)
