package com.caldalio.umabase.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObfuscatedPreferencesTest {
    @Test
    public void storedValuesReadBackAndAreNotKeptInPlainText() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences raw = ctx.getSharedPreferences("protected", Context.MODE_PRIVATE);
        ObfuscatedPreferences prefs = new ObfuscatedPreferences(raw, Obfuscator.getDefaultInstance(ctx));

        prefs.edit().putString("user", "{\"email\":\"ana@example.org\"}").putString("token", "tök-123").commit();

        assertEquals("{\"email\":\"ana@example.org\"}", prefs.getString("user", null));
        assertEquals("tök-123", prefs.getString("token", null));
        assertTrue(prefs.contains("token"));
        // The wrapper reports "token" as present while the raw file has no entry under that name,
        // so keys are transformed on the way in, not only values.
        assertFalse(raw.contains("token"));
        assertFalse(raw.getAll().values().toString().contains("ana@example.org"));

        // Clearing goes through the wrapper's editor, and afterwards a stored key reads back as
        // the null default.
        prefs.edit().clear().commit();
        assertNull(prefs.getString("user", null));
    }
}
