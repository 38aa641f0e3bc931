/*
 * Renders the character editing form as one scrollable column of text fields, upload fields and
 * sliders, with a loading overlay on top. Every control shows a value passed in as a parameter,
 * and every edit is written straight to the matching state holder on the model. The two upload
 * buttons open a system picker filtered to images, and the result is handled wherever those
 * launchers were created. Portrait taps go up through a callback so the caller can show the
 * portrait full screen.
 */
package com.selvoria.app.ui.screens.characters

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ui.components.LoadingOverlay

/**
 * Displayed values come from the parameters, not from the model, while edits go to the model's
 * `.value` holders, so an edit shows on screen only once the caller passes the updated value back
 * in.
 */
@Composable
internal fun CharacterDetailScreenContent(
    padding: PaddingValues,
    model: CharacterViewModel,
    avatarLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    portraitLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    name: String,
    description: String,
    avatar: String,
    portrait: String,
    onFullscreenPortraitChange: (String?) -> Unit,
    basicInfo: String,
    personality: String,
    firstMessage: String,
    alternateGreetings: String,
    scenario: String,
    dialogExamples: String,
    responseFormat: String,
    rulesText: String,
    systemPrompt: String,
    tagsText: String,
    affection: Int,
    trust: Int,
    familiarity: Int,
    dependency: Int,
    security: Int,
    jealousy: Int,
    mood: String,
    isLoading: Boolean
) {
    // Padding is applied before `background`, so the background fills only the area inside the
    // scaffold insets. The Box lets `LoadingOverlay` draw over the form.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        // `verticalScroll` comes before `padding(16.dp)`, so the 16dp inset belongs to the
        // scrolled content and moves with it rather than staying fixed at the viewport edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Name, tags and mood use `singleLine = true`. The other text fields allow multiple
            // lines.
            LabeledField(stringResource(R.string.character_name_label), name, { model.name.value = it }, singleLine = true)
            LabeledField(stringResource(R.string.character_description_field), description, { model.description.value = it }, singleLine = false)
            LabeledFieldWithUpload(
                label = stringResource(R.string.character_avatar_icon_label),
                value = avatar,
                onValueChange = { model.avatar.value = it },
                onUploadClick = { avatarLauncher.launch(arrayOf("image/*")) }
            )
            // Only the portrait field gets `onAiClick`, which calls `generatePortraitAI()` on the
            // model. The avatar field has no such action.
            LabeledFieldWithUpload(
                label = stringResource(R.string.character_portrait_path_label),
                value = portrait,
                onValueChange = { model.portrait.value = it },
                onUploadClick = { portraitLauncher.launch(arrayOf("image/*")) },
                onAiClick = { model.generatePortraitAI() }
            )
            // Whatever `PortraitPreview` reports, including null, is forwarded unchanged to
            // `onFullscreenPortraitChange`.
            PortraitPreview(portrait) { onFullscreenPortraitChange(it) }
            LabeledField(stringResource(R.string.character_basic_info_label), basicInfo, { model.basicInfo.value = it }, singleLine = false)
            LabeledField(stringResource(R.string.character_personality), personality, { model.personality.value = it }, singleLine = false)
            LabeledField(stringResource(R.string.character_first_message_label), firstMessage, { model.firstMessage.value = it }, singleLine = false)
            LabeledField(stringResource(R.string.character_alternate_greetings_label), alternateGreetings, { model.alternateGreetings.value = it }, singleLine = false)
            LabeledField(stringResource(R.string.character_scenario), scenario, { model.scenario.value = it }, singleLine = false)
            LabeledField(stringResource(R.string.character_dialog_examples_label), dialogExamples, { model.dialogExamples.value = it }, singleLine = false)
            LabeledField(stringResource(R.string.character_response_format_label), responseFormat, { model.responseFormat.value = it }, singleLine = false)
            LabeledField(stringResource(R.string.character_rules_label), rulesText, { model.rulesText.value = it }, singleLine = false)
            // Always shown: hidden while blank, a cleared prompt could never be typed in again.
            LabeledField(stringResource(R.string.character_system_prompt_label), systemPrompt, { model.systemPrompt.value = it }, singleLine = false)
            LabeledField(stringResource(R.string.character_tags_label), tagsText, { model.tagsText.value = it }, singleLine = true)

            // With 12dp column spacing on both sides, this spacer makes the gap above the heading
            // 12 + 8 + 12 = 32dp, which sets the slider section apart from the text fields.
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.character_initial_state), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
            // Each slider writes its Int straight to its own model field. Any limit on the range
            // comes from `DimSlider`, not from this code.
            DimSlider(stringResource(R.string.character_dim_affection), affection) { model.affection.value = it }
            DimSlider(stringResource(R.string.character_dim_trust), trust) { model.trust.value = it }
            DimSlider(stringResource(R.string.character_dim_familiarity), familiarity) { model.familiarity.value = it }
            DimSlider(stringResource(R.string.character_dim_dependency), dependency) { model.dependency.value = it }
            DimSlider(stringResource(R.string.character_dim_security), security) { model.security.value = it }
            DimSlider(stringResource(R.string.character_dim_jealousy), jealousy) { model.jealousy.value = it }
            LabeledField(stringResource(R.string.character_initial_mood_label), mood, { model.mood.value = it }, singleLine = true)

            // The gap below the mood field adds up to 12dp of spacing, this 24dp spacer and the
            // column's 16dp padding, or 52dp in total, so the last field can scroll clear of the
            // bottom edge.
            Spacer(Modifier.height(24.dp))
        }

        // The overlay is declared after the Column inside the Box, so it draws on top of the whole
        // form while `isLoading` is true.
        LoadingOverlay(isLoading)
    }
}
