/*
 * One home row: its categoryId keys deduplication and plan lookups.
 */
package com.telvitor.app.ui.home

data class HomeRowSlot(
    val categoryId: String,
    val title: String,
    val state: HomeRowState,
    val showSeeMore: Boolean = true,
    val sourceKey: String? = null,
)
