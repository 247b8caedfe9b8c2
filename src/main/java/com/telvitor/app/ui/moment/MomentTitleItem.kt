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

// Cabeçalho da tela de momento: selo e pergunta principal.
internal val momentTitleItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "\u2728 MEU MOMENTO",
      color = TelvitorColors.goldPrimary,
      fontSize = 15.sp,
      fontWeight = FontWeight.Bold,
      letterSpacing = 2.sp,
    )
    Text(
      text = "Qual \u00e9 o seu momento?",
      modifier = Modifier.padding(top = 4.dp),
      color = TelvitorColors.textPrimary,
      fontSize = 28.sp,
      fontWeight = FontWeight.Bold,
    )
  }
