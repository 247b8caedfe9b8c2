/*
 * Defines the ids and titles of the locally built personalized rows and converts a MomentCandidate
 * into the MovieCardUi that the Home displays. Any type other than MOVIE becomes SERIES, and the
 * genre passes through genreLine. JvmName fixes the class name that Java callers see.
 */
@file:JvmName("HomePersonalizerKt")

package com.telvitor.app.ui.home

import com.telvitor.app.ui.moment.MomentCandidate
import com.telvitor.app.ui.moment.MomentContentType

/** Ids e títulos das prateleiras locais da Home PERSONALIZADA. */
const val FOR_YOU_ROW_ID = "pers_for_you"
const val FOR_YOU_ROW_TITLE = "Escolhidos para você"
const val DISCOVERY_ROW_ID = "pers_discovery"
const val DISCOVERY_ROW_TITLE = "Descubra algo diferente"

/** Mapeia um candidato do MOMENTO para um card da HOME. */
fun MomentCandidate.toHomeCard(): MovieCardUi = MovieCardUi(
    id = this.id,
    title = this.title,
    posterUrl = this.posterUrl,
    playableUrl = this.playableUrl,
    categoryName = this.categoryName,
    contentType = if (this.type == MomentContentType.MOVIE)
        HomeCardContentType.MOVIE else HomeCardContentType.SERIES,
    rating = this.rating,
    genreLabel = genreLine(this.genre),
)
