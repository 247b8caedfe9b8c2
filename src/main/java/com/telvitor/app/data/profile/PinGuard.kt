/*
 * The one 4-digit PIN that guards leaving a kids profile. Only a SHA-256 hash of the PIN is stored,
 * in the same store as the profiles; wrong attempts are counted, and after MAX_ATTEMPTS in a row
 * the PIN is locked for LOCK_SECONDS. Counter and lock time survive restarts.
 */
package com.telvitor.app.data.profile

import java.security.MessageDigest

class PinGuard(
    private val kv: KeyValueStore,
    private val now: () -> Long = System::currentTimeMillis,
) {
    sealed class Result {
        object Ok : Result()
        data class Wrong(val attemptsLeft: Int) : Result()
        data class Locked(val secondsLeft: Long) : Result()
    }

    fun hasPin(): Boolean = kv.getString(KEY_HASH) != null

    fun setPin(pin: String) {
        kv.putString(KEY_HASH, hash(pin))
        kv.putString(KEY_FAILURES, null)
        kv.putString(KEY_LOCKED_UNTIL, null)
    }

    fun verify(pin: String): Result {
        val lockedUntil = kv.getString(KEY_LOCKED_UNTIL)?.toLongOrNull() ?: 0L
        if (lockedUntil > now()) return Result.Locked((lockedUntil - now() + 999) / 1000)
        if (hash(pin) == kv.getString(KEY_HASH)) {
            kv.putString(KEY_FAILURES, null)
            return Result.Ok
        }
        val failures = (kv.getString(KEY_FAILURES)?.toIntOrNull() ?: 0) + 1
        if (failures >= MAX_ATTEMPTS) {
            kv.putString(KEY_FAILURES, null)
            kv.putString(KEY_LOCKED_UNTIL, (now() + LOCK_SECONDS * 1000).toString())
            return Result.Locked(LOCK_SECONDS)
        }
        kv.putString(KEY_FAILURES, failures.toString())
        return Result.Wrong(MAX_ATTEMPTS - failures)
    }

    fun clearPin() {
        kv.putString(KEY_HASH, null)
        kv.putString(KEY_FAILURES, null)
        kv.putString(KEY_LOCKED_UNTIL, null)
    }

    private fun hash(pin: String): String =
        MessageDigest.getInstance("SHA-256").digest(pin.toByteArray()).joinToString("") { "%02x".format(it) }

    private companion object {
        const val MAX_ATTEMPTS = 5
        const val LOCK_SECONDS = 60L
        const val KEY_HASH = "pin_hash_v1"
        const val KEY_FAILURES = "pin_failures_v1"
        const val KEY_LOCKED_UNTIL = "pin_locked_until_v1"
    }
}
