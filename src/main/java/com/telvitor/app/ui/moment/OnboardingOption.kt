package com.telvitor.app.ui.moment

/** Uma opção escolhível do onboarding. */
data class OnboardingOption(
    val id: String,
    val emoji: String,
    val label: String,
    /** Famílias de gênero associadas a esta opção. */
    val families: Set<GenreFamily>,
)
