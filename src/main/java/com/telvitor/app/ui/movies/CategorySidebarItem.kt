/*
 * Draws one sidebar category row in a lazy list. It reads the category at the given index and
 * marks it selected when its id equals selectedCategoryId. It builds a click callback that passes
 * the category's id and name to onSelectCategory. It attaches the sidebar's selected focus
 * requester only to the selected row. Change flags from the caller and the composer decide whether
 * the row is redrawn or skipped.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.ui.components.CategorySidebarFocus

/**
 * Content of one category row in the sidebar list; the selected row gets the sidebar's focus requester.
 */
class CategorySidebarItem(
    private val items: List<MovieCategory>,
    private val selectedCategoryId: String,
    private val onSelectCategory: (String, String) -> Unit,
    private val sidebarFocus: CategorySidebarFocus,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // When the bits under mask 6 are clear, the caller gave no change information for scope,
        // so the composer is asked: 4 means changed and 2 means unchanged.
        var dirty = if ((changed and 6) == 0) (if (composer.changed(scope)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked value equals 146: bit 0 is clear and bits 2, 16
        // and 128 are set. That happens, for example, when scope (2) and index (16) are both
        // unchanged.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val category = items[index]
            composer.startReplaceGroup(2120477687)
            val selected = category.id == selectedCategoryId
            composer.startReplaceGroup(-2009801995)
            val invalid = composer.changed(onSelectCategory) or composer.changed(category)
            var remembered = composer.rememberedValue()
            // The callback is rebuilt only when onSelectCategory or the category changed, or when
            // nothing was remembered yet. Otherwise unchanged rows hand the same lambda instance
            // to CategorySidebarRow.
            if (invalid || remembered === Composer.Empty) {
                remembered = { onSelectCategory(category.id, category.name) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            val itemModifier = if (selected) Modifier.focusRequester(sidebarFocus.selectedRequester) else Modifier

            CategorySidebarRow(category, selected, onClick, itemModifier, composer, 0, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
