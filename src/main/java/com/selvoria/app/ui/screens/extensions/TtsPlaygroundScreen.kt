/*
 * Lets the user synthesize sample speech with chosen settings. The text, voice, speed, pitch and
 * volume live in remembered state owned by this screen. They are passed down to the settings
 * content, which edits them and triggers the preview. TtsPlaygroundViewModel provides the voice
 * list, the latest audio result, loading and error. The result card appears only once audio
 * exists. The voice dropdown and the ranged slider are shared building blocks for the settings
 * content.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.data.model.TtsVoice
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay

/** TTS 试听页：文本、音色、语速 / 音调 / 音量（[VoiceSettingsContent]），结果在 [AudioResultContent] 里播放。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TtsPlaygroundScreen(onNavigateBack: () -> Unit) {
    val vm: TtsPlaygroundViewModel = viewModel()
    val context = LocalContext.current
    val voices = vm.voices.collectAsState()
    val result = vm.result.collectAsState()
    val loading = vm.loading.collectAsState()
    val error = vm.error.collectAsState()
    // Read during composition because stringResource is composable, but remember keeps only the
    // first value as the initial text.
    val defaultText = stringResource(R.string.tts_default_test_text)
    val text = remember { mutableStateOf(defaultText) }
    // An empty id means no explicit choice; the dropdown then displays the first voice.
    val selectedVoice = remember { mutableStateOf("") }
    // Speed, pitch and volume start at 1.0, inside the 0.5–2.0 range that SliderField allows.
    val speed = remember { mutableStateOf(1f) }
    val pitch = remember { mutableStateOf(1f) }
    val volume = remember { mutableStateOf(1f) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.tts_title)) },
                navigationIcon = { TopBarNavigationIcon(onNavigateBack)() },
                actions = { with(TopBarRefreshAction(vm)) { invoke() } },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Dismissing the banner clears the view model's error, which removes the banner on the
            // next recomposition.
            error.value?.let { ErrorBanner(it, onDismiss = vm::clearError); Spacer(Modifier.height(12.dp)) }
            GlassCard(Modifier.fillMaxWidth()) {
                with(VoiceSettingsContent(voices, vm, context, text, selectedVoice, speed, pitch, volume)) { invoke() }
            }
            // The view model sets result to null at the start of each preview, so this card
            // disappears until the new audio arrives.
            result.value?.let { audio ->
                Spacer(Modifier.height(16.dp))
                GlassCard(Modifier.fillMaxWidth()) { with(AudioResultContent(audio)) { invoke() } }
            }
        }
        // Placed after the scrolling column in the same content lambda, so it is drawn on top of
        // the form while loading is true.
        LoadingOverlay(isVisible = loading.value)
    }
}

/** 音色下拉框；未选时显示第一个音色（试听也用它）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TtsVoiceDropdown(voices: List<TtsVoice>, selectedVoice: String, onVoiceSelected: (String) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
        // With nothing selected the field shows the first voice id; with an empty list it shows
        // the no-voices text. The field is read-only, so onValueChange never fires from typing.
        OutlinedTextField(
            value = selectedVoice.ifBlank { voices.firstOrNull()?.id ?: stringResource(R.string.tts_no_voices) },
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(R.string.tts_voice)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded.value) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        // Picking an item reports its id and collapses the menu in the same click.
        ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            voices.forEach { voice ->
                DropdownMenuItem(text = { Text(voice.id) }, onClick = { onVoiceSelected(voice.id); expanded.value = false })
            }
        }
    }
}

/** 0.5–2.0 的滑块，标签后显示当前值。 */
@Composable
internal fun SliderField(label: String, value: Float, onValueChange: (Float) -> Unit) {
    Column {
        // The "%.1f" format uses the default locale, so some locales show a comma as the decimal
        // separator.
        Text("$label：${"%.1f".format(value)}", style = MaterialTheme.typography.bodyMedium)
        // Fourteen steps split the 1.5-wide range into 15 intervals, so the slider snaps to 16
        // values 0.1 apart: 0.5, 0.6, …, 2.0.
        Slider(value = value, onValueChange = onValueChange, valueRange = 0.5f..2f, steps = 14)
    }
}
