/*
 * Shows one character read-only. CharacterViewModelView loads it by id and exposes the character
 * and an error as flows. The body renders the portrait, tags, text sections and a start-chat
 * button. The top bar's title and actions come from helper builders that receive the character
 * state and the export and delete state holders. Those helpers set the holders, and this
 * composable reacts by showing the delete-confirm or export-result dialog. Until the character is
 * non-null, only a possible error banner is shown.
 */
package com.selvoria.app.ui.screens.characters

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.selvoria.app.R
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.resolveAvatarUrl

/**
 * The icons are kept as composable lambdas, so stringResource and the theme colours resolve in the
 * calling composition.
 */
private val backIcon: @Composable () -> Unit = { Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.common_back),
                tint = MaterialTheme.colorScheme.onSurface
            ) }

private val editIcon: @Composable () -> Unit = { Icon(
                        Icons.Filled.Edit,
                        contentDescription = stringResource(R.string.common_edit),
                        tint = MaterialTheme.colorScheme.primary
                    ) }

private val deleteIcon: @Composable () -> Unit = { Icon(
                        Icons.Filled.Delete,
                        contentDescription = stringResource(R.string.common_delete),
                        tint = MaterialTheme.colorScheme.error
                    ) }

/**
 * 角色查看页（character_view/{id}）：立绘、标签、设定与开场白；顶栏导出、编辑、删除；
 * 底部以该角色新建会话，成功后 [onChat] 拿到会话 id。
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun CharacterViewScreen(
    characterId: String,
    onBack: () -> Unit,
    onEdit: (String) -> Unit,
    onChat: (String) -> Unit,
) {
    // The model is scoped to the ViewModelStoreOwner, so the loaded character survives
    // recomposition.
    val vm: CharacterViewModelView = viewModel()
    // The effect is keyed on characterId, so the load repeats only when the id changes.
    LaunchedEffect(characterId) { vm.load(characterId) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // character is kept as a State rather than a delegated value, so the title and action builders
    // can read its current value themselves.
    val character = vm.character.collectAsState()
    val error by vm.error.collectAsState()
    // The flags are held as MutableState objects so they can be handed to CharacterViewActions,
    // which sets them. exporting and exportResult are passed that way. A non-null exportResult
    // shows the success dialog with that path.
    val exporting = remember { mutableStateOf(false) }
    val exportResult = remember { mutableStateOf<String?>(null) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val creatingSession = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { CharacterViewTitle(character)() },
                navigationIcon = { IconButton(onClick = onBack) { backIcon() } },
                actions = { CharacterViewActions(scope, vm, context, character, onEdit, exporting, exportResult, showDeleteDialog)(this) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Retry clears the error first, then reloads the same id.
            error?.let { ErrorBanner(it, onRetry = { vm.clearError(); vm.load(characterId) }) }
            // This returns from the Column only, so before the character arrives the portrait,
            // sections and chat button are all absent, while the dialogs below still render.
            val c = character.value ?: return@Column
            // The portrait is preferred and the avatar is the fallback. For example, a null
            // portrait with an avatar set shows the avatar. If resolveAvatarUrl gives null, no
            // image is drawn.
            resolveAvatarUrl(c.portrait ?: c.avatar)?.let {
                AsyncImage(
                    model = it,
                    contentDescription = stringResource(R.string.character_portrait),
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxWidth().height(320.dp).clip(RoundedCornerShape(16.dp)),
                )
            }
            // Both a null and an empty tag list skip the FlowRow entirely.
            c.tags?.takeIf { it.isNotEmpty() }?.let { tags ->
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    tags.forEach { tag ->
                        Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                            Box(Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) { HeaderTagText(tag)() }
                        }
                    }
                }
            }
            // Each section hides itself when its body is blank, so this call order is the
            // on-screen order of whatever is present.
            ViewSection(stringResource(R.string.character_description_label), c.description)
            ViewSection(stringResource(R.string.character_basic_info_label), c.basicInfo)
            ViewSection(stringResource(R.string.character_personality), c.personality)
            ViewSection(stringResource(R.string.character_scenario), c.scenario)
            ViewSection(stringResource(R.string.character_first_message_label), c.firstMessage)
            ViewSection(stringResource(R.string.character_dialog_examples_label), c.exampleDialogues)
            // The flag is raised before the request and disables the button, which blocks
            // duplicate sessions. Both callbacks lower it again, so a failure re-enables the
            // button.
            Button(
                onClick = {
                    creatingSession.value = true
                    vm.createSession(
                        onCreated = { creatingSession.value = false; onChat(it) },
                        onFailed = { creatingSession.value = false },
                    )
                },
                enabled = !creatingSession.value,
                modifier = Modifier.fillMaxWidth(),
            ) { CreateSessionButtonContent(creatingSession)(this) }
        }
    }

    if (showDeleteDialog.value) {
        // orEmpty keeps the message formattable even if the character state is null while the
        // dialog is open.
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text(stringResource(R.string.character_delete_title)) },
            text = { Text(stringResource(R.string.character_delete_confirm, character.value?.name.orEmpty())) },
            confirmButton = {
                TextButton(onClick = { showDeleteDialog.value = false; vm.delete(onBack) }) {
                    Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // The dialog appears while an export path is set. Confirming or dismissing it resets the path
    // to null.
    exportResult.value?.let { path ->
        AlertDialog(
            onDismissRequest = { exportResult.value = null },
            title = { Text(stringResource(R.string.character_export_success)) },
            text = { Text(stringResource(R.string.character_export_success_msg, path)) },
            confirmButton = { TextButton(onClick = { exportResult.value = null }) { Text(stringResource(R.string.character_got_it)) } },
        )
    }
}

/** 查看页的一段：标题与正文；空白时不显示。 */
@Composable
private fun ViewSection(title: String, body: String?) {
    // A null, empty or whitespace-only body renders nothing. For example, "  " hides the whole
    // card, title included. Past this check, body is smart-cast to non-null.
    if (body.isNullOrBlank()) return
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
        Text(body, style = MaterialTheme.typography.bodyMedium)
    }
}
