/*
 * Both encryptString variants follow one path. The key is the SHA-256 digest of a fixed session
 * string, which gives 32 bytes and so AES-256. randomIv makes a fresh 16-byte IV on each call,
 * encrypt applies AES/CBC, and attachIVToResult prepends that same IV before Base64 encoding.
 * encrypt and decrypt take raw IV and key bytes, so reading a result means Base64-decoding it,
 * splitting off the first 16 bytes as the IV and passing the rest to decrypt with the same
 * digested key.
 */
package com.telravio.dscore.managers

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC helpers. The encrypted output is the IV followed by the ciphertext, Base64 encoded.
 */

object CryptoManager {

    fun encryptString(input: String, UUID: String): String{
        val sessionKey = "YOUR_SESSION_KEY"
        val finalBytes = MessageDigest.getInstance("SHA-256")
        var keyBytes = sessionKey.toByteArray(StandardCharsets.UTF_8)
        keyBytes = finalBytes.digest(keyBytes)
        val cipherParam = randomIv()
        // The suffix becomes part of the plaintext, so decrypting yields the input followed by
        // eight UUID characters. The UUID needs at least 16 characters or takeEightReverse throws.
        val messageToEncrypt = input + takeEightReverse(UUID)
        val textBytes = messageToEncrypt.toByteArray(StandardCharsets.UTF_8)
        val encryptedValue = encrypt(cipherParam, keyBytes, textBytes)

        val resultWithIV = attachIVToResult(cipherParam, encryptedValue)

        // Base64.DEFAULT ends the output with a newline and wraps long lines. For example, a
        // 20-byte input gives 16 + 32 = 48 bytes, which encode to 64 characters.
        return Base64.encodeToString(resultWithIV, Base64.DEFAULT)
    }

    fun encryptString(input: String): String{
        val sessionKey = "YOUR_SESSION_KEY"
        val finalBytes = MessageDigest.getInstance("SHA-256")
        var keyBytes = sessionKey.toByteArray(StandardCharsets.UTF_8)
        keyBytes = finalBytes.digest(keyBytes)
        val cipherParam = randomIv()
        val textBytes = input.toByteArray(StandardCharsets.UTF_8)
        val encryptedValue = encrypt(cipherParam, keyBytes, textBytes)

        val resultWithIV = attachIVToResult(cipherParam, encryptedValue)

        return Base64.encodeToString(resultWithIV, Base64.DEFAULT)

    }

    private fun randomIv(): ByteArray {
        val iv = ByteArray(16)
        SecureRandom().nextBytes(iv)
        return iv
    }

    private fun attachIVToResult(iv: ByteArray, encryptedValue: ByteArray): ByteArray {
        val result = ByteArray(iv.size + encryptedValue.size)
        System.arraycopy(iv, 0, result, 0, iv.size)
        System.arraycopy(encryptedValue, 0, result, iv.size, encryptedValue.size)
        return result
    }

    // Takes the characters at odd positions 1..15 of the UUID and reverses them
    private fun takeEightReverse(uuid: String): String{
        // i reaches 16, but index 16 is even and never read, so only indices 1 to 15 are used. For
        // example, "0123456789abcdef" gives "13579bdf", which reverses to "fdb97531".
        var i = 0
        val bleach = StringBuilder()
        while (i <= 16) {
            if (i % 2 != 0) {
                bleach.append(uuid[i])
            }
            i++
        }


        return bleach.reverse().toString()
    }

    fun eightToSixteenBytes(digest: MessageDigest, eightBytes: ByteArray): ByteArray {
        val hashedIV = digest.digest(eightBytes)

        // Determinar el tamaño del IV y copiar en el array final
        val sixteenBytesIV = ByteArray(16)
        // Only the first 16 bytes of the hash are kept. A 32-byte SHA-256 digest is truncated,
        // while a digest shorter than 16 bytes makes arraycopy throw.
        System.arraycopy(hashedIV, 0, sixteenBytesIV, 0, sixteenBytesIV.size)

        return sixteenBytesIV
    }

    fun encrypt(ivBytes: ByteArray, keyBytes: ByteArray, textBytes: ByteArray): ByteArray {
        val iv = IvParameterSpec(ivBytes)
        val newKey = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, newKey, iv)
        // The IV must be 16 bytes and the key 16, 24 or 32 bytes, or init throws. PKCS5 padding
        // always adds 1 to 16 bytes, so 20 bytes become 32 and 16 become 32.
        return cipher.doFinal(textBytes)
    }

    fun decrypt(ivBytes: ByteArray, keyBytes: ByteArray, textBytes: ByteArray): ByteArray {
        val iv = IvParameterSpec(ivBytes)
        val newKey = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, newKey, iv)
        // ivBytes must be the 16 bytes split off the front of the decoded encryptString output. A
        // wrong key usually makes doFinal throw BadPaddingException.
        return cipher.doFinal(textBytes)
    }
}
