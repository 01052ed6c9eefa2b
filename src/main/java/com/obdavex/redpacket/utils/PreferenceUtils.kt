/*
 * Stores and reads app settings in one private SharedPreferences file. put picks the editor method
 * from the value's runtime type, and get picks the getter from the type of the default. Writes go
 * through EditorApplier, which uses asynchronous apply when it is available and falls back to
 * synchronous commit.
 */
package com.obdavex.redpacket.utils

import android.content.Context
import android.content.SharedPreferences
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class PreferenceUtils {

    companion object PrefsAccessor {
        private var fileName: String = "preference_file"

        fun put(context: Context, key: String, `object`: Any) {
            val prefs: SharedPreferences = context.getSharedPreferences(PreferenceUtils.fileName, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            when (`object`) {
                is String -> editor.putString(key, `object`)
                is Int -> editor.putInt(key, `object`)
                is Boolean -> editor.putBoolean(key, `object`)
                is Float -> editor.putFloat(key, `object`)
                is Long -> editor.putLong(key, `object`)
                else -> editor.putString(key, `object`.toString())
            }
            EditorApplier.applyOrCommit(editor)
        }

        /**
         * The default fixes the type that is read: asking with an Int default for a key stored as
         * a String makes SharedPreferences throw ClassCastException. A default of any other type
         * returns null without reading.
         */
        operator fun get(context: Context, key: String, defaultObject: Any): Any? {
            val prefs = context.getSharedPreferences(PreferenceUtils.fileName, Context.MODE_PRIVATE)
            val result: Any?
            when (defaultObject) {
                is String -> result = prefs.getString(key, defaultObject)
                is Int -> result = prefs.getInt(key, defaultObject)
                is Boolean -> result = prefs.getBoolean(key, defaultObject)
                is Float -> result = prefs.getFloat(key, defaultObject)
                is Long -> result = prefs.getLong(key, defaultObject)
                else -> result = null
            }
            return result
        }

        private object EditorApplier {
            /**
             * The apply lookup by reflection runs once, when EditorApplier is first used, and the
             * result is reused for every write.
             */
            private val applyMethod = findApplyMethod()

            fun applyOrCommit(editor: SharedPreferences.Editor) {
                try {
                    if (null != applyMethod) {
                        applyMethod.invoke(editor)
                        return
                    }
                } catch (e: IllegalArgumentException) {
                    // Fall through
                } catch (e: IllegalAccessException) {
                    // Fall through
                } catch (e: InvocationTargetException) {
                    // Fall through
                }

                // Falls through to here if any of the method invocations threw an exception.
                editor.commit()
            }

            private fun findApplyMethod(): Method? {
                try {
                    return SharedPreferences.Editor::class.java.getMethod("apply")
                } catch (e: NoSuchMethodException) {
                    // fail
                }

                return null
            }

        }
    }
}
