/*
 * Renders the account profile screen in Compose. It reads nearly everything from ProfileUiState
 * and sends every user action out through callbacks. The only state it keeps locally is the
 * progress and message of an in-app APK download. A LaunchedEffect keyed on the pending download
 * URL runs the download, starts the installer or the settings screen, and then reports that the
 * URL was handled. A second effect moves focus when the renewal phase changes. A when over that
 * phase switches between the RENOVAR button, the code form, a spinner and a success text. Private
 * helpers draw the plan card, the QR section, the divider and the logo.
 */
package com.telvitor.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Autorenew
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.telvitor.app.core.MiniBannerPrefs
import com.telvitor.app.core.update.ApkDownloadResult
import com.telvitor.app.core.update.downloadApkUpdate
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorErrorMessage
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.components.TelvitorOutlineButton
import com.telvitor.app.ui.components.TelvitorQrCode
import com.telvitor.app.ui.components.TelvitorTextField
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/*
** Tela de Perfil: dados da conta, plano atual, fluxo "Renovar" inline,
** atualização do app (download in-app do APK) e ações de perfil/sessão.
*/

private val ProfileBgTop = Color(0xFF10182E)
/**
 * Bottom gradient color, also reused as the QR code background so the code sits on the same dark
 * tone as the lower screen.
 */
private val ProfileBgBottom = Color(0xFF05070C)
/**
 * Shared outline color for the plan card frame, the vertical dividers and every outline button on
 * this screen.
 */
private val ProfileCardBorder = Color(0xFF2B3554)
/**
 * Muted tint of the calendar icon, also used for the username line, the plan card labels and the
 * QR caption text.
 */
private val ProfileMutedText = Color(0xFFB9C4E3)

/**
 * The screen never changes ProfileUiState itself, so every phase or flag change must come back
 * from the caller through uiState. The three callbacks with defaults do nothing when omitted. A
 * null perfilNome keeps the profile switch button without a name suffix.
 */
@Composable
fun ProfileScreen(
    uiState: ProfileUiState,
    onAbrirRenovar: () -> Unit,
    onCancelarRenovar: () -> Unit,
    onConfirmarCodigo: (codigo: String) -> Unit,
    onVerificarAtualizacao: () -> Unit,
    onDownloadUrlConsumida: () -> Unit,
    onAtualizarData: () -> Unit,
    onLogout: () -> Unit,
    onPreferencias: () -> Unit = {},
    onTrocarPerfil: () -> Unit = {},
    perfilNome: String? = null
) {
    // Used both by the download helper and to start the installer or settings activity from inside
    // the effect coroutine.
    val context = LocalContext.current

    /* Download in-app do APK novo com progresso; ao terminar, abre o instalador.
    ** Se o Android exigir permissão para fontes desconhecidas, a tela do sistema
    ** abre primeiro e um novo toque em ATUALIZAR retoma.
    */
    var downloadProgress by remember { mutableStateOf<Int?>(null) }
    // A null downloadProgress means no download is in flight, and the ATUALIZAR area renders
    // normally. downloadError holds both failures and instructions, and it lasts until the next
    // download starts and resets it.
    var downloadError by remember { mutableStateOf<String?>(null) }
    // Keyed on the URL, so the effect restarts only when that value changes. If the key changes
    // before a download finishes, the running coroutine is cancelled and restarted, and setting
    // the same URL again while it is still set does not retrigger.
    LaunchedEffect(uiState.pendingDownloadUrl) {
        // A null URL returns here and also skips onDownloadUrlConsumida, so that callback fires
        // only for a URL that was actually processed.
        val url = uiState.pendingDownloadUrl ?: return@LaunchedEffect
        downloadError = null
        // Setting 0 before the call switches the UI to the progress text at once. That hides the
        // ATUALIZAR button, so it cannot be pressed again during the download.
        downloadProgress = 0
        // The lambda writes each reported value into state, which recomposes the progress text.
        // Every result branch resets progress to null so the button returns.
        when (val result = downloadApkUpdate(context, url) { downloadProgress = it }) {
            is ApkDownloadResult.Success -> {
                downloadProgress = null
                try {
                    context.startActivity(result.installIntent)
                    // Set even when startActivity returns normally, so the user keeps an
                    // instruction in case the installer does not come to the front.
                    downloadError = "Se a tela de instalação não abrir sozinha, aperte ATUALIZAR de novo."
                } catch (e: Exception) {
                    // Any exception from starting the installer becomes a message instead of
                    // propagating out of the effect.
                    downloadError = "Não foi possível abrir o instalador do Android. Tente novamente."
                }
            }
            is ApkDownloadResult.NeedsInstallPermission -> {
                downloadProgress = null
                downloadError =
                    "Permita instalar apps de fontes desconhecidas na tela que abriu, " +
                        "depois aperte ATUALIZAR de novo."
                // The message is assigned before the settings screen starts, so it is already
                // showing when the user comes back.
                try {
                    context.startActivity(result.settingsIntent)
                } catch (e: Exception) {
                    downloadError = "Não foi possível abrir as configurações do Android. Tente novamente."
                }
            }
            is ApkDownloadResult.Error -> {
                downloadProgress = null
                // The helper's own message text is shown as it is.
                downloadError = result.message
            }
        }
        // Runs after every processed result, success or failure, so the caller can clear
        // pendingDownloadUrl. A later tap can then set a URL again and restart this effect.
        onDownloadUrlConsumida()
    }

    /* Foco inicial: RENOVAR com o form oculto; SAIR fora do form. */
    val renovarButtonFocusRequester = remember { FocusRequester() }
    // Both requesters are remembered, so the same instances stay attached to their buttons across
    // recompositions.
    val sairButtonFocusRequester = remember { FocusRequester() }
    // Runs on each phase change. FORM is skipped because RenovarForm requests focus for its own
    // text field. Any other phase, such as LOADING or SUCCESS, sends focus to SAIR, since the
    // RENOVAR button is not composed then.
    LaunchedEffect(uiState.renovarPhase) {
        when (uiState.renovarPhase) {
            RenovarPhase.HIDDEN -> renovarButtonFocusRequester.requestFocus()
            RenovarPhase.FORM -> Unit
            else -> sairButtonFocusRequester.requestFocus()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(ProfileBgTop, ProfileBgBottom))),
        contentAlignment = Alignment.TopCenter
    ) {
        val scrollState = rememberScrollState()
        // The vertical padding comes after verticalScroll, so it sits inside the scrolling content
        // and scrolls with it.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .widthIn(min = TelvitorDimens.formMinWidth, max = 720.dp)
                .verticalScroll(scrollState)
                .padding(vertical = TelvitorDimens.spaceXl),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM)
        ) {
            ProfileLogoWithGlow()

            // The title switches to the expired message whenever uiState.expirado is true,
            // independent of the plan card.
            Text(
                text = if (uiState.expirado) "O serviço expirou" else "Perfil",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = TelvitorColors.textPrimary
            )

            // A blank username or MAC hides its line entirely rather than showing an empty label.
            if (uiState.username.isNotBlank()) {
                Text(
                    text = "Usuário: ${uiState.username}",
                    style = MaterialTheme.typography.bodyLarge,
                    color = ProfileMutedText
                )
            }

            if (uiState.deviceMac.isNotBlank()) {
                Text(
                    text = "MAC: ${uiState.deviceMac}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = TelvitorColors.textSecondary
                )
            }

            // The plan card appears only once a plan label exists. With a blank label, the status,
            // the validity date and the date refresh button are all absent.
            if (uiState.planoLabel.isNotBlank()) {
                PlanoAtualCard(uiState = uiState, onAtualizarData = onAtualizarData)
            }

            /* Fases do Renovar:
            **   HIDDEN  -> botao RENOVAR.
            **   FORM    -> campo + RECARREGAR/CANCELAR + DICA.
            **   LOADING -> "Confirmando seu código...".
            **   SUCCESS -> "Renovado com sucesso! Mais 30 dias de acesso."
            */
            when (uiState.renovarPhase) {
                // This button carries the requester that the phase effect focuses while HIDDEN.
                RenovarPhase.HIDDEN -> {
                    TelvitorButton(
                        text = "RENOVAR",
                        leadingIcon = Icons.Outlined.Autorenew,
                        onClick = onAbrirRenovar,
                        enabled = false,
                        modifier = Modifier
                            .padding(top = TelvitorDimens.spaceS)
                            .fillMaxWidth(0.5f)
                            .focusRequester(renovarButtonFocusRequester)
                    )
                }

                // The form keeps the typed code in its own remembered state. Leaving FORM disposes
                // it, so reopening starts with an empty field.
                RenovarPhase.FORM -> {
                    RenovarForm(
                        renovarError = uiState.renovarError,
                        onConfirmarCodigo = onConfirmarCodigo,
                        onCancelarRenovar = onCancelarRenovar
                    )
                }

                RenovarPhase.LOADING -> {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                        modifier = Modifier.padding(top = TelvitorDimens.spaceS)
                    ) {
                        TelvitorLoading()
                        Text(
                            text = "Confirmando seu código...",
                            style = MaterialTheme.typography.bodyMedium,
                            color = TelvitorColors.textSecondary,
                            modifier = Modifier.padding(top = TelvitorDimens.spaceM)
                        )
                    }
                }

                RenovarPhase.SUCCESS -> {
                    Text(
                        text = "Renovado com sucesso! Mais 30 dias de acesso.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = TelvitorColors.success,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = TelvitorDimens.spaceS)
                    )
                }
            }

            /* Atualização: progresso do download no lugar do botão ATUALIZAR,
            ** spinner enquanto a verificação está em andamento.
            */
            if (downloadProgress != null) {
                // downloadProgress takes priority over checkingUpdate, so during a download
                // neither the check spinner nor the ATUALIZAR button appears.
                TelvitorLoading()
                // A value of 0 or more shows a percentage, for example 45 gives "Baixando
                // atualização... 45%". A negative value shows the text without a number.
                Text(
                    text = if (downloadProgress!! >= 0) "Baixando atualização... ${downloadProgress}%"
                    else "Baixando atualização...",
                    style = MaterialTheme.typography.bodyMedium,
                    color = TelvitorColors.textSecondary,
                    textAlign = TextAlign.Center
                )
            } else {
                // The spinner shows while the caller reports an update check in progress, and it
                // also hides the button against repeated taps.
                if (uiState.checkingUpdate) {
                    TelvitorLoading()
                } else {
                    TelvitorOutlineButton(
                        text = "ATUALIZAR",
                        leadingIcon = Icons.Outlined.Edit,
                        onClick = onVerificarAtualizacao,
                        borderColor = ProfileCardBorder,
                        modifier = Modifier
                            .padding(top = TelvitorDimens.spaceM)
                            .fillMaxWidth(0.5f)
                    )
                }
            }

            // The caller's update message and the local download message can show together, with
            // the update message first.
            uiState.updateMessage?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = TelvitorColors.textSecondary,
                    textAlign = TextAlign.Center
                )
            }

            /* Mensagem do download (erro ou instrução) — leve, nao modal. */
            downloadError?.let {
                TelvitorErrorMessage(message = it)
            }

            /* QR para baixar o app no celular. */
            ProfileQrCodeSection()

            /* Troca rápida de perfil. */
            TelvitorOutlineButton(
                text = if (perfilNome != null) "TROCAR DE PERFIL  •  $perfilNome" else "TROCAR DE PERFIL",
                onClick = onTrocarPerfil,
                borderColor = ProfileCardBorder,
                modifier = Modifier
                    .padding(top = TelvitorDimens.spaceS)
                    .fillMaxWidth(0.5f)
            )

            TelvitorOutlineButton(
                text = "PREFERÊNCIAS E PRIVACIDADE",
                onClick = onPreferencias,
                borderColor = ProfileCardBorder,
                modifier = Modifier
                    .padding(top = TelvitorDimens.spaceS)
                    .fillMaxWidth(0.5f)
            )

            /* Liga/desliga o mini banner. */
            TelvitorOutlineButton(
                text = "MINI BANNER: ${if (MiniBannerPrefs.enabled) "LIGADO" else "DESLIGADO"}",
                onClick = { MiniBannerPrefs.toggle() },
                borderColor = ProfileCardBorder,
                modifier = Modifier
                    .padding(top = TelvitorDimens.spaceS)
                    .fillMaxWidth(0.5f)
            )

            // SAIR carries the second focus requester, which the phase effect targets in every
            // phase except HIDDEN and FORM.
            TelvitorOutlineButton(
                text = "SAIR",
                leadingIcon = Icons.AutoMirrored.Outlined.Logout,
                onClick = onLogout,
                borderColor = ProfileCardBorder,
                modifier = Modifier
                    .padding(top = TelvitorDimens.spaceS)
                    .fillMaxWidth(0.5f)
                    .focusRequester(sairButtonFocusRequester)
            )
        }
    }
}

/**
 * Keeps the code local and hands it to onConfirmarCodigo only on submit. The error text comes from
 * the caller and is shown under the buttons.
 */
@Composable
private fun RenovarForm(
    renovarError: String?,
    onConfirmarCodigo: (String) -> Unit,
    onCancelarRenovar: () -> Unit
) {
    // Starts empty each time the form enters composition.
    var codigo by remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current
    val codigoFocusRequester = remember { FocusRequester() }

    // Shared by the keyboard Done action and the RECARREGAR button. Focus is cleared first, which
    // dismisses the keyboard and takes focus off the field. The code is then passed on unchanged,
    // even when empty, because no length check happens here.
    fun submit() {
        focusManager.clearFocus()
        onConfirmarCodigo(codigo)
    }

    // The Unit key makes this run once when the form appears, putting the cursor in the field
    // without a tap.
    LaunchedEffect(Unit) {
        codigoFocusRequester.requestFocus()
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS),
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = TelvitorDimens.spaceS)
    ) {
        Text(
            text = "Insira um código de recarga do Telvitor e clique em \"Recarregar\". " +
                "Os dias de serviço restantes serão automaticamente atualizados.",
            style = MaterialTheme.typography.bodyMedium,
            color = TelvitorColors.textSecondary,
            textAlign = TextAlign.Center
        )

        // For example, typing "12a-34" leaves "1234", and pasting a 12-digit string keeps only the
        // first 10 digits.
        TelvitorTextField(
            value = codigo,
            /* Só dígitos, no máximo 10. */
            onValueChange = { codigo = it.filter { c -> c.isDigit() }.take(10) },
            label = "Código de recarga",
            contentDescription = "Campo de código de recarga",
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    submit()
                }
            ),
            focusRequester = codigoFocusRequester,
            modifier = Modifier.fillMaxWidth()
        )

        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM)
        ) {
            TelvitorButton(
                text = "RECARREGAR",
                enabled = false,
                onClick = {
                    submit()
                }
            )
            // Cancel goes straight to the caller with no local reset, because the form's state
            // disappears when the phase leaves FORM.
            TelvitorOutlineButton(
                text = "CANCELAR",
                onClick = onCancelarRenovar
            )
        }

        // Shown only while the caller supplies an error for the last submitted code.
        renovarError?.let {
            TelvitorErrorMessage(message = it)
        }

        Text(
            text = "DICA: Se tiver algum erro, fale com seu revendedor.",
            style = MaterialTheme.typography.bodySmall,
            color = TelvitorColors.textSecondary,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = TelvitorDimens.spaceS)
        )
    }
}

/* Card "Plano atual": plano, status e validade em moldura, com o botão
** "Atualizar data" ao lado enquanto não há atualização em andamento.
*/
@Composable
private fun PlanoAtualCard(uiState: ProfileUiState, onAtualizarData: () -> Unit) {
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceXs)
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS),
            modifier = Modifier.fillMaxWidth()
        ) {
            // weight(1f) gives the framed info row all the width left after the date button. The
            // button keeps its natural width, and the frame widens when the button is hidden.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceEvenly,
                modifier = Modifier
                    .weight(1f)
                    .border(
                        1.dp,
                        ProfileCardBorder,
                        RoundedCornerShape(TelvitorDimens.radiusField)
                    )
                    .padding(
                        horizontal = TelvitorDimens.spaceS,
                        vertical = TelvitorDimens.spaceM
                    )
            ) {
                PlanoInfoColumn(
                    icon = Icons.Outlined.WorkspacePremium,
                    iconTint = TelvitorColors.goldPrimary,
                    label = "Plano atual",
                    value = uiState.planoLabel
                )
                VerticalDivider()
                // Color and text follow expirado only: error-colored "Vencido" when true,
                // success-colored "Ativo" otherwise.
                PlanoInfoColumn(
                    icon = Icons.Outlined.CheckCircle,
                    iconTint = if (uiState.expirado) TelvitorColors.error else TelvitorColors.success,
                    label = "Status",
                    value = if (uiState.expirado) "Vencido" else "Ativo"
                )
                VerticalDivider()
                // With diasRestantes 12, the value reads the validity date followed by " · 12d".
                // When it is null, only the date is shown.
                PlanoInfoColumn(
                    icon = Icons.Outlined.CalendarMonth,
                    iconTint = ProfileMutedText,
                    label = "Data de validade",
                    value = if (uiState.diasRestantes != null)
                        "${uiState.dataValidadeDisplay} · ${uiState.diasRestantes}d"
                    else
                        uiState.dataValidadeDisplay
                )
            }

            // The button is removed rather than disabled while a date refresh runs, so it cannot
            // be pressed twice.
            if (!uiState.atualizandoData) {
                TelvitorOutlineButton(
                    text = "Atualizar data",
                    leadingIcon = Icons.Outlined.Autorenew,
                    onClick = onAtualizarData,
                    height = 76.dp,
                    borderColor = ProfileCardBorder
                )
            }
        }

        // Shown during a refresh or whenever the caller leaves a result message, and the message
        // takes priority. With atualizandoData true and no message, the default progress text
        // appears.
        if (uiState.atualizandoData || uiState.dataAtualizadaMensagem != null) {
            Text(
                text = uiState.dataAtualizadaMensagem ?: "Atualizando data de vencimento",
                style = MaterialTheme.typography.bodySmall,
                color = TelvitorColors.textSecondary,
                modifier = Modifier.padding(start = TelvitorDimens.spaceS)
            )
        }
    }
}

/* Coluna ícone+rótulo+valor do PlanoAtualCard. */
@Composable
private fun PlanoInfoColumn(
    icon: ImageVector,
    iconTint: Color,
    label: String,
    value: String
) {
    // Centering icon, label and value on one axis keeps the three columns aligned under the
    // parent's SpaceEvenly arrangement.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // contentDescription is null because the label text below already names the column.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(26.dp),
            tint = iconTint
        )
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = ProfileMutedText,
            modifier = Modifier.padding(top = TelvitorDimens.spaceXs)
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color = TelvitorColors.textPrimary,
            textAlign = TextAlign.Center
        )
    }
}

/* Seção com QR code do link de download do app Android. */
@Composable
private fun ProfileQrCodeSection() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier.padding(top = TelvitorDimens.spaceM)
    ) {
        Text(
            text = "Baixe no seu celular",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = TelvitorColors.goldPrimary,
            modifier = Modifier.padding(bottom = TelvitorDimens.spaceM)
        )

        // The background matches the screen's bottom gradient color, and the modules are drawn in
        // white for a light-on-dark code.
        TelvitorQrCode(
            content = "https://app-downloads.example/downloads/app.apk",
            size = 176.dp,
            background = ProfileBgBottom,
            foreground = Color.White
        )

        Text(
            text = "Aponte a câmera do seu celular\npara instalar o app",
            style = MaterialTheme.typography.bodySmall,
            color = ProfileMutedText,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = TelvitorDimens.spaceM)
        )
    }
}

/* Divisor vertical de 1dp entre as colunas do card. */
@Composable
private fun VerticalDivider() {
    // fillMaxHeight stretches the line to the largest height the parent row allows.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(1.dp)
            .background(ProfileCardBorder)
    )
}

/* Logo do topo: pipoca + "TELVITOR" sobre um glow radial dourado
** (goldPrimary 22% → transparente).
*/
@Composable
private fun ProfileLogoWithGlow() {
    // Box stacks its children in order, so the glow drawn first sits behind the emoji and the
    // wordmark, and both are centered on it.
    Box(contentAlignment = Alignment.Center) {
        // The fixed 260 by 110 dp area bounds the radial gradient. With its default center and
        // radius, the gradient fades from 22% gold in the middle to transparent.
        Box(
            modifier = Modifier
                .size(width = 260.dp, height = 110.dp)
                .background(
                    Brush.radialGradient(
                        listOf(
                            TelvitorColors.goldPrimary.copy(alpha = 0.22f),
                            Color.Transparent
                        )
                    )
                )
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "🍿",
                style = MaterialTheme.typography.headlineLarge
            )
            Text(
                text = "TELVITOR",
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold,
                color = TelvitorColors.goldPrimary,
                modifier = Modifier.padding(start = 8.dp)
            )
        }
    }
}
