/*
 * Steps of the code-redemption form, held in ProfileViewModel's state.
 */
package com.telvitor.app.ui.profile

/** Ciclo de vida do painel de renovação por código. */
enum class RenovarPhase {
    HIDDEN,
    FORM,
    LOADING,
    SUCCESS,
}
