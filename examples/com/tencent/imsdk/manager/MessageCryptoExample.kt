/*
 * Runs an encrypt-then-decrypt round trip through MessageCryptoBridge with a cipher that shifts
 * every character by one, and prints each key's original, encrypted and decrypted text. It then
 * prints what the bridge gives for arrays of unequal length and what create gives for a plain
 * object.
 */
package com.tencent.imsdk.manager

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A bridge over an app's cipher object: a Caesar shift by one, to show the round trip. */
@RunWith(RobolectricTestRunner::class)
class MessageCryptoExample {
    class ShiftCipher {
        /**
         * Each value moves one code unit up and keeps its key, so "hello" becomes "ifmmp" and
         * onDecryptMessage shifts it back.
         */
        fun onEncryptMessage(params: Map<String, String>) = params.mapValues { (_, v) -> v.map { it + 1 }.joinToString("") }
        fun onDecryptMessage(params: Map<String, String>) = params.mapValues { (_, v) -> v.map { it - 1 }.joinToString("") }
    }

    @Test
    fun run() {
        val bridge = MessageCryptoBridge.create(ShiftCipher())!!
        val keys = arrayOf("text", "cloudCustomData")
        val values = arrayOf("hello world".toByteArray(), "{\"a\":1}".toByteArray())
        val sealed = bridge.encrypt(keys, values)!!
        val opened = bridge.decrypt(keys, sealed)!!
        keys.forEachIndexed { i, key ->
            println("$key: '${String(values[i])}' -> '${String(sealed[i])}' -> '${String(opened[i])}'")
        }
        println("mismatched arrays: ${bridge.encrypt(keys, arrayOf(values[0]))}")
        println("target without the methods: ${MessageCryptoBridge.create(Any())}")
    }
}
