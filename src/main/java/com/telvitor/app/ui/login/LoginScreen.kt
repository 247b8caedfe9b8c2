/*
 * Renders the sign-in screen and picks one of three layouts from the state passed in: a
 * full-screen wait while a trial is being created or logged into, a panel showing the new trial
 * credentials, or the form itself with a login tab and a trial-signup tab. Field text, the chosen
 * tab and the focus requesters live in remembered state at the top of LoginScreen. Every action
 * goes back to the caller through callbacks such as onLogin, onTesteGratis, onEntrarTeste and
 * onRenovar, so nothing here does the work itself. The submit helpers clear focus before calling
 * back. TesteGratisProgress simulates a progress bar while creation runs, and EsqueciSenhaDialog
 * opens whenever the forgot-password state is not Hidden.
 */
package com.telvitor.app.ui.login

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorErrorMessage
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.components.TelvitorOutlineButton
import com.telvitor.app.ui.components.TelvitorTextField
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import com.telvitor.app.ui.trial.TrialLoadingPhase
import com.telvitor.app.ui.trial.TrialUiState

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.exp

// Paleta do login: fundo preto, tons dourados e campos escuros.
private val LoginBgTop = Color(0xFF000000)
/**
 * Both gradient stops are used by the loading and confirmation layouts, while the main form paints
 * LoginBgBottom on its own.
 */
private val LoginBgBottom = Color(0xFF000000)
/**
 * LoginTitleGold colors the success title, the progress bar and its percentage, while
 * LoginButtonGold fills the solid buttons and the second word of the logo.
 */
private val LoginTitleGold = Color(0xFFF4D21F)
private val LoginButtonGold = Color(0xFFFFD600)
private val LoginSubtitle = Color(0xFFE7EAF0)
private val LoginAuxText = Color(0xFFD0D6E0)
/**
 * The field fill and border go into every TelvitorTextField; the border is reused for the outline
 * buttons and the fill for the progress track.
 */
private val LoginFieldBg = Color(0xFF151515)
private val LoginFieldBorder = Color(0xFF2D2D2D)
private val LoginDividerLine = Color(0xFF3A3A3A)

/**
 * Tela de login: formulário de entrada (usuário + senha) e formulário de criação
 * do teste grátis (celular + senha).
 */
@Composable
fun LoginScreen(
    uiState: LoginUiState,
    onLogin: (username: String, password: String) -> Unit,
    trialState: TrialUiState = TrialUiState.Form,
    onTesteGratis: (celular: String, senha: String) -> Unit = { _, _ -> },
    onEntrarTeste: (username: String, password: String) -> Unit = { _, _ -> },
    onRenovar: (username: String, password: String) -> Unit = { _, _ -> },
    esqueciState: EsqueciSenhaUiState = EsqueciSenhaUiState.Hidden,
    onEsqueciSenha: () -> Unit = {},
    onFecharEsqueci: () -> Unit = {},
    initialTab: Int = 0,
) {
    // Seeded from initialTab only on first composition, because remember has no key, so a later
    // initialTab value is ignored. A value of 0 shows the login form and any other value shows the
    // trial form.
    var selectedTab by remember { mutableIntStateOf(initialTab) }

    // These four texts are remembered above the early returns below, so they stay composed and
    // keep what the user typed while the loading or confirmation layout is shown.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var celular by remember { mutableStateOf("") }
    var testePassword by remember { mutableStateOf("") }

    val focusManager = LocalFocusManager.current
    // Each requester is attached to one field through TelvitorTextField's focusRequester. Calling
    // requestFocus on a requester that is not attached throws IllegalStateException.
    val usernameFocus = remember { FocusRequester() }
    val passwordFocus = remember { FocusRequester() }
    val celularFocus = remember { FocusRequester() }
    val testePasswordFocus = remember { FocusRequester() }
    val entrarConfirmFocus = remember { FocusRequester() }

    // Runs on first composition and on every tab switch, moving focus to the first field of the
    // visible tab. The catch covers the case where that field is not composed, as when an early
    // return below shows the loading or confirmation layout instead.
    LaunchedEffect(selectedTab) {
        try { if (selectedTab == 0) usernameFocus.requestFocus() else celularFocus.requestFocus() } catch (_: IllegalStateException) {}
    }

    // Voltar na aba "CRIAR UMA CONTA" retorna ao formulário de login em vez de fechar o app.
    BackHandler(enabled = selectedTab == 1 && trialState is TrialUiState.Form) {
        // Back is intercepted only while the trial tab shows its plain Form state; in any other
        // trial state the press goes on to the next registered handler.
        selectedTab = 0
    }

    // Loading takes over the whole screen and returns early, so neither the form nor the
    // forgot-password dialog at the end is composed while it lasts.
    if (trialState is TrialUiState.Loading) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(LoginBgTop, LoginBgBottom))),
            contentAlignment = Alignment.Center,
        ) {
            // Half the screen width, clamped between the theme's minimum and maximum form widths.
            // The confirmation layout repeats this, while the main form uses a fixed 520.dp
            // maximum.
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .widthIn(min = TelvitorDimens.formMinWidth, max = TelvitorDimens.formMaxWidth),
                verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // In the LOGGING_IN phase the trial already exists and sign-in is under way, so
                // TelvitorLoading and a short message replace the simulated bar. Every other phase
                // shows TesteGratisProgress.
                if (trialState.phase == TrialLoadingPhase.LOGGING_IN) {
                    TelvitorLoading()
                    Text(
                        text = "Teste criado! Entrando no aplicativo...",
                        color = LoginAuxText,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                } else {
                    // Leaving this branch disposes TesteGratisProgress and its remembered state,
                    // so coming back to it restarts the bar from 0%.
                    TesteGratisProgress()
                }
            }
        }
        return
    }

    // Created also returns early, showing the generated credentials and an ENTRAR button that
    // hands them to onEntrarTeste.
    if (trialState is TrialUiState.Created) {
        // Remembered inside the conditional, so this requester exists only while the Created
        // branch is composed.
        val entrarFocus = remember { FocusRequester() }
        // Keyed on the state value, so focus moves back to ENTRAR whenever a Created value arrives
        // that is not equal to the previous one, for instance one that now carries an
        // errorMessage.
        LaunchedEffect(trialState) { entrarFocus.requestFocus() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(LoginBgTop, LoginBgBottom))),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .widthIn(min = TelvitorDimens.formMinWidth, max = TelvitorDimens.formMaxWidth),
                verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "Seu teste foi criado com sucesso!",
                    style = MaterialTheme.typography.bodyMedium,
                    color = LoginTitleGold,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Acesse agora utilizando o seu usuário e senha:",
                    style = MaterialTheme.typography.bodySmall,
                    color = LoginAuxText,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = "Usuário: ${trialState.username}",
                    style = MaterialTheme.typography.bodyLarge,
                    color = LoginSubtitle,
                )
                Text(
                    text = "Senha: ${trialState.password}",
                    style = MaterialTheme.typography.bodyLarge,
                    color = LoginSubtitle,
                )
                // Sends the username and password carried by the Created state, not the text typed
                // into any form field.
                TelvitorButton(
                    text = "ENTRAR",
                    onClick = { onEntrarTeste(trialState.username, trialState.password) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(entrarFocus),
                    shape = RoundedCornerShape(28.dp),
                    containerColor = LoginButtonGold,
                )
                // An errorMessage keeps this panel up with the ENTRAR button still present, so the
                // same credentials can be sent again.
                if (trialState.errorMessage != null) {
                    TelvitorErrorMessage(trialState.errorMessage)
                }
            }
        }
        return
    }

    // The form layout covers every trial state except Loading and Created; the login tab does not
    // read trialState at all.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LoginBgBottom),
        contentAlignment = Alignment.Center,
    ) {
        // Scroll is applied before padding, so the vertical padding sits inside the scrolled
        // content and moves with it.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .widthIn(min = TelvitorDimens.formMinWidth, max = 520.dp)
                // Rolável: com o teclado aberto o formulário pode não caber na tela.
                .verticalScroll(rememberScrollState())
                .padding(vertical = TelvitorDimens.spaceL),
            verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Logo: "Pipo" branco + "cando" dourado.
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    text = "Pipo",
                    color = Color.White,
                    fontSize = 44.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "cando",
                    color = LoginButtonGold,
                    fontSize = 44.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Text(
                text = "FILMES • SÉRIES • LANÇAMENTOS",
                modifier = Modifier.padding(bottom = TelvitorDimens.spaceM),
                style = MaterialTheme.typography.labelSmall,
                letterSpacing = 2.sp,
                color = LoginAuxText,
            )

            // Both tabs swap whole field sets inside the same column. The four text states stay
            // remembered, so switching back shows what was typed before.
            if (selectedTab == 0) {
                LoginFieldLabel("USUÁRIO")
                // ImeAction.Next moves focus to the password requester, so the user can go from
                // username to password from the keyboard.
                TelvitorTextField(
                    value = username,
                    onValueChange = { username = it },
                    focusRequester = usernameFocus,
                    contentDescription = "Campo de usuário",
                    label = "Usuário",
                    placeholder = "Digite seu usuário",
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Next,
                    ),
                    keyboardActions = KeyboardActions(
                        onNext = { passwordFocus.requestFocus() },
                    ),
                    containerColor = LoginFieldBg,
                    borderColor = LoginFieldBorder,
                )

                LoginFieldLabel("SENHA")
                // Done on the keyboard calls the same submit helper as the ENTRAR button. Both
                // paths therefore clear focus first and send the current username and password
                // exactly as typed, with no trimming or empty check here.
                TelvitorTextField(
                    value = password,
                    onValueChange = { password = it },
                    focusRequester = passwordFocus,
                    contentDescription = "Campo de senha",
                    label = "Senha",
                    placeholder = "Digite sua senha",
                    isPassword = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = { submit(focusManager, onLogin, username, password) },
                    ),
                    containerColor = LoginFieldBg,
                    borderColor = LoginFieldBorder,
                )

                // Only Loading counts as busy. Error or any other LoginUiState leaves isLoading
                // false, so the button gets loading = false and the retry notice stays hidden.
                val isLoading = uiState is LoginUiState.Loading

                // A partir da 2ª tentativa o texto deixa claro que é um retry automático.
                val loginLabel = if (isLoading && uiState.tentativas > 0) {
                    "TENTANDO DE NOVO..."
                } else {
                    "ENTRANDO..."
                }
                // Example: Loading with tentativas = 0 passes "ENTRANDO..." as loadingText, while
                // tentativas = 2 passes "TENTANDO DE NOVO..." and also shows the instability
                // notice below. The button's own text stays ENTRAR.
                TelvitorButton(
                    text = "ENTRAR",
                    onClick = { submit(focusManager, onLogin, username, password) },
                    loading = isLoading,
                    loadingText = loginLabel,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceS),
                    shape = RoundedCornerShape(12.dp),
                    containerColor = LoginButtonGold,
                )
                if (isLoading && uiState.tentativas > 0) {
                    Text(
                        text = "Conexão instável com o painel - tentando de novo automaticamente, aguarde...",
                        style = MaterialTheme.typography.bodySmall,
                        color = LoginAuxText,
                        textAlign = TextAlign.Center,
                    )
                }

                // The message is shown as given by the Error state. Any later state, including a
                // new Loading, removes it, because only the current state is checked.
                if (uiState is LoginUiState.Error) {
                    TelvitorErrorMessage(uiState.message)
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = TelvitorDimens.spaceXs),
                    verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only flips the local tab and raises no callback. The tab change then
                    // triggers the focus effect above, which focuses the phone field.
                    TelvitorOutlineButton(
                        text = "CRIAR UMA CONTA",
                        onClick = { selectedTab = 1 },
                        modifier = Modifier.fillMaxWidth(),
                        height = 46.dp,
                        shape = RoundedCornerShape(12.dp),
                        borderColor = LoginFieldBorder,
                        contentColor = TelvitorColors.textPrimary,
                    )
                    // Hands over whatever the login fields hold at the moment, which may be empty
                    // strings.
                    TelvitorOutlineButton(
                        text = "Renovar",
                        onClick = { onRenovar(username, password) },
                        modifier = Modifier.fillMaxWidth(),
                        height = 46.dp,
                        shape = RoundedCornerShape(12.dp),
                        borderColor = LoginFieldBorder,
                        contentColor = TelvitorColors.textPrimary,
                    )
                    // Opening the flow is left to the caller, which must move esqueciState away
                    // from Hidden for the dialog at the end of this function to appear.
                    TelvitorOutlineButton(
                        text = "Esqueci minha senha",
                        onClick = onEsqueciSenha,
                        modifier = Modifier.fillMaxWidth(),
                        height = 46.dp,
                        shape = RoundedCornerShape(12.dp),
                        borderColor = LoginFieldBorder,
                        contentColor = TelvitorColors.textPrimary,
                    )
                }
            } else {
                Text(
                    text = "Crie uma conta para entrar no aplicativo e aproveitar 3 horas grátis.",
                    style = MaterialTheme.typography.bodySmall,
                    color = LoginAuxText,
                    textAlign = TextAlign.Center,
                )

                LoginFieldLabel("USUÁRIO (CELULAR COM DDD)")
                // Non-digits are dropped on every change; for example, pasting "(11) 98765-4321"
                // stores "11987654321". The length is not limited.
                TelvitorTextField(
                    value = celular,
                    onValueChange = { value -> celular = value.filter { ch -> ch.isDigit() } },
                    focusRequester = celularFocus,
                    contentDescription = "Campo de usuário do teste grátis",
                    label = "Escolha um usuário (celular com DDD)",
                    placeholder = "Digite seu celular com DDD",
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Next,
                    ),
                    keyboardActions = KeyboardActions(onNext = { testePasswordFocus.requestFocus() }),
                    containerColor = LoginFieldBg,
                    borderColor = LoginFieldBorder,
                )

                LoginFieldLabel("SENHA (4 NÚMEROS + 1 LETRA)")
                // Input is cut to its first five characters; for example, typing "1234ab" keeps
                // "1234a". Only the length is limited here, not the pattern named in the label.
                TelvitorTextField(
                    value = testePassword,
                    onValueChange = { testePassword = it.take(5) },
                    focusRequester = testePasswordFocus,
                    contentDescription = "Campo de senha do teste grátis",
                    label = "Escolha uma senha (4 números + 1 letra)",
                    placeholder = "Ex: 1234a",
                    isPassword = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onDone = { submitTeste(focusManager, onTesteGratis, celular, testePassword) }),
                    containerColor = LoginFieldBg,
                    borderColor = LoginFieldBorder,
                )

                // Like Done on the password field, the button goes through submitTeste with the
                // current phone digits and trial password.
                TelvitorButton(
                    text = "CRIAR TESTE GRÁTIS",
                    onClick = { submitTeste(focusManager, onTesteGratis, celular, testePassword) },
                    modifier = Modifier.padding(top = TelvitorDimens.spaceS),
                    shape = RoundedCornerShape(12.dp),
                    containerColor = LoginButtonGold,
                )
                // Trial errors appear only on this tab. Switching to the login tab hides them
                // without changing trialState.
                if (trialState is TrialUiState.Error) {
                    TelvitorErrorMessage(trialState.message)
                }

                // Does the same as the back handler, but it is shown whatever trialState this
                // layout is in.
                TelvitorOutlineButton(
                    text = "VOLTAR",
                    onClick = { selectedTab = 0 },
                    modifier = Modifier.fillMaxWidth(),
                    height = 46.dp,
                    shape = RoundedCornerShape(12.dp),
                    borderColor = LoginFieldBorder,
                    contentColor = TelvitorColors.textPrimary,
                )
            }
        }
    }

    // This point is reached only when trialState is neither Loading nor Created, because both of
    // those return early above.
    if (esqueciState !is EsqueciSenhaUiState.Hidden) {
        EsqueciSenhaDialog(state = esqueciState, onFechar = onFecharEsqueci)
    }
}

/**
 * Shared by the keyboard Done action and the ENTRAR button. Focus is cleared before onLogin runs,
 * so no field keeps focus once the caller reacts.
 */
private fun submit(
    focusManager: FocusManager,
    onLogin: (String, String) -> Unit,
    username: String,
    password: String,
) {
    focusManager.clearFocus()
    onLogin(username, password)
}

/**
 * Trial counterpart of submit, using the same clear-then-callback order with the phone digits and
 * trial password.
 */
private fun submitTeste(
    focusManager: FocusManager,
    onTesteGratis: (String, String) -> Unit,
    celular: String,
    password: String,
) {
    focusManager.clearFocus()
    onTesteGratis(celular, password)
}

// Frases exibidas em rodízio enquanto o teste grátis está sendo criado.
private val creatingTestPhrases = listOf(
    "Estamos preparando o seu usuário...",
    "Estamos fazendo a sua senha...",
    "Estamos colocando filmes...",
    "Estamos colocando as séries...",
    "Fazendo o seu perfil...",
    "Falta pouco...",
    "Estamos quase lá...",
)

/**
 * Progresso simulado da criação do teste: a cada 700ms a barra avança numa curva
 * exponencial que para em 96%, e a frase muda a cada 8 passos.
 */
@Composable
private fun TesteGratisProgress() {
    // Both values are local to this composable and start at zero each time it enters composition.
    var progress by remember { mutableFloatStateOf(0f) }
    var phraseIndex by remember { mutableIntStateOf(0) }
    // Keyed on Unit, the loop starts once per entry into composition. Leaving composition cancels
    // it, which also ends any pending delay.
    LaunchedEffect(Unit) {
        var step = 0
        while (isActive && progress < 0.96f) {
            delay(700)
            step++
            val elapsed = step * 0.7f
            // elapsed is in seconds, so the exponent works out to step/100. Step 1 gives about 1%,
            // shown as 0% because toInt truncates. Step 100 (70 s) gives about 63%. Step 322
            // (about 225 s) is the first to exceed 0.96; it is capped there, and the loop ends.
            progress = (1f - exp(-elapsed / 70f)).coerceAtMost(0.96f)
            // The phrase advances every 8 steps (5.6 s), and the modulo wraps after the seventh
            // phrase. The list therefore cycles every 56 steps (39.2 s) until the bar stops.
            if (step % 8 == 0) phraseIndex = (phraseIndex + 1) % creatingTestPhrases.size
        }
    }
    // Animates between the old and new phrase each time phraseIndex changes.
    Crossfade(targetState = phraseIndex, label = "testeGratisLoadingPhrase") { index ->
        Text(
            text = creatingTestPhrases[index],
            style = androidx.compose.ui.text.TextStyle(
                fontSize = 22.sp,
                fontFamily = FontFamily.SansSerif,
                fontWeight = FontWeight.Medium,
            ),
            color = LoginSubtitle,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    // The lambda form of progress lets the indicator read the current value when it draws.
    LinearProgressIndicator(
        progress = { progress },
        modifier = Modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(RoundedCornerShape(4.dp)),
        color = LoginTitleGold,
        trackColor = LoginFieldBg,
    )
    // The percentage is truncated rather than rounded, so the number can trail the bar by up to
    // one point.
    Text(
        text = "${(progress * 100).toInt()}%",
        style = MaterialTheme.typography.labelLarge,
        color = LoginTitleGold,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun LoginFieldLabel(text: String) {
    // Full width with a small start inset, so the label sits left-aligned above its field.
    Text(
        text = text,
        style = MaterialTheme.typography.labelMedium,
        color = LoginSubtitle,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = TelvitorDimens.spaceXs),
    )
}

@Composable
private fun EsqueciSenhaDialog(state: EsqueciSenhaUiState, onFechar: () -> Unit) {
    // Remembered per dialog instance and attached to the FECHAR button in the confirm slot.
    val fecharFocus = remember { FocusRequester() }

    // Tapping outside or pressing back calls the same onFechar as FECHAR, so the dialog stays open
    // until the caller returns the state to Hidden.
    AlertDialog(
        onDismissRequest = onFechar,
        confirmButton = {
            // In the dialog's own composition, where the button's focusRequester is attached.
            LaunchedEffect(state) { if (state !is EsqueciSenhaUiState.Loading) fecharFocus.requestFocus() }
            TelvitorButton(
                text = "FECHAR",
                onClick = onFechar,
                modifier = Modifier.focusRequester(fecharFocus),
                fillMaxWidth = false,
            )
        },
        title = { Text(text = "Esqueci minha senha", color = TelvitorColors.textPrimary) },
        text = {
            when (state) {
                is EsqueciSenhaUiState.Loading -> Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                ) {
                    TelvitorLoading()
                }
                is EsqueciSenhaUiState.Encontrado -> Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS),
                ) {
                    // Found credentials are shown in plain text in the dialog body.
                    Text("Usuário: ${state.username}", style = MaterialTheme.typography.bodyLarge, color = TelvitorColors.textPrimary)
                    Text("Senha: ${state.password}", style = MaterialTheme.typography.bodyLarge, color = TelvitorColors.textPrimary)
                }
                is EsqueciSenhaUiState.Erro -> Text(
                    text = state.message,
                    style = MaterialTheme.typography.bodyMedium,
                    color = TelvitorColors.textSecondary,
                    textAlign = TextAlign.Center,
                )
                is EsqueciSenhaUiState.Hidden -> Unit
            }
        },
        containerColor = TelvitorColors.surfaceDark,
    )
}
