/*
 * Renders the character edit screen for one id, where the id "new" starts a new character and any
 * other id edits an existing one. CharacterViewModel holds every field as observable state. This
 * composable reads those fields, passes them as plain values to CharacterDetailScreenContent, and
 * recomposes when any of them changes. Saving and deleting go through the model and receive onBack
 * as their completion callback, so the screen returns only when the model calls back. Two document
 * pickers upload images into the model's avatar or portrait state. The fullscreen-portrait and
 * delete-dialog flags live only in this composable.
 */
package com.selvoria.app.ui.screens.characters

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.selvoria.app.R
import com.selvoria.app.ui.components.ErrorBanner

/**
 * The icons are stored as composable lambdas, so stringResource and the theme colours resolve
 * inside the caller's composition each time the lambda is invoked.
 */
private val backIcon: @Composable () -> Unit = { Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
            tint = MaterialTheme.colorScheme.onSurface
        ) }

private val saveIcon: @Composable () -> Unit = { Icon(
            Icons.Filled.Save,
            contentDescription = stringResource(R.string.common_save),
            tint = MaterialTheme.colorScheme.primary
        ) }

private val deleteIcon: @Composable () -> Unit = { Icon(
                        Icons.Filled.Delete,
                        contentDescription = stringResource(R.string.common_delete),
                        tint = MaterialTheme.colorScheme.error
                    ) }

private val uploadIcon: @Composable () -> Unit = { Icon(
            Icons.Filled.Upload,
            contentDescription = stringResource(R.string.character_upload_image),
            tint = MaterialTheme.colorScheme.primary
        ) }

/**
 * The tertiary tint sets the AI-generate action apart from the primary-tinted upload button next
 * to it.
 */
private val aiPortraitIcon: @Composable () -> Unit = { Icon(
            Icons.Filled.AutoAwesome,
            contentDescription = stringResource(R.string.character_ai_generate_portrait),
            tint = MaterialTheme.colorScheme.tertiary
        ) }

/** 带上传按钮（及可选的 AI 生成按钮）的图片地址字段。 */
@Composable
internal fun LabeledFieldWithUpload(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    onUploadClick: () -> Unit,
    onAiClick: (() -> Unit)? = null,
) {
    // The field is single-line because it holds an image address, and the user types it or fills
    // it by upload.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        trailingIcon = {
            Row {
                // The upload button is always present, whatever the caller passes.
                IconButton(onClick = onUploadClick) { uploadIcon() }
                // onAiClick defaults to null, and then no AI button is emitted, so callers opt in
                // per field.
                onAiClick?.let { IconButton(onClick = it) { aiPortraitIcon() } }
            }
        },
    )
}

/**
 * 角色编辑页（character/{id}）："new" 新建，其余编辑已有角色。顶栏保存（然后返回）与删除（确认后返回），
 * 头像与立绘可从相册上传，立绘可全屏查看。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CharacterDetailScreen(characterId: String, onBack: () -> Unit) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same
    // model survives recomposition and keeps the loaded fields.
    val model: CharacterViewModel = viewModel()
    // The effect is keyed on characterId, so load runs once per id and again only if the id
    // changes, not on every recomposition.
    LaunchedEffect(characterId) { model.load(characterId) }
    val context = LocalContext.current
    val isLoading by model.loading.collectAsState()
    val error by model.error.collectAsState()
    // Only the exact string "new" counts as new. It picks the title and hides the delete action,
    // because there is nothing stored to delete yet.
    val isNew = characterId == "new"
    // A non-null URL shows the fullscreen dialog below. Setting it back to null closes the dialog.
    var fullscreenPortrait by remember { mutableStateOf<String?>(null) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    // OpenDocument yields null when the picker is cancelled, so an upload starts only for a chosen
    // document. The target state and the failure string are arguments, which lets one uploadImage
    // method serve both pickers.
    val avatarLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { model.uploadImage(context, it, model.avatar, R.string.character_avatar_upload_failed) }
    }
    // This picker is the same as the avatar one, but it writes into model.portrait and reports the
    // portrait-specific failure message.
    val portraitLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { model.uploadImage(context, it, model.portrait, R.string.character_portrait_upload_failed) }
    }

    // Save passes onBack as its callback, so navigation happens only when the model invokes it
    // after saving.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (isNew) R.string.characters_new else R.string.character_edit_title)) },
                navigationIcon = { IconButton(onClick = onBack) { backIcon() } },
                actions = {
                    IconButton(onClick = { model.save { onBack() } }) { saveIcon() }
                    if (!isNew) IconButton(onClick = { showDeleteDialog = true }) { deleteIcon() }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The banner appears only while error is non-null, and dismissing it clears the error
            // through the model.
            error?.let { Box(Modifier.padding(horizontal = 16.dp)) { ErrorBanner(it, onDismiss = model::clearError) } }
            // PaddingValues(0.dp) is used because the enclosing Column already applied the
            // scaffold padding. Applying it twice would double the top and bottom insets.
            CharacterDetailScreenContent(
                padding = PaddingValues(0.dp),
                model = model,
                avatarLauncher = avatarLauncher,
                portraitLauncher = portraitLauncher,
                name = model.name.value,
                description = model.description.value,
                avatar = model.avatar.value,
                portrait = model.portrait.value,
                onFullscreenPortraitChange = { fullscreenPortrait = it },
                basicInfo = model.basicInfo.value,
                personality = model.personality.value,
                firstMessage = model.firstMessage.value,
                alternateGreetings = model.alternateGreetings.value,
                scenario = model.scenario.value,
                dialogExamples = model.dialogExamples.value,
                responseFormat = model.responseFormat.value,
                rulesText = model.rulesText.value,
                systemPrompt = model.systemPrompt.value,
                tagsText = model.tagsText.value,
                affection = model.affection.intValue,
                trust = model.trust.intValue,
                familiarity = model.familiarity.intValue,
                dependency = model.dependency.intValue,
                security = model.security.intValue,
                jealousy = model.jealousy.intValue,
                mood = model.mood.value,
                isLoading = isLoading,
            )
        }
    }

    // usePlatformDefaultWidth = false lets the dialog span the whole screen width. Tapping the
    // image or dismissing the dialog resets the URL to null, which closes it.
    fullscreenPortrait?.let { url ->
        Dialog(onDismissRequest = { fullscreenPortrait = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            AsyncImage(
                model = url,
                contentDescription = stringResource(R.string.character_portrait_large),
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().clickable { fullscreenPortrait = null },
            )
        }
    }
    if (showDeleteDialog) {
        // The dialog text names the character from the current model state.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text(stringResource(R.string.character_delete_title)) },
            text = { Text(stringResource(R.string.character_delete_confirm, model.name.value)) },
            confirmButton = {
                TextButton(onClick = { showDeleteDialog = false; model.delete(onBack) }) {
                    // The confirm button closes the dialog before delete starts, and delete calls
                    // onBack when it completes.
                    Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}
