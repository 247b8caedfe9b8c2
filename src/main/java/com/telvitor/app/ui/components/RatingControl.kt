package com.telvitor.app.ui.components

/** Nota atual (null = sem nota) e a ação para aplicar uma nota. */
class RatingControl(val rating: Int?, val onRate: (Int?) -> Unit)
