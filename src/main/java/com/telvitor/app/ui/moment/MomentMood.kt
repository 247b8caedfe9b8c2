/*
 * Lists the moods a user can pick, each with a stable id plus display emoji, label and headline.
 * fromId maps a stored id back to its entry. SURPRESA is the entry the engine treats specially: it
 * skips the relevance floor and gets a neutral affinity.
 */
package com.telvitor.app.ui.moment

enum class MomentMood(val id: String, val emoji: String, val label: String, val headline: String) {
    COMEDIA("comedia", "😂", "Quero dar risada", "Hora de rir!"),
    SUSPENSE("suspense", "😱", "Quero ficar tenso", "Seu momento de suspense começou!"),
    EMOCAO("emocao", "❤️", "Quero me emocionar", "Prepare o lencinho!"),
    ACAO("acao", "🔥", "Quero muita ação", "Hora de muita ação!"),
    REFLEXAO("reflexao", "🧠", "Quero algo que me faça pensar", "Para pensar depois dos créditos"),
    TERROR("terror", "👻", "Quero sentir medo", "Apague a luz..."),
    FAMILIA("familia", "👨‍👩‍👧", "Quero assistir em família", "Para ver todo mundo junto"),
    SURPRESA("surpresa", "🎲", "Me surpreenda", "Uma surpresa só para você");

    companion object {
        /**
         * A null or unknown id returns null.
         */
        fun fromId(id: String?): MomentMood? = entries.firstOrNull { it.id == id }
    }
}
