package com.telvitor.app.ui.home.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Estado global de visibilidade do header da Home, guardado em
 * estado observável do Compose.
 */
object HeaderVisibility {
    /** Header escondido. */
    var hidden: Boolean by mutableStateOf(false)

    /** Header visível apenas no topo. */
    var onlyAtTop: Boolean by mutableStateOf(false)
}
