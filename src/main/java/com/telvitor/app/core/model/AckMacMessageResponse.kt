/*
 * Carries only the status string of a reply, which is null when absent.
 */
package com.telvitor.app.core.model

data class AckMacMessageResponse(
  val status: String? = null
)
