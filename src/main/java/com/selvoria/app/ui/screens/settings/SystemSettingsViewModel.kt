/*
 * Turns the preference settings into pretty-printed JSON with sorted keys, and turns edited JSON
 * back into a map for the preferences to import. The init block calls load, so the field starts
 * filled, and every successful save calls load again.
 */
package com.selvoria.app.ui.screens.settings

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** 系统设置：以 JSON 查看和编辑偏好里的设置项（样式、功能开关、输入布局、语言）。 */
class SystemSettingsViewModel : BaseViewModel() {
    /**
     * With serializeNulls, keys whose value is null still appear in the text and can be edited.
     * Pretty printing puts one entry per line.
     */
    private val gson = GsonBuilder().setPrettyPrinting().serializeNulls().create()

    private val _json = MutableStateFlow("")
    val json: StateFlow<String> = _json

    init {
        load()
    }

    fun load() {
        // Sorting gives a stable key order, so the same settings always produce the same text.
        _json.value = gson.toJson(ServiceContainer.prefs.exportSettings().toSortedMap())
    }

    fun save(text: String) {
        val values: Map<String, Any?> = try {
            // Any top-level value that is not an object (an array, a number, bad syntax) throws
            // here and is caught below. Gson's default mapping for untyped values turns JSON
            // numbers into Double, so 5 reaches importSettings as 5.0.
            gson.fromJson(JsonParser.parseString(text).asJsonObject, object : TypeToken<Map<String, Any?>>() {}.type)
        } catch (e: Exception) {
            // On failure nothing is imported and the preferences stay as they were.
            _error.value = string(R.string.settings_json_format_error, e.message ?: "")
            return
        }
        ServiceContainer.prefs.importSettings(values)
        // Reloads so the field shows what the preferences now hold, not the text the user typed.
        load()
        showToast(string(R.string.settings_settings_saved))
    }
}
