/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns it as Base64. encryptString
 * derives a 32-byte key, draws a fresh IV, calls encrypt, and prepends the IV with
 * attachIVToResult before encoding. decrypt takes the IV and the ciphertext as separate arrays, so
 * output from encryptString must be Base64-decoded and its first 16 bytes split off as the IV. No
 * state is kept: each call builds its own digest, random source and cipher.
 */
package com.raltabex.singleton

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoManager {


    // The key is the SHA-256 of a fixed secret, the IV 16 random bytes that are prepended to the result.
    @Throws(
        NoSuchPaddingException::class,
        InvalidAlgorithmParameterException::class,
        UnsupportedEncodingException::class,
        IllegalBlockSizeException::class,
        BadPaddingException::class,
        NoSuchAlgorithmException::class,
        InvalidKeyException::class)
    fun encryptString(input: String): String {
        // The digest input is constant, so every call yields the same 32-byte key, which is the
        // size AES-256 requires.
        val sha = MessageDigest.getInstance("SHA-256")
        val key256 = sha.digest("ENCRYPTION_KEY_PLACEHOLDER".toByteArray(StandardCharsets.UTF_8))
        val ivBytes = ByteArray(16)
        // A new random IV on each call means the same input gives different output each time.
        SecureRandom().nextBytes(ivBytes)

        return Base64.encodeToString(
            attachIVToResult(
            ivBytes,
            encrypt(ivBytes, key256, input.toByteArray(StandardCharsets.UTF_8))),
            Base64.DEFAULT)

    }

    private fun attachIVToResult(
        iv: ByteArray,
        encryptedValue: ByteArray): ByteArray {
        // The layout is the IV in bytes 0..15, then the ciphertext. For example, a 5-byte
        // plaintext pads to one 16-byte block, giving 32 bytes, which encode to 44 Base64
        // characters.
        val result = ByteArray(iv.size + encryptedValue.size)
        System.arraycopy(iv, 0, result, 0, iv.size)
        System.arraycopy(encryptedValue, 0, result, iv.size, encryptedValue.size)
        return result
    }

    // Collects the characters at the odd indices 1..15 and returns them reversed.
    private fun takeEightReverse(uuid: String): String {
        val result = StringBuilder()

        // Only odd i are read and the largest is 15, so uuid needs at least 16 characters or
        // indexing throws.
        for (i in 0..16) {
            if (i % 2 != 0) {
                result.append(uuid[i])
            }
        }
        return result.reverse().toString()
    }

    fun eightToSixteenBytes(digest: MessageDigest, eightBytes: ByteArray): ByteArray {
        val input64 =  digest.digest(eightBytes)
        val output = ByteArray(16)
        // Keeps the first 16 bytes of the hash, for example 16 of SHA-256's 32. A digest shorter
        // than 16 bytes would throw ArrayIndexOutOfBoundsException.
        for (i in 0..15) {
            output[i] = input64[i]
        }
        return output
    }

    /**
     *
     * @param ivBytes length must be 16(bytes)=128(bits)
     * @param keyBytes length must be 32(bytes)=256(bits)
     * @param textBytes plain bytes to encrypt
     * @return encrypted bytes
     */
    @Throws(
        UnsupportedEncodingException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        InvalidAlgorithmParameterException::class,
        IllegalBlockSizeException::class,
        BadPaddingException::class)
    fun encrypt(ivBytes: ByteArray, keyBytes: ByteArray, textBytes: ByteArray): ByteArray {
        val cipher: Cipher
        var ivParameterSpec: IvParameterSpec? = null
        var aesKey: SecretKey? = null
        ivParameterSpec = IvParameterSpec(ivBytes)
        aesKey = SecretKeySpec(keyBytes, "AES")
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // PKCS5 padding always adds 1 to 16 bytes, so a 16-byte input yields 32 bytes of
        // ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivParameterSpec)
        return cipher.doFinal(textBytes)
    }

    /**
     *
     * @param ivBytes length must be 16(bytes)=128(bits)
     * @param keyBytes length must be 32(bytes)=256(bits)
     * @param textBytes encrypted bytes to decrypt
     * @return decrypted bytes
     */
    @Throws(
        UnsupportedEncodingException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        InvalidAlgorithmParameterException::class,
        IllegalBlockSizeException::class,
        BadPaddingException::class)
    fun decrypt(ivBytes: ByteArray, keyBytes: ByteArray, textBytes: ByteArray): ByteArray {
        val cipher: Cipher
        var ivParameterSpec: IvParameterSpec? = null
        var aesKey: SecretKey? = null

        ivParameterSpec = IvParameterSpec(ivBytes)
        aesKey = SecretKeySpec(keyBytes, "AES")

        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Ciphertext whose length is not a multiple of 16 makes doFinal throw
        // IllegalBlockSizeException, and a wrong key usually surfaces as BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, aesKey, ivParameterSpec)

        return cipher.doFinal(textBytes)
    }


}
