/*
 * Maps the onboarding choices onto genre families and back again. When the user saves, the
 * selected option ids expand to a set of families. When reading, saved family names (compared
 * against each family's name) turn back into option ids and labels.
 */
package com.telvitor.app.ui.moment

object OnboardingOptions {
    val all: List<OnboardingOption> = listOf(
        OnboardingOption("acao", "🔥", "Ação", setOf(GenreFamily.ACAO, GenreFamily.AVENTURA)),
        OnboardingOption("comedia", "😂", "Comédia", setOf(GenreFamily.COMEDIA)),
        OnboardingOption("terror", "👻", "Terror", setOf(GenreFamily.TERROR)),
        OnboardingOption("romance", "❤️", "Romance", setOf(GenreFamily.ROMANCE)),
        OnboardingOption(
            "suspense",
            "😱",
            "Suspense",
            setOf(GenreFamily.SUSPENSE, GenreFamily.CRIME),
        ),
        OnboardingOption("drama", "🎭", "Drama", setOf(GenreFamily.DRAMA)),
        OnboardingOption(
            "ficcao",
            "🚀",
            "Ficção científica",
            setOf(GenreFamily.FICCAO, GenreFamily.FANTASIA),
        ),
        OnboardingOption("documentario", "🎬", "Documentários", setOf(GenreFamily.DOCUMENTARIO)),
        OnboardingOption(
            "animacao",
            "🧸",
            "Animações",
            setOf(GenreFamily.ANIMACAO, GenreFamily.FAMILIA),
        ),
    )

    fun familiesFor(selectedIds: Set<String>): Set<GenreFamily> =
        all.filter { it.id in selectedIds }.flatMap { it.families }.toSet()

    /**
     * An option counts as selected if any one of its families was saved. For example, a saved set
     * holding only "CRIME" still restores the suspense option.
     */
    fun idsFor(savedFamilyNames: Set<String>): Set<String> =
        all
            .filter { option ->
                option.families.any { family -> family.name in savedFamilyNames }
            }
            .map { it.id }
            .toSet()

    /**
     * Results keep the order of all, not of the saved set, and idsFor is recomputed once for every
     * option.
     */
    fun labelsFor(savedFamilyNames: Set<String>): List<String> =
        all.filter { it.id in idsFor(savedFamilyNames) }.map { it.label }
}
