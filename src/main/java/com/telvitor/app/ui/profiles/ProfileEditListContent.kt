/*
 * Bundles every input of the profile edit list into one object that can be called with a
 * LazyListScope, so it can be handed to a lazy list as its content lambda. Each call forwards all
 * held values, plus the scope it receives, to buildProfileEditList. The MutableState fields are
 * shared with the caller, so writes made by the list's items are seen by whoever created those
 * states.
 */
package com.telvitor.app.ui.profiles

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.telvitor.app.data.profile.Profile

class ProfileEditListContent(
  private val profile: Profile?,
  private val requester: FocusRequester,
  private val name: MutableState<String>,
  private val error: MutableState<String?>,
  private val avatar: MutableState<Int>,
  private val kids: MutableState<Boolean>,
  private val hasPin: Boolean,
  private val profiles: List<Profile>,
  private val canDelete: Boolean,
  private val onSave: (String, Int, Boolean) -> Boolean,
  private val onCancel: () -> Unit,
  private val showPinSetup: MutableState<Boolean>,
  private val confirmDelete: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
  /**
   * Runs whenever the lazy list rebuilds its content, passing the same captured states each time
   * along with the current scope.
   */
  public override operator fun invoke(scope: LazyListScope) {
    buildProfileEditList(
        profile = profile,
        requester = requester,
        name = name,
        error = error,
        avatar = avatar,
        kids = kids,
        hasPin = hasPin,
        profiles = profiles,
        canDelete = canDelete,
        onSave = onSave,
        onCancel = onCancel,
        showPinSetup = showPinSetup,
        confirmDelete = confirmDelete,
        scope = scope,
    )
  }
}
