/*
 * Builds the switch list from FEATURES and the stored flags, and writes flag changes back through
 * PrefsManager.
 */
package com.selvoria.app.ui.screens.settings

import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** 功能开关：每项存为偏好 feature_<name>，由用到该功能的代码经 PrefsManager.isFeatureEnabled 读取。 */
class FeatureSwitchesViewModel : BaseViewModel() {
    private val _switches = MutableStateFlow<List<SwitchItem>>(emptyList())
    val switches: StateFlow<List<SwitchItem>> = _switches

    init {
        load()
    }

    fun load() {
        val prefs = ServiceContainer.prefs
        // The list order follows FEATURES. Descriptions are resolved to text here, so a language
        // change shows up after the next load.
        _switches.value = FEATURES.map { (name, desc) -> SwitchItem(name, string(desc), prefs.isFeatureEnabled(name)) }
    }

    fun toggle(name: String, enabled: Boolean) {
        ServiceContainer.prefs.setFeatureEnabled(name, enabled)
        // Reloading after the write makes the list reflect what was actually stored.
        load()
    }

    companion object {
        /**
         * Adding a feature needs a key here plus its description string. The key is the name that
         * PrefsManager stores and reads.
         */
        val FEATURES = listOf(
            "active_chat" to R.string.feature_desc_active_chat,
            "auto_reply" to R.string.feature_desc_auto_reply,
            "image_generation" to R.string.feature_desc_image_generation,
            "live2d" to R.string.feature_desc_live2d,
            "skills_prompt_injection" to R.string.feature_desc_skills_prompt_injection,
            "sticker" to R.string.feature_desc_sticker,
            "tts" to R.string.feature_desc_tts,
        )
    }
}
