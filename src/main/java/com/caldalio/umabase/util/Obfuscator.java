package com.caldalio.umabase.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Obfuscates texts stored on the device (ObfuscatedPreferences) with a key derived from the
 * application package, so they are not readable as plain text in the preference files. It is a
 * data encoding: unobfuscate gives back what obfuscate was given.
 *
 * The API keys of the resources (the *_encoded_apikey strings) are not decoded in this build:
 * those strings are left empty, and unobfuscateApiKey gives back an empty input as it is and
 * null for anything else.
 */
public class Obfuscator {

    private static final String SALT = "umabase.obfuscator.v1";

    private static volatile Obfuscator defaultInstance;

    private final byte[] key;

    private Obfuscator(String seed) {
        try {
            key = MessageDigest.getInstance("SHA-256").digest((SALT + ":" + seed).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The obfuscator of the data of this application (keyed on its package name).
     */
    public static Obfuscator getDefaultInstance(Context ctx) {
        if (defaultInstance == null) {
            synchronized (Obfuscator.class) {
                if (defaultInstance == null) {
                    defaultInstance = new Obfuscator(ctx.getPackageName());
                }
            }
        }
        return defaultInstance;
    }

    public static Obfuscator createtAPIKeyObfuscator(String packageName) {
        return new Obfuscator(packageName);
    }

    /**
     * No API key is decoded in this build (see the class comment): an empty or null input is given
     * back as it is, anything else cannot be decoded and gives null.
     */
    public String unobfuscateApiKey(String encodedKey) {
        return (encodedKey == null || encodedKey.length() == 0) ? encodedKey : null;
    }

    /**
     * The UTF-8 bytes of the text mixed with the key stream, as Base64; null stays null.
     */
    public String obfuscate(String plain) {
        if (plain == null) {
            return null;
        }
        byte[] data = _mix(plain.getBytes(StandardCharsets.UTF_8));
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * The text that obfuscate turned into this one; null for null or for a text that is not one
     * of its results.
     */
    public String unobfuscate(String obfuscated) {
        if (obfuscated == null) {
            return null;
        }
        try {
            byte[] data = android.util.Base64.decode(obfuscated, android.util.Base64.NO_WRAP);
            return new String(_mix(data), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * XOR with the key, each byte also shifted by its position, so equal bytes do not give equal
     * output bytes. Applying it twice gives the input back.
     */
    private byte[] _mix(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length] ^ (i * 31));
        }
        return out;
    }
}
