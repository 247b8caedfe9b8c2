package com.telvitor.app.ui.moment

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvitor.app.ui.theme.TelvitorColors

// Cabeçalho do onboarding: selo, título e explicação da escolha de gêneros.
internal val onboardingHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "\u2728 BEM-VINDO",
      color = TelvitorColors.goldPrimary,
      fontSize = 14.sp,
      fontWeight = FontWeight.Bold,
      letterSpacing = 2.sp,
    )
    Text(
      text = "Vamos descobrir o que voc\u00ea gosta de assistir?",
      modifier = Modifier.padding(top = 4.dp),
      color = TelvitorColors.textPrimary,
      fontSize = 28.sp,
      fontWeight = FontWeight.Bold,
    )
    Text(
      text =
          "Escolha os g\u00eaneros que voc\u00ea mais curte. \u00c9 opcional e voc\u00ea pode mudar depois em Perfil > Prefer\u00eancias e privacidade. Conforme voc\u00ea assiste e avalia, o Telvitor passa a se basear no que voc\u00ea realmente v\u00ea.",
      modifier = Modifier.padding(top = 8.dp),
      color = TelvitorColors.textSecondary,
      fontSize = 14.sp,
      lineHeight = 20.sp,
    )
  }
