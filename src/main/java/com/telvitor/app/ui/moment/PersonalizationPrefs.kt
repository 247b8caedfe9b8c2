/*
 * Keeps one profile's personalization settings in its own SharedPreferences file. Each property
 * reads or writes that file directly. Setters use apply(), so their writes finish asynchronously,
 * while deleteAll clears the file synchronously before removing it. homeRefreshPending is the only
 * value held in memory and is never persisted. signature() joins the taste-related values so that
 * a caller can detect a change by comparing strings.
 */
package com.telvitor.app.ui.moment

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

/**
 * Preferências de personalização, por perfil.
 *
 * Cada perfil tem seu próprio arquivo de prefs; o perfil principal usa o arquivo base.
 *
 * - [enabled]: chave mestre da personalização.
 * - [resetAtMs]: marca de "recomeço" do gosto.
 * - [familyMode]: modo família ativo neste perfil (Kids é sempre true).
 * - [syncProgress]: sincronizar o progresso.
 */
class PersonalizationPrefs(
    context: Context,
    private val profileId: String = "main",
    private val kids: Boolean = false,
) {
    /**
     * Only the id "main" uses the base file name. For example, profile "p2" gets
     * telvitor_personalization_p2, so profiles share a file only when their ids match.
     */
    private val fileName: String =
        if (profileId == "main") "telvitor_personalization"
        else "telvitor_personalization_$profileId"
    private val appContext = context.applicationContext
    private val sp: SharedPreferences =
        appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    /**
     * Volatile makes a write visible to other threads. The value lives only in this instance and
     * starts false in each new one.
     */
    @Volatile var homeRefreshPending: Boolean = false

    fun isKidsProfile(): Boolean = kids

    fun deleteAll() {
        // commit(), não apply(): ao apagar o perfil, o arquivo físico também é removido em seguida.
        sp.edit().clear().commit()
        // deleteSharedPreferences exists only from API 24 on; on older versions the cleared file
        // stays on disk, empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appContext.deleteSharedPreferences(fileName)
        }
    }

    /**
     * Defaults to true when the key was never written, as syncProgress does.
     */
    var enabled: Boolean
        get() = sp.getBoolean(KEY_ENABLED, true)
        set(value) = sp.edit().putBoolean(KEY_ENABLED, value).apply()

    var resetAtMs: Long
        get() = sp.getLong(KEY_RESET_AT, 0L)
        set(value) = sp.edit().putLong(KEY_RESET_AT, value).apply()

    /** Perfil Kids é família por definição: o getter força true, independente do preference. */
    var familyMode: Boolean
        get() = kids || sp.getBoolean(KEY_FAMILY, false)
        // O perfil Kids não tem como trocar o modo.
        set(value) { if (!kids) sp.edit().putBoolean(KEY_FAMILY, value).apply() }

    var syncProgress: Boolean
        get() = sp.getBoolean(KEY_SYNC, true)
        set(value) = sp.edit().putBoolean(KEY_SYNC, value).apply()

    /** Se o onboarding já foi exibido. */
    var onboardingShown: Boolean
        get() = sp.getBoolean(KEY_ONBOARDING_SHOWN, false)
        set(value) = sp.edit().putBoolean(KEY_ONBOARDING_SHOWN, value).apply()

    /** Famílias de gosto declaradas no onboarding. */
    var declaredFamilies: Set<String>
        get() = sp.getStringSet(KEY_DECLARED, emptySet())?.toSet() ?: emptySet()
        set(value) = sp.edit().putStringSet(KEY_DECLARED, value).apply()

    var declaredAtMs: Long
        get() = sp.getLong(KEY_DECLARED_AT, 0L)
        set(value) = sp.edit().putLong(KEY_DECLARED_AT, value).apply()

    /** Último plano da Início, guardado por perfil; null remove a chave. */
    var homePlanJson: String?
        get() = sp.getString(KEY_HOME_PLAN, null)
        set(value) {
            // A single editor either removes the key or writes it, and one apply() then saves that
            // change.
            sp.edit().apply {
                if (value == null) remove(KEY_HOME_PLAN) else putString(KEY_HOME_PLAN, value)
            }.apply()
        }

    /** Assinatura das preferências de personalização deste perfil. */
    fun signature(): String =
        "${enabled}-${resetAtMs}-${familyMode}-${declaredFamilies.sorted().joinToString(",")}-$declaredAtMs"
    /**
     * These strings name entries in the stored file, so renaming one leaves values already saved
     * under the old name unread.
     */
    private companion object {
        const val KEY_ENABLED = "enabled"
        const val KEY_RESET_AT = "reset_at_ms"
        const val KEY_FAMILY = "family_mode"
        const val KEY_SYNC = "sync_progress"
        const val KEY_ONBOARDING_SHOWN = "onboarding_shown"
        const val KEY_DECLARED = "declared_families"
        const val KEY_DECLARED_AT = "declared_at_ms"
        const val KEY_HOME_PLAN = "home_plan_json"
    }
}
