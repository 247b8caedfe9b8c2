/*
 * Defines the only accepted rating values.
 */
package com.telvitor.app.domain

object RatingLevel {
    /**
     * -1 => Não é meu perfil
     *  1 => Curti
     *  2 => Amei
     */
    const val NOT_FOR_ME = -1
    const val LIKED = 1
    const val LOVED = 2

    /**
     * Accepts exactly these three constants, so zero and any other number return false.
     */
    fun isValid(value: Int): Boolean = value == NOT_FOR_ME || value == LIKED || value == LOVED
}
