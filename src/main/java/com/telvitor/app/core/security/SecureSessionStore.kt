/*
 * Persists one signed-in user's session fields in an encrypted SharedPreferences file and reads
 * them back as a StoredSession. saveSession writes every field plus a has-session flag in one
 * batched edit, while the two update methods change only the expiry and trial fields. readSession
 * and both updates check that flag first, so nothing is returned or changed before a save or after
 * clearSession. All methods share the one lazily opened preferences instance.
 */
package com.telvitor.app.core.security

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.telvitor.app.core.model.AuthResponse

/**
 * Armazena a sessão do usuário com criptografia via EncryptedSharedPreferences.
 * As chaves são criptografadas com AES256_SIV e os valores com AES256_GCM.
 * A chave mestra fica protegida pelo Android Keystore.
 */
class SecureSessionStore(context: Context) {

    /**
     * Opened lazily on first access, so constructing the store does no keystore or disk work;
     * MasterKey creates or loads the master key, which is then reused for this file name.
     */
    private val prefs: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            "telvitor_secure_session",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    fun saveSession(auth: AuthResponse) {
        // Null strings are stored as empty strings, and apply() writes the whole batch together
        // without blocking the caller.
        prefs.edit()
            .putString(KEY_USERNAME, auth.username.orEmpty())
            .putString(KEY_PASSWORD, auth.password.orEmpty())
            .putString(KEY_DNS, auth.dnsSelected ?: auth.dns.firstOrNull().orEmpty())
            .putString(KEY_VENCIMENTO, auth.vencimento.orEmpty())
            .putBoolean(KEY_TESTE, auth.teste)
            .putString(KEY_NOME_CLIENTE, auth.nomeCliente.orEmpty())
            .putBoolean(KEY_ALLOW_TV, auth.allowTv)
            .putBoolean(KEY_ALLOW_MOVIES, auth.allowMovies)
            .putBoolean(KEY_ALLOW_SERIES, auth.allowSeries)
            .putBoolean(KEY_ALLOW_LIVE, auth.allowLive)
            .putString(KEY_M3U_URL, "")
            .putBoolean(KEY_HAS_SESSION, true)
            .apply()
    }

    fun clearSession() {
        // Removes every key, including the has-session flag, so hasSession() becomes false and
        // readSession() returns null afterwards.
        prefs.edit().clear().apply()
    }

    /** Atualiza só vencimento e teste=false. */
    fun updateVencimentoESairDoTeste(novoVencimento: String) {
        // Does nothing when no session is saved, so an expiry value never appears without the
        // other session fields.
        if (!hasSession()) return
        prefs.edit()
            .putString(KEY_VENCIMENTO, novoVencimento)
            .putBoolean(KEY_TESTE, false)
            .apply()
    }

    /** Atualiza só vencimento + flag teste. */
    fun updateVencimentoETeste(novoVencimento: String, emTeste: Boolean) {
        if (!hasSession()) return
        prefs.edit()
            .putString(KEY_VENCIMENTO, novoVencimento)
            .putBoolean(KEY_TESTE, emTeste)
            .apply()
    }

    /**
     * The single gate used by readSession and both update methods.
     */
    fun hasSession(): Boolean = prefs.getBoolean(KEY_HAS_SESSION, false)

    fun readSession(): StoredSession? {
        if (!hasSession()) return null
        // Any missing key falls back to an empty string or false, so once the flag is set this
        // always returns a non-null object.
        return StoredSession(
            username     = prefs.getString(KEY_USERNAME, "").orEmpty(),
            password     = prefs.getString(KEY_PASSWORD, "").orEmpty(),
            dns          = prefs.getString(KEY_DNS, "").orEmpty(),
            vencimento   = prefs.getString(KEY_VENCIMENTO, "").orEmpty(),
            teste        = prefs.getBoolean(KEY_TESTE, false),
            nomeCliente  = prefs.getString(KEY_NOME_CLIENTE, "").orEmpty(),
            allowTv      = prefs.getBoolean(KEY_ALLOW_TV, false),
            allowMovies  = prefs.getBoolean(KEY_ALLOW_MOVIES, false),
            allowSeries  = prefs.getBoolean(KEY_ALLOW_SERIES, false),
            allowLive    = prefs.getBoolean(KEY_ALLOW_LIVE, false),
            m3uUrl       = prefs.getString(KEY_M3U_URL, "").orEmpty(),
        )
    }

    /**
     * Key names inside the encrypted file; renaming one leaves values saved under the old name
     * unread, and readers then get the defaults.
     */
    companion object {
        private const val KEY_USERNAME      = "src_username"
        private const val KEY_PASSWORD      = "src_password"
        private const val KEY_DNS           = "src_dns"
        private const val KEY_VENCIMENTO    = "vencimento"
        private const val KEY_TESTE         = "teste"
        private const val KEY_NOME_CLIENTE  = "nome_cliente"
        private const val KEY_ALLOW_TV      = "allow_tv"
        private const val KEY_ALLOW_MOVIES  = "allow_movies"
        private const val KEY_ALLOW_SERIES  = "allow_series"
        private const val KEY_ALLOW_LIVE    = "allow_live"
        private const val KEY_M3U_URL       = "src_m3u_url"
        private const val KEY_HAS_SESSION   = "has_session"
    }
}
