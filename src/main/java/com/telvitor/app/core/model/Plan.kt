/*
 * Plan record; numbers default to zero and only nome may be null.
 */
package com.telvitor.app.core.model

data class Plan(
    val id: Int = 0,
    val nome: String? = null,
    val dias: Int = 0,
    val valor: Double = 0.0
)
