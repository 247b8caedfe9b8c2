/*
 * Holds a profile merge outcome: resulting profiles, removed ids and acknowledged tombstone ids.
 */
package com.telvitor.app.data.profile

data class ProfileMergeResult(
    val profiles: List<Profile>,
    val removedIds: List<String>,
    val acknowledgedTombstones: List<String>,
)
