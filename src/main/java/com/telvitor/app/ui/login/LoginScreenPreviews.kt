/*
 * Design-time previews of LoginScreen: each wraps it in TelvitorTheme and passes a fixed
 * LoginUiState with no-op callbacks, so only how the screen renders is shown, for the idle,
 * loading and error states and across different device sizes.
 */
package com.telvitor.app.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import com.telvitor.app.ui.theme.TelvitorTheme

/**
 * PreviewScreenSizes renders this idle screen once per reference screen size that the annotation
 * supplies.
 */
@PreviewScreenSizes
@Composable
private fun LoginScreenTvPreview() {
    TelvitorTheme {
        LoginScreen(
            uiState = LoginUiState.Idle,
            onLogin = { _, _ -> },
        )
    }
}

@Preview(device = Devices.PIXEL_7, showBackground = true, name = "Login — Mobile")
@Composable
private fun LoginScreenMobilePreview() {
    TelvitorTheme {
        LoginScreen(
            uiState = LoginUiState.Idle,
            onLogin = { _, _ -> },
        )
    }
}

@Preview(showBackground = true, name = "Login — Loading")
@Composable
private fun LoginScreenLoadingPreview() {
    TelvitorTheme {
        LoginScreen(
            uiState = LoginUiState.Loading(),
            onLogin = { _, _ -> },
        )
    }
}

/**
 * The message contains a newline, so this preview shows the error text laid out over two lines.
 */
@Preview(showBackground = true, name = "Login — Error")
@Composable
private fun LoginScreenErrorPreview() {
    TelvitorTheme {
        LoginScreen(
            uiState = LoginUiState.Error("Usuário ou senha incorretos.\nVerifique seus dados e tente novamente."),
            onLogin = { _, _ -> },
        )
    }
}
