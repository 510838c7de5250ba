/*
 * Checks that MessageCryptoBridge.create accepts only targets whose onEncryptMessage and
 * onDecryptMessage both return maps. It also checks that encrypt and decrypt pair each key with
 * its value and pass them through the target. A null result, a thrown exception, or keys and
 * values of unequal count give null.
 */
package com.tencent.imsdk.manager

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageCryptoBridgeTest {
    /**
     * Reversing each string undoes itself, so decrypting the encrypted output must give back the
     * input.
     */
    class Reverser {
        fun onEncryptMessage(params: Map<String, String>): Map<String, String> = params.mapValues { it.value.reversed() }
        fun onDecryptMessage(params: Map<String, String>): Map<String, String> = params.mapValues { it.value.reversed() }
    }

    class Broken {
        fun onEncryptMessage(params: Map<String, String>): Map<String, String>? = null
        fun onDecryptMessage(params: Map<String, String>): Map<String, String> = throw IllegalStateException("no key")
    }

    class WrongReturn {
        fun onEncryptMessage(params: Map<String, String>): String = ""
        fun onDecryptMessage(params: Map<String, String>): Map<String, String> = params
    }

    class EncryptOnly {
        fun onEncryptMessage(params: Map<String, String>): Map<String, String> = params
    }

    private fun bytes(vararg s: String) = s.map { it.toByteArray() }.toTypedArray()

    @Test
    fun encryptsAndDecryptsThroughTheTarget() {
        val bridge = MessageCryptoBridge.create(Reverser())!!
        val keys = arrayOf("text", "ext")
        // The expected "olléh" shows that values reach the target as text, and that the character
        // é, two bytes in UTF-8, survives the trip and is not split.
        val sealed = bridge.encrypt(keys, bytes("héllo", "abc"))
        assertArrayEquals(bytes("olléh", "cba"), sealed)
        assertArrayEquals(bytes("héllo", "abc"), bridge.decrypt(keys, sealed))
    }

    @Test
    fun refusesTargetsWithoutBothMapMethods() {
        assertNull(MessageCryptoBridge.create(null))
        assertNull(MessageCryptoBridge.create(EncryptOnly()))
        assertNull(MessageCryptoBridge.create(WrongReturn()))
    }

    @Test
    fun failedCallsGiveNull() {
        val bridge = MessageCryptoBridge.create(Broken())
        assertNotNull(bridge)
        assertNull(bridge!!.encrypt(arrayOf("k"), bytes("v")))
        assertNull(bridge.decrypt(arrayOf("k"), bytes("v")))
        // Two keys with one value also give null, even with a working target.
        assertNull(MessageCryptoBridge.create(Reverser())!!.encrypt(arrayOf("a", "b"), bytes("v")))
    }
}
