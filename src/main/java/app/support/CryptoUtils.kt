package app.support

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The family status sealing, shared by the app and the status server: the family's 32-byte key is
 * expanded per context with HKDF-SHA256 (RFC 5869, empty salt) into an AES-256-GCM key; a sealed
 * message is a random 12-byte nonce followed by the ciphertext and its 16-byte tag, with the
 * context as associated data.
 */
object CryptoUtils {
    /** The context (HKDF info and GCM associated data) of one kind of message of one family. */
    @JvmStatic
    fun derive(familyId: String, label: String): ByteArray = "awo/$label/$familyId".toByteArray(Charsets.UTF_8)

    @JvmStatic
    fun encrypt(key: ByteArray, context: ByteArray, plain: ByteArray): ByteArray {
        // A fresh random nonce for each message, since GCM must never reuse a nonce under one key,
        // and the key here is fixed per family and context.
        val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
        return nonce + cipher(Cipher.ENCRYPT_MODE, key, context, nonce).doFinal(plain)
    }

    @JvmStatic
    fun decrypt(key: ByteArray, context: ByteArray, sealed: ByteArray): ByteArray {
        // The first 12 bytes are the nonce; the rest is ciphertext plus tag. A changed byte,
        // another context or another key fails in doFinal.
        return cipher(Cipher.DECRYPT_MODE, key, context, sealed.copyOfRange(0, 12)).doFinal(sealed, 12, sealed.size - 12)
    }

    private fun cipher(mode: Int, key: ByteArray, context: ByteArray, nonce: ByteArray): Cipher {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(mode, SecretKeySpec(hkdf(key, context), "AES"), GCMParameterSpec(128, nonce))
        // The context is authenticated as well as used for the key, so a message sealed for one
        // family or label will not open as another.
        cipher.updateAAD(context)
        return cipher
    }

    private fun hkdf(key: ByteArray, info: ByteArray): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(ByteArray(32), "HmacSHA256"))
        val prk = mac.doFinal(key)
        mac.init(SecretKeySpec(prk, "HmacSHA256"))
        // One expand block T(1) = HMAC(PRK, info || 0x01): exactly the 32 bytes AES-256 needs.
        return mac.doFinal(info + 1.toByte())
    }
}
