/*
 * Encrypts and decrypts strings with an AES key reached through the Android keystore, and hashes
 * tags into preference keys. startManager must run first because contains reads the prefs it sets.
 * encryptString and decryptString both get their key from getKey. On API 23 and up, getKey reads
 * an AES key stored under KEYSTORE_ALIAS, which initialise_helper creates. Below API 23 it unwraps
 * a stored AES key with an RSA private key under the same alias, which initialise_helper_legacy
 * creates. One shared cipher object is re-initialised on every call.
 */
package com.raltabex.singleton

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.raltabex.storage.PrefsManager
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.util.Calendar
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.security.auth.x500.X500Principal

internal object EncryptedManager {

    private val TAG = ".BTReceiver"

    /**
     * Set to true only in startManager and never reset in this object.
     */
    private var isRunning = false
    fun isRunning() = isRunning
    private lateinit var prefs: SharedPreferences

    fun startManager(context: Context) {
        println("init complete")
        prefs = PrefsManager.customPrefs(context)
        isRunning = true
    }
    private val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
    private val wrapCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")



    private val KEYSTORE_ALIAS = "uh-net.keystore.shared-prefs"
    private const val IV_SEP = "~"
    /**
     * Base64 of the RSA-wrapped AES key, assigned only in initialise_helper_legacy. getKey reads
     * it below API 23, and reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var encryptedKey: String

    fun randomPrefix(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Creates a 128-bit AES key in the Android keystore under KEYSTORE_ALIAS, restricted to CBC
     * with PKCS7 padding so that it matches the cipher field; getKey later fetches it by alias.
     */
    private fun initialise_helper(){
        val generator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")

        generator.init(
            KeyGenParameterSpec.Builder(
                KEYSTORE_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setKeySize(128)
                .build()
        )

        // Generate Key
        generator.generateKey()

    }
    /**
     * Creates an RSA key pair under KEYSTORE_ALIAS, valid from now for 30 years. It then generates
     * an AES key in software, wraps it with the RSA public key, and keeps the Base64 result both
     * in encryptedKey and in the custom prefs.
     */
    private fun initialise_helper_legacy(context: Context){
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        end.add(Calendar.YEAR, 30)

        val spec = KeyPairGeneratorSpec.Builder(context)
            .setAlias(KEYSTORE_ALIAS)
            .setSubject(X500Principal("CN=$KEYSTORE_ALIAS"))
            .setSerialNumber(BigInteger.TEN)
            .setStartDate(start.time)
            .setEndDate(end.time)
            .build()

        // Generator for wrapping key
        val kpg: KeyPairGenerator = KeyPairGenerator
            .getInstance("RSA", "AndroidKeyStore")

        kpg.initialize(spec)

        val wrapKey = kpg.generateKeyPair()

        // Generate new AES key
        val aesKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES)
        val aesKey = aesKeyGenerator.generateKey()

        // Generic cipher for wrapping - RSA
        wrapCipher.init(Cipher.WRAP_MODE, wrapKey.public)

        // Wrap the AES key
        val encoded = wrapCipher.wrap(aesKey)

        // Encode the encrypted AES key
        encryptedKey = Base64.encodeToString(encoded, Base64.DEFAULT)

        // Store in shared preferences
        with(PrefsManager) {
            val prefs = context.customPrefs()
            prefs["_LEG4CY_M0DE_WRAPPED_AES_KEY_"] = encryptedKey
        }
    }
    private val sha256Digest = MessageDigest.getInstance("SHA-256")
    /**
     * Returns Base64 with DEFAULT flags, so with a trailing newline, of the SHA-256 of the UTF-8
     * tag; the 32 hash bytes give 44 Base64 characters. The shared digest is reset first so
     * leftover input cannot mix into the result.
     */
    fun hashTag(tag: String) : String {
        sha256Digest.reset()

        return Base64.encodeToString(sha256Digest.digest(tag.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
    }

    fun contains(tag: String) : Boolean {
        // Each of the five one-letter prefixes is hashed with the tag and checked; for tag "x" the
        // keys are hashTag("Bx") through hashTag("Sx"). The non-short-circuit or runs all five
        // lookups. prefs must already be set by startManager.
        return prefs.contains(hashTag("B" + tag)) or
                prefs.contains(hashTag("F" + tag)) or
                prefs.contains(hashTag("I" + tag)) or
                prefs.contains(hashTag("L" + tag)) or
                prefs.contains(hashTag("S" + tag))
    }

    fun encryptString(data: String) : String {
        // No IV is passed, so the cipher generates a fresh one, which is read back from cipher.iv
        // for the output.
        cipher.init(Cipher.ENCRYPT_MODE, getKey())

        val encrypted = cipher.doFinal(data.toByteArray(Charsets.UTF_8))

        // The output has the form Base64(IV)~Base64(ciphertext). "~" is outside the Base64
        // alphabet, so decryptString can split on it without ambiguity.
        return "${Base64.encodeToString(cipher.iv, Base64.DEFAULT)}$IV_SEP${Base64.encodeToString(encrypted, Base64.DEFAULT)}"
    }

    fun decryptString(data: String) : String {

        val split = data.split(Regex(IV_SEP))

        // Input with no "~" or with more than one "~" is rejected before any decoding.
        if (split.size != 2) {
            throw IllegalArgumentException("Input data is of incorrect form")
        }

        val iv = Base64.decode(split[0], Base64.DEFAULT)
        val data = Base64.decode(split[1], Base64.DEFAULT)

        // Decryption needs the IV from the first part supplied explicitly; doFinal then strips the
        // PKCS7 padding.
        cipher.init(Cipher.DECRYPT_MODE, getKey(), IvParameterSpec(iv))

        return String(cipher.doFinal(data), Charsets.UTF_8)
    }

    private fun getKey(): SecretKey {
        // From API 23 (M) the keystore holds the AES key itself. Earlier versions hold only the
        // RSA pair, so the AES key is unwrapped from encryptedKey.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getKeyStore().getKey(KEYSTORE_ALIAS, null) as SecretKey?
                ?: throw RuntimeException("Key not found in KeyStore")
        } else {
            // The stored value "error" is treated as having no wrapped key.
            if (encryptedKey == "error") {
                throw RuntimeException("Wrapped AES key not found")
            }

            // Decode the encrypted AES key
            val encryptedKeyAsByteArray = Base64
                .decode(encryptedKey, Base64.DEFAULT)

            val privateKey = getKeyStore().getKey(KEYSTORE_ALIAS, null) as PrivateKey?
                ?: throw RuntimeException("Wrap Key not found in KeyStore")

            // Unwrap key
            wrapCipher.init(Cipher.UNWRAP_MODE, privateKey)

            return wrapCipher.unwrap(encryptedKeyAsByteArray, "AES", Cipher.SECRET_KEY) as SecretKey?
                ?: throw RuntimeException("Unable to unwrap key")
        }
    }

    private fun getKeyStore(): KeyStore {
        // A new keystore handle is loaded on every call; load(null) must run before any entry can
        // be read.
        return KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
    }
}
