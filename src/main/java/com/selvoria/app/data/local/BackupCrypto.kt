/*
 * Encrypts and decrypts byte arrays with a password. Each encrypt draws a fresh random salt and IV
 * and derives a 256-bit AES key with PBKDF2-HMAC-SHA256 at 20,000 iterations. The salt and IV are
 * written in front of the GCM output, which carries a 128-bit tag, and decrypt reads them back
 * from the same offsets.
 */
package com.selvoria.app.data.local

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * 备份与配置文件的口令加密：PBKDF2 派生密钥 + AES-GCM。
 * 格式为 盐(16) + IV(12) + 密文；口令错误时 GCM 校验失败并抛出异常。
 */
object BackupCrypto {
    private const val SALT = 16
    private const val IV = 12

    fun encrypt(plain: ByteArray, password: String): ByteArray {
        val rnd = SecureRandom()
        val salt = ByteArray(SALT).also(rnd::nextBytes)
        val iv = ByteArray(IV).also(rnd::nextBytes)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), GCMParameterSpec(128, iv))
        // For a 100-byte input the result is 16 + 12 + 100 + 16 = 144 bytes.
        return salt + iv + cipher.doFinal(plain)
    }

    fun decrypt(data: ByteArray, password: String): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // Takes the first 16 bytes as salt, and bytes 16 to 27 as the IV.
        cipher.init(Cipher.DECRYPT_MODE, key(password, data.copyOf(SALT)), GCMParameterSpec(128, data, SALT, IV))
        // The ciphertext and tag start at offset 28 and run to the end.
        return cipher.doFinal(data, SALT + IV, data.size - SALT - IV)
    }

    private fun key(password: String, salt: ByteArray) = SecretKeySpec(
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 20_000, 256)).encoded,
        "AES",
    )
}
