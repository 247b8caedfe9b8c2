package com.telvitor.app.ui.moment

/** Cap on the most recent items loaded for taste. */
private const val MAX_TASTE_ITEMS = 40
