/*
 * Reads string values stored AES-encrypted in the app's private SharedPreferences through static
 * companion calls. init must run first; until then preferences is null and getDecryptedString
 * returns an empty string. The preference file name and the decryption key both come from string
 * resources.
 */
package com.alrebex.hiopennet.util

import android.content.Context
import android.content.SharedPreferences

import com.alrebex.hiopennet.R
import com.scottyab.aescrypt.AESCrypt

import java.security.GeneralSecurityException

/**
 * Preference store.
 */
class PreferenceStore {

    private val placeholder: String = ""


    companion object {

        private var preferences: SharedPreferences? = null
        private val instance = PreferenceStore()

        /**
         * Gets decrypted string.
         *
         * @param key          key
         * @param defaultValue default value
         * @param context      context
         * @return the decrypted string
         */
        fun getDecryptedString(key: String, defaultValue: String, context: Context): String {
            // A missing key yields defaultValue, which is also passed through decryption when it
            // is non-empty.
            var result: String = preferences?.getString(key, defaultValue)?:""


            if (result != "") {
                try {
                    // If decryption fails, the stack trace is printed and the still-encrypted text
                    // is returned.
                    result = AESCrypt.decrypt(context.getString(R.string.solution), result)
                } catch (e: GeneralSecurityException) {
                    e.printStackTrace()
                }

            }
            return result
        }

        /**
         * Initialize the store.
         *
         * @param context context
         */
        fun init(context: Context) {
            // Only the first call opens the preferences; contexts passed to later calls are
            // ignored.
            if (preferences == null) {
                preferences = context.getSharedPreferences(
                    context.resources.getString(R.string.key_sharedpreference),
                    Context.MODE_PRIVATE
                )
            }
        }
    }

}
