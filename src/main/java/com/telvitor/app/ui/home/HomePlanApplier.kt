/*
 * Builds the home row list in two passes: first the rows named by the plan's layout keys, in
 * layout order, then the generic rows the layout skipped. One emitted set spans both passes, so
 * each category id appears once and its first occurrence wins. The two helpers answer plan
 * questions about a single row outside apply.
 */
package com.telvitor.app.ui.home

/**
 * Applies a [HomeCompositionPlan] layout to the generic and personalized rows
 * it is given. It never fetches; it only selects and orders those rows.
 */
object HomePlanApplier {

    fun apply(
        plan: HomeCompositionPlan,
        generic: List<HomeRowSlot>,
        personalized: Map<String, HomeRowSlot>,
    ): List<HomeRowSlot> {
        val genericAction = plan.generic.associate { it.id to it.action }
        val genericById = generic.associateBy { it.categoryId }
        // Set.add returns false for a repeat, so both takeIf and the filter below drop duplicates.
        val emitted = mutableSetOf<String>()

        val ordered = plan.layout.mapNotNull { key ->
            when {
                key.startsWith("pers:") -> {
                    val rowId = key.removePrefix("pers:")
                    // The row is deduplicated by the slot's categoryId, not by the key, so two
                    // keys that yield the same category emit one row.
                    personalized[rowId]?.takeIf { emitted.add(it.categoryId) }
                }
                key.startsWith("generic:") -> {
                    val id = key.removePrefix("generic:")
                    val slot = genericById[id] ?: return@mapNotNull null
                    // A generic row named in the layout is still skipped if the plan marks it
                    // drop.
                    if (genericAction[id] == "drop") return@mapNotNull null
                    slot.takeIf { emitted.add(it.categoryId) }
                }
                else -> null // unknown key kinds are skipped
            }
        }

        // Append generic rows the layout omitted, if the plan keeps them or
        // they are trend rows; each category id is emitted once.
        val unreferenced = generic.filter { s ->
            s.categoryId !in emitted &&
                genericAction[s.categoryId] != "drop" &&
                (genericAction[s.categoryId] != null ||
                    GenericRowClassifier.kindOf(s.categoryId, s.title) == "trend") &&
                emitted.add(s.categoryId)
        }

        return ordered + unreferenced
    }

    /** Whether the plan drops the generic row with this id. */
    fun isDropped(plan: HomeCompositionPlan?, id: String): Boolean =
        plan?.generic?.any { it.id == id && it.action == "drop" } == true

    /** Whether a late row may be appended under the plan. */
    fun lateAllowed(plan: HomeCompositionPlan?, id: String, title: String): Boolean {
        if (plan == null) return true // no plan allows every row
        val kind = GenericRowClassifier.kindOf(id, title)
        // A kind missing from plan.late gives null, which counts as allowed.
        return plan.late[kind] != "drop"
    }
}
