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

// Título da seção de duração disponível.
internal val momentDurationTitleItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Quanto tempo voc\u00ea tem?",
      modifier = Modifier.padding(top = 8.dp),
      color = TelvitorColors.textPrimary,
      fontSize = 22.sp,
      fontWeight = FontWeight.Bold,
    )
  }
