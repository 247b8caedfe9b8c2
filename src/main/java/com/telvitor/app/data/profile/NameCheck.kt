/*
 * Outcome of ProfileRules.checkName: the normalized name, or why it was refused.
 */
package com.telvitor.app.data.profile

sealed class NameCheck {
    data class Ok(val name: String) : NameCheck()

    sealed class Error(val message: String) : NameCheck()
    object Empty : Error("Digite um nome para o perfil.")
    object TooLong : Error("O nome pode ter no máximo 16 letras.")
    object Duplicate : Error("Já existe um perfil com esse nome.")
}
