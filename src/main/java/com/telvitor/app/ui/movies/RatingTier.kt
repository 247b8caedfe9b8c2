package com.telvitor.app.ui.movies

/** Corte de nota mínima do filtro rápido da sidebar (null = "Todas"). */
data class RatingTier(val label: String, val minRating: Double?)
