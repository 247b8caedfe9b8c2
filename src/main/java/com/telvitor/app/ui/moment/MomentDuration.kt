/*
 * Defines the session length choices, each with a stable id and an optional cap in minutes.
 */
package com.telvitor.app.ui.moment

/** Duração ideal da sessão, com limite opcional em minutos. */
enum class MomentDuration(val id: String, val label: String, val maxMinutes: Int?) {
    SHORT("short", "Até 1 hora", 60),
    MEDIUM("medium", "Até 2 horas", 120),
    ANY("any", "Sem limite", null);

    companion object {
        /**
         * Returns null for a null or unknown id.
         */
        fun fromId(raw: String?): MomentDuration? = entries.firstOrNull { it.id == raw }
    }
}
