/*
 * Result of describe: the id, the trimmed title, the kind and family names.
 */
package com.telvitor.app.ui.home

data class GenericRowInfo(
    val id: String,
    val title: String,
    val kind: String,
    val families: List<String>,
)
