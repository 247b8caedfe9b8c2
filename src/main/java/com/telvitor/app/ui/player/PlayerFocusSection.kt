package com.telvitor.app.ui.player

/** Seção do player que tem o foco do D-pad. */
internal enum class PlayerFocusSection { TRANSPORT, ACTIONS }
