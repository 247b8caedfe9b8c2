/*
 * Chooses the confirm label for a pending action. RESET gives "Redefinir", and every other action,
 * ERASE included, gives "Apagar".
 */
package com.telvitor.app.ui.preferences

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ConfirmActionLabel(
    private val action: PendingAction,
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text(if (action == PendingAction.RESET) "Redefinir" else "Apagar")
    }
}
