package com.telvitor.app.core.db

import androidx.room.ColumnInfo

/** Par (dublado, legendado) de ids de filmes. */
data class DubLegPairRow(
    @ColumnInfo(name = "dubId") val dubId: Int,
    @ColumnInfo(name = "legId") val legId: Int,
)
