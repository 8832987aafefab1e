package unnamed

import android.content.Context
import com.garrilix.common.app.AppConfig

typealias SpUtil = SPUtils

/** The app's key-value store: one SharedPreferences file. */
object SPUtils {
    private val sp get() = AppConfig.application.getSharedPreferences("app_sp", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(key: String, def: Boolean = false) = sp.getBoolean(key, def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getLong(key: String, def: Long = 0L) = sp.getLong(key, def)

    @JvmStatic
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    @JvmStatic
    fun getInt(key: String, def: Int = 0) = sp.getInt(key, def)

    @JvmStatic
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    @JvmStatic
    fun getString(key: String, def: String? = "") = sp.getString(key, def)

    @JvmStatic
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()
}
