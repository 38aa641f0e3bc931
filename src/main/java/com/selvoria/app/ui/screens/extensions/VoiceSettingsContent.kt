/*
 * Builds the text-to-speech preview form: a text field, a voice dropdown, three sliders and a
 * Preview button. The caller owns every MutableState passed in, so each control writes its edits
 * straight into that shared state. Tapping Preview runs previewClick, which reads the current
 * values and picks a voice. It shows a toast when the text or the voice is missing, and otherwise
 * hands everything to the view model's preview. invoke extends ColumnScope, so the form must be
 * placed in a Column.
 */
package com.selvoria.app.ui.screens.extensions

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.TtsVoice
import com.selvoria.app.ui.components.SectionHeader

/**
 * voices is only read here; the other states are both shown and changed by this form.
 */
internal class VoiceSettingsContent(
    private val voices: State<List<TtsVoice>>,
    private val vm: TtsPlaygroundViewModel,
    private val context: Context,
    private val text: MutableState<String>,
    private val selectedVoice: MutableState<String>,
    private val speed: MutableState<Float>,
    private val pitch: MutableState<Float>,
    private val volume: MutableState<Float>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SectionHeader(
            title = stringResource(R.string.tts_voice_preview),
            subtitle = stringResource(R.string.tts_voice_preview_subtitle),
        )

        Spacer(Modifier.height(12.dp))

        // The field grows from three to six lines as text is added, then scrolls inside itself.
        OutlinedTextField(
            value = text.value,
            onValueChange = remember { { it: String -> text.value = it } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.tts_input_text)) },
            maxLines = 6,
            minLines = 3,
            shape = RoundedCornerShape(12.dp),
        )

        Spacer(Modifier.height(8.dp))

        // An empty selectedVoice is allowed here, because previewClick resolves it to the first
        // voice at click time.
        TtsVoiceDropdown(
            voices = voices.value,
            selectedVoice = selectedVoice.value,
            onVoiceSelected = remember { { it: String -> selectedVoice.value = it } },
        )

        Spacer(Modifier.height(8.dp))

        // All three sliders follow one pattern: the shown value and the write-back lambda use the
        // same state, so a drag recomposes with the new value.
        SliderField(
            label = stringResource(R.string.tts_speed),
            value = speed.value,
            onValueChange = remember { { value: Float -> speed.value = value } },
        )

        Spacer(Modifier.height(8.dp))

        SliderField(
            label = stringResource(R.string.tts_pitch),
            value = pitch.value,
            onValueChange = remember { { value: Float -> pitch.value = value } },
        )

        Spacer(Modifier.height(8.dp))

        SliderField(
            label = stringResource(R.string.tts_volume),
            value = volume.value,
            onValueChange = remember { { value: Float -> volume.value = value } },
        )

        Spacer(Modifier.height(12.dp))

        // The lambda reads each state's value only when clicked, so the latest text and slider
        // positions are sent even though those states are not remember keys.
        Button(
            onClick = remember(voices, vm, context) {
                {
                    previewClick(
                        vm = vm,
                        context = context,
                        selectedVoice = selectedVoice,
                        voices = voices,
                        text = text,
                        speed = speed,
                        pitch = pitch,
                        volume = volume,
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
        ) {
            // There is no content description, since the Text beside the icon already labels the
            // button.
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.tts_preview))
        }
    }

    /**
     * The parameters mirror the class fields. The checks run in order, text first, so blank text
     * with no voice available gives only the text prompt. For example, an empty selection with
     * voices [a, b] gives voiceId a. An empty selection with no voices gives an empty id and the
     * select-voice toast.
     */
    private fun previewClick(
        vm: TtsPlaygroundViewModel,
        context: Context,
        selectedVoice: MutableState<String>,
        voices: State<List<TtsVoice>>,
        text: MutableState<String>,
        speed: MutableState<Float>,
        pitch: MutableState<Float>,
        volume: MutableState<Float>,
    ) {
        // Without an explicit selection, fall back to the first available voice.
        val voiceId = selectedVoice.value.ifBlank { voices.value.firstOrNull()?.id.orEmpty() }
        when {
            // Whitespace-only text counts as blank, so it shows the prompt instead of being sent.
            text.value.isBlank() -> {
                vm.showToast(context.getString(R.string.tts_prompt_input_text))
            }
            voiceId.isBlank() -> {
                vm.showToast(context.getString(R.string.tts_prompt_select_voice))
            }
            else -> {
                // The text is passed as typed, without trimming; speed, pitch and volume are the
                // raw slider values.
                vm.preview(
                    text = text.value,
                    voiceId = voiceId,
                    speed = speed.value,
                    pitch = pitch.value,
                    volume = volume.value,
                )
            }
        }
    }
}
