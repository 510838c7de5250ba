/*
 * Lets SDK code encrypt and decrypt message fields through any object that exposes public
 * onEncryptMessage(Map) and onDecryptMessage(Map) methods returning a Map, found by reflection.
 * create resolves both methods once and returns null unless both exist with a Map return type, so
 * an instance always holds both. encrypt and decrypt turn parallel key and value arrays into a
 * String map, call the target, then read the returned map back in the same key order as UTF-8
 * bytes. Any failure is logged and yields null rather than an exception.
 */
package com.tencent.imsdk.manager;

import com.tencent.imsdk.common.IMLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class MessageCryptoBridge {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String ENCRYPT_METHOD_NAME = "onEncryptMessage";
    private static final String DECRYPT_METHOD_NAME = "onDecryptMessage";

    private static final String TAG = "MessageCryptoBridge";

    private final Method encryptMethod;
    private final Method decryptMethod;
    private final Object target;


    private MessageCryptoBridge(Object target, Method encryptMethod, Method decryptMethod) {
        this.encryptMethod = encryptMethod;
        this.decryptMethod = decryptMethod;
        this.target = target;
    }

    public static MessageCryptoBridge create(Object target) {
        if (target == null) return null;

        final Method encryptMethod = findMethod(target, ENCRYPT_METHOD_NAME);
        final Method decryptMethod = findMethod(target, DECRYPT_METHOD_NAME);

        if (encryptMethod == null || decryptMethod == null) return null;

        return new MessageCryptoBridge(target, encryptMethod, decryptMethod);
    }

    private static Method findMethod(Object target, String name) {
        try {
            // getMethod only finds public methods, inherited ones included, whose single parameter
            // is declared exactly as Map.
            final Method method = target.getClass().getMethod(name, Map.class);
            // The return type must be Map or a subtype, so invoke can rely on reading a map back.
            if (!Map.class.isAssignableFrom(method.getReturnType())) {
                IMLog.e(TAG,
                        "invalid return type of " + name + ":" + method.getReturnType().getName());
                return null;
            }
            method.setAccessible(true);

            return method;
        } catch (NoSuchMethodException e) {
            IMLog.e(TAG, "method not found:" + name + "(Map)");
        } catch (Throwable e) {
            IMLog.e(TAG, "find method failed:" + name + "|" + e);
        }
        return null;
    }

    byte[][] encrypt(final String[] keys, final byte[][] values) {
        return invoke(encryptMethod, keys, values);
    }

    byte[][] decrypt(final String[] keys, final byte[][] values) {
        return invoke(decryptMethod, keys, values);
    }

    private byte[][] invoke(final Method method, final String[] keys, final byte[][] values) {
        // Mismatched arrays are rejected up front; keys of length 2 with values of length 1 give
        // null.
        if (keys == null || values == null || keys.length != values.length) return null;

        // Duplicate keys collapse to the last value, and every position with that key reads the
        // same returned entry.
        final Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], new String(values[i], UTF8));
        }

        Object result;
        try {
            result = method.invoke(this.target, params);
        } catch (InvocationTargetException e) {
            IMLog.e(TAG, method.getName() + " throws exception:" + e.getCause());
            return null;
        } catch (Throwable e) {
            IMLog.e(TAG, method.getName() + " invoke failed:" + e);
            return null;
        }

        // A null or non-Map result, such as a returned String, is treated as failure.
        if (!(result instanceof Map)) return null;

        final Map<?, ?> resultMap = (Map<?, ?>)result;
        final byte[][] resultByte = new byte[keys.length][];

        // Missing or non-String entries leave null slots; with keys {"a","b"} and result {"a":"x"}
        // the output is [bytes of "x", null].
        for (int i = 0; i < keys.length; i++) {
            final Object obj = resultMap.get(keys[i]);
            if (obj instanceof String) {
                resultByte[i] = ((String)obj).getBytes(UTF8);
            }
        }

        return resultByte;
    }
}
