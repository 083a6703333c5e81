/*
 * Encrypts and decrypts strings with AES in CBC mode using a key held in the Android keystore, and
 * hashes tags with SHA-256 for lookups in the preference store. On API level M and above, the AES
 * key lives in the keystore under a fixed alias. On older devices, an RSA key pair in the keystore
 * wraps a software-generated AES key, and the wrapped key is kept Base64-encoded in a field and in
 * preferences. encryptString produces "Base64(iv)~Base64(ciphertext)", decryptString splits that
 * form back apart, and both fetch the key through getKey on every call.
 */
package com.fenlarex.singleton

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.telravio.dscore.extensions.set
import com.telravio.dscore.factories.PreferenceFactory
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

object EncryptedManager {
    private val TAG = ".BTReceiver"
    /**
     * One shared instance is reinitialised on every call. The mode and padding must match the
     * block mode and padding set in the key spec. With PKCS7 padding, a 5-byte input becomes 16
     * bytes of ciphertext.
     */
    private val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
    /**
     * Used only on the legacy path, to wrap and unwrap the AES key.
     */
    private val wrapCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
    private val KEYSTORE_ALIAS = "uh-net.keystore.shared-prefs"
    /**
     * The Base64 alphabet has no "~", so a well-formed encrypted value splits into exactly two
     * parts.
     */
    private val IV_SEP = "~"

    /**
     * Only startManager sets this; callers outside can only read it.
     */
    var isRunning: Boolean = false
        private set

    fun startManager(context: Context) {

        println("init complete")
        this@EncryptedManager.isRunning = true
    }

    fun randomPrefix(): String = UUID.randomUUID().toString()

    private fun initialise_helper() {

        // Key material generated here stays inside the keystore, and getKey looks it up later by
        // alias.
        val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
        val paramsBuilder = KeyGenParameterSpec.Builder(
            KEYSTORE_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
        paramsBuilder.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
        paramsBuilder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
        // Sets a 128-bit AES key.
        paramsBuilder.setKeySize(128)
        keyGenerator.init(paramsBuilder.build())
        keyGenerator.generateKey()

    }

    private fun initialise_helper_legacy(context: Context) {

        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        // The certificate for the RSA key pair is valid from now until 30 years ahead.
        end.add(Calendar.YEAR, 30)

        val spec = KeyPairGeneratorSpec.Builder(context)
            .setAlias(KEYSTORE_ALIAS)
            .setSubject(X500Principal("CN=$KEYSTORE_ALIAS"))
            .setSerialNumber(BigInteger.TEN)
            .setStartDate(start.time)
            .setEndDate(end.time)
            .build()

        val gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        gen.initialize(spec)
        val keyPair = gen.generateKeyPair()

        // This AES key is created outside the keystore. Wrapping it with the keystore RSA public
        // key means only the matching keystore private key can recover it.
        val keyGen = KeyGenerator.getInstance("AES")
        val aesKey = keyGen.generateKey()
        wrapCipher.init(Cipher.WRAP_MODE, keyPair.public)
        this.encryptedKey = Base64.encodeToString(wrapCipher.wrap(aesKey), Base64.DEFAULT)

        // If no preference store is available, the safe call skips this write.
        PreferenceFactory.getPreference()?.set("_LEG4CY_M0DE_WRAPPED_AES_KEY_", this@EncryptedManager.encryptedKey)
    }

    private val messageDigest = MessageDigest.getInstance("SHA-256")

    fun hashTag(tag: String): String {
        // Clears any leftover state, because the digest instance is shared across calls.
        messageDigest.reset()
        return Base64.encodeToString(messageDigest.digest(tag.toByteArray()), Base64.DEFAULT)
    }

    fun contains(tag: String): Boolean {
        val prefs = PreferenceFactory.getPreference() ?: return false
        // Checks keys for five letter prefixes. For tag "x", it looks up the hashes of "Bx", "Fx",
        // "Ix", "Lx" and "Sx". The non-short-circuit `or` runs all five lookups, and the result is
        // true if any key exists.
        return prefs.contains(hashTag("B$tag")) or prefs.contains(hashTag("F$tag")) or prefs.contains(hashTag("I$tag")) or
                prefs.contains(hashTag("L$tag")) or prefs.contains(hashTag("S$tag"))
    }

    fun encryptString(data: String): String {
        // No IV is passed, so the cipher generates a fresh random IV, which is read back from
        // cipher.iv below.
        cipher.init(Cipher.ENCRYPT_MODE, getKey())
        val encrypted = cipher.doFinal(data.toByteArray())
        return Base64.encodeToString(cipher.iv, Base64.DEFAULT) + IV_SEP +
                Base64.encodeToString(encrypted, Base64.DEFAULT)
    }

    fun decryptString(data: String): String {
        val components = data.split(IV_SEP.toRegex())
        if (components.size != 2) {
            throw IllegalArgumentException("Input data is of incorrect form")
        }

        val iv = Base64.decode(components[0], Base64.DEFAULT)

        // Decryption must use the same IV that encryption prepended, or the output will be wrong
        // or padding will fail.
        cipher.init(Cipher.DECRYPT_MODE, getKey(), IvParameterSpec(iv))

        val decrypted = cipher.doFinal(Base64.decode(components[1], Base64.DEFAULT))
        // Kotlin's toByteArray encodes as UTF-8, so encoding and decoding match.
        return String(decrypted, charset = Charsets.UTF_8)
    }

    private fun getKey(): SecretKey {
        // Keystore AES keys exist only from API 23 (M); earlier versions take the RSA-wrapped
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the alias is missing, the cast gives null, which turns into the exception below.
            val entry =
                EncryptedManager.getKeyStore().getKey(KEYSTORE_ALIAS, null) as SecretKey?
            if (entry == null) {
                throw RuntimeException("Key not found in KeyStore")
            }

            return entry
        } else {
            //Android LEGACY Flow
            if (this.encryptedKey == "error") {
                throw RuntimeException("Wrapped AES key not found")
            }

            // Legacy path: decodes the stored wrapped key and unwraps it with the keystore RSA
            // private key.
            val encryptedKeyBytes = Base64.decode(this.encryptedKey, Base64.DEFAULT)
            val entry2 =
                EncryptedManager.getKeyStore().getKey(KEYSTORE_ALIAS, null) as PrivateKey?
            if (entry2 == null) {
                throw RuntimeException("Wrap Key not found in KeyStore")
            }
            wrapCipher.init(Cipher.UNWRAP_MODE, entry2)
            val aesKey =
                wrapCipher.unwrap(encryptedKeyBytes, "AES", Cipher.SECRET_KEY) as SecretKey?
            if (aesKey == null) {
                throw RuntimeException("Unable to unwrap key")
            }

            return aesKey
        }
    }

    private fun getKeyStore(): KeyStore {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // An AndroidKeyStore instance must be loaded before any lookup; each call builds a fresh
        // instance.
        keyStore.load(null)
        return keyStore
    }

    /**
     * Assigned in initialise_helper_legacy. Reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var encryptedKey: String
}
