package com.alrebex.hiopennet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrebex.hiopennet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session and language path: written by UiUtils, read back by PreferenceStore (SessionBaseActivity). */
@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {

    @Test
    public void savedValueIsStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityUtils.setup(context);
        String session = context.getString(R.string.key_session);
        UiUtils.saveEncryptedPreference(context, session, "S-1234");

        // Mode 0 is MODE_PRIVATE; this reads the stored text without decrypting it.
        SharedPreferences raw = context.getSharedPreferences(context.getString(R.string.key_sharedpreference), 0);
        // Equal would mean the value was saved as plain text.
        assertNotEquals("S-1234", raw.getString(session, ""));
        // The Kotlin store and UiUtils must both turn the stored form back into the same plain
        // value.
        assertEquals("S-1234", PreferenceStore.Companion.getDecryptedString(session, "", context));
        assertEquals("S-1234", UiUtils.loadEncryptedPreference(context, session));

        // a value that does not decrypt comes back as it is stored; a missing one as the default
        raw.edit().putString("plain", "not encrypted").commit();
        assertEquals("not encrypted", PreferenceStore.Companion.getDecryptedString("plain", "", context));
        assertEquals("en", PreferenceStore.Companion.getDecryptedString("missing", "en", context));
    }
}
