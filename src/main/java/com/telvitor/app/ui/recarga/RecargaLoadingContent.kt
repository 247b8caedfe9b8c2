/*
 * Holds a reusable composable lambda that shows the loading indicator centered above a
 * secondary-colored message saying the app is being renewed for another 30 days.
 */
package com.telvitor.app.ui.recarga

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

internal val RecargaLoadingContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TelvitorLoading()
        // Theme spacing separates the message from the spinner; the text is a fixed Portuguese
        // string written here, not a string resource.
        Text(
            text = "Aguarde, estamos renovando o seu aplicativo +30 dias!",
            style = MaterialTheme.typography.bodyMedium,
            color = TelvitorColors.textSecondary,
            modifier = Modifier.padding(top = TelvitorDimens.spaceM),
        )
    }
}
