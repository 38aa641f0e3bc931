/*
 * Lists skills and layers three dialogs over the list: the create/edit form, the package installer
 * and a delete confirmation. Each dialog is driven by its own remembered state (showForm with
 * editingItem, showInstaller, deleteTarget), and these states are handed to the top bar actions
 * and to SkillsScreenContent. The form takes its Markdown from SkillsViewModel.editMarkdown, and
 * every way of closing the form calls cancelEdit so the next form starts from empty text. Saving
 * calls create or update depending on whether the edited skill has an id. The view model reloads
 * the list after any successful write.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillRequest
import com.selvoria.app.ui.components.GlassCard

/** 技能页：列表（[SkillsScreenContent]）、新建 / 编辑（含 SKILL.md 与 reference.md）、删除确认；[onViewSkill] 打开技能的文件。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SkillsScreen(onBack: () -> Unit, onViewSkill: (Skill) -> Unit) {
    val vm: SkillsViewModel = viewModel()
    val list by vm.list.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    // If showForm is true and this is null, the form creates a new skill; if it holds a skill,
    // that skill is edited.
    val editingItem = remember { mutableStateOf<Skill?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<Skill?>(null) }
    val showInstaller = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.skills_title)) },
                navigationIcon = { SkillsBackButton(onBack) },
                actions = { SkillsTopBarActions(showInstaller, editingItem, showForm)(this) },
            )
        },
        content = SkillsScreenContent(list, loading, error, vm, onViewSkill, editingItem, showForm, deleteTarget),
    )
    if (showForm.value) {
        // Collected only while the form is shown. When loadDetail stores new text, the form
        // recomposes with it.
        val markdown by vm.editMarkdown.collectAsState()
        // Dismissing resets state in the same order as a successful save: first the view model's
        // Markdown, then the local editing state.
        SkillFormDialog(editingItem.value, markdown, onDismiss = { vm.cancelEdit(); editingItem.value = null; showForm.value = false }) { req ->
            val close = { vm.cancelEdit(); editingItem.value = null; showForm.value = false }
            // A skill whose id is null is treated as new, the same as having no skill at all.
            val id = editingItem.value?.id
            if (id == null) vm.create(req, close) else vm.update(id, req, close)
        }
    }
    // The installer closes only from the install's success callback, so an install that does not
    // succeed leaves the dialog open.
    if (showInstaller.value) SkillInstallerDialog(onDismiss = { showInstaller.value = false }) { url, overwrite, enabled ->
        vm.install(url, overwrite, enabled) { showInstaller.value = false }
    }
    deleteTarget.value?.let { skill ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.skills_confirm_delete)) },
            text = { Text(stringResource(R.string.skills_delete_message, skill.name)) },
            confirmButton = { TextButton(onClick = { deleteTarget.value = null; skill.id?.let(vm::delete) }) { Text(stringResource(R.string.common_delete)) } },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}

/** 一个技能的卡片：名称、说明、别名、状态，以及文件 / 编辑 / 删除 / 启停。 */
@Composable
internal fun SkillCard(skill: Skill, onOpenStorage: () -> Unit, onOpen: () -> Unit, onDelete: () -> Unit, onToggle: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(skill.name, style = MaterialTheme.typography.titleMedium)
                skill.description?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                // Aliases are joined with the ideographic comma, so ["a", "b"] shows as "a、b". The
                // line is left out when there are no aliases.
                if (skill.aliases.isNotEmpty()) Text(stringResource(R.string.skills_aliases, skill.aliases.joinToString("、")), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(if (skill.enabled) R.string.skills_status_enabled else R.string.skills_status_disabled), style = MaterialTheme.typography.labelSmall)
            }
            // The new checked value is ignored; the switch only reports a tap, and onToggle
            // decides the resulting state.
            Switch(checked = skill.enabled, onCheckedChange = { onToggle() })
        }
        Row {
            TextButton(onClick = onOpenStorage) { Text(stringResource(R.string.skill_open_storage)) }
            TextButton(onClick = onOpen) { Text(stringResource(R.string.common_edit)) }
            TextButton(onClick = onDelete) { Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** 表单：名称（必填，也是目录名）、说明、别名（逗号分隔）、启用、SKILL.md、reference.md。 */
@Composable
private fun SkillFormDialog(editing: Skill?, markdown: Pair<String, String>, onDismiss: () -> Unit, onSave: (SkillRequest) -> Unit) {
    // Each field is keyed on editing, so opening a different skill, or switching to a new one,
    // resets the fields. Recompositions keep what the user typed.
    val name = remember(editing) { mutableStateOf(editing?.name.orEmpty()) }
    val description = remember(editing) { mutableStateOf(editing?.description.orEmpty()) }
    val aliases = remember(editing) { mutableStateOf(editing?.aliases.orEmpty().joinToString(", ")) }
    // A new skill starts enabled.
    val enabled = remember(editing) { mutableStateOf(editing?.enabled ?: true) }
    // Also keyed on markdown, so when loadDetail's text arrives after the dialog has opened, both
    // Markdown fields are replaced by the loaded text.
    val skillMd = remember(editing, markdown) { mutableStateOf(markdown.first) }
    val referenceMd = remember(editing, markdown) { mutableStateOf(markdown.second) }
    // Save is enabled only when the name is not blank. On save, the name is trimmed, a blank
    // description becomes null, and aliases are split on ASCII or full-width commas, trimmed, with
    // empty entries dropped, so "a, b，,c" becomes [a, b, c]. Parameters are copied from the edited
    // skill, and new skills have none. The Markdown is sent exactly as typed.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (editing == null) R.string.skills_new else R.string.skills_edit)) },
        text = {
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
                OutlinedTextField(name.value, { name.value = it }, label = { Text(stringResource(R.string.skills_name_label)) }, singleLine = true)
                OutlinedTextField(description.value, { description.value = it }, label = { Text(stringResource(R.string.skills_description_label)) })
                OutlinedTextField(aliases.value, { aliases.value = it }, label = { Text(stringResource(R.string.skills_aliases_label)) }, singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.skills_enabled_label), Modifier.weight(1f))
                    Switch(checked = enabled.value, onCheckedChange = { enabled.value = it })
                }
                OutlinedTextField(skillMd.value, { skillMd.value = it }, label = { Text(stringResource(R.string.skills_markdown_label)) }, minLines = 4)
                OutlinedTextField(referenceMd.value, { referenceMd.value = it }, label = { Text(stringResource(R.string.skills_reference_label)) }, minLines = 2)
            }
        },
        confirmButton = {
            TextButton(enabled = name.value.isNotBlank(), onClick = {
                onSave(
                    SkillRequest(
                        name = name.value.trim(), description = description.value.ifBlank { null },
                        aliases = aliases.value.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() },
                        enabled = enabled.value, parameters = editing?.parameters, skillMd = skillMd.value, referenceMd = referenceMd.value,
                    ),
                )
            }) { Text(stringResource(R.string.common_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/** 安装技能包：地址、覆盖同名技能、安装后启用。 */
@Composable
private fun SkillInstallerDialog(onDismiss: () -> Unit, onInstall: (String, Boolean, Boolean) -> Unit) {
    // These states are remembered without keys. The dialog is composed only while showInstaller is
    // true, so every opening starts with an empty URL, overwrite off and enabled on.
    val url = remember { mutableStateOf("") }
    val overwrite = remember { mutableStateOf(false) }
    val enabled = remember { mutableStateOf(true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.skills_install)) },
        text = {
            Column {
                // The URL is passed on untrimmed, and SkillsViewModel.install trims it. The
                // install button stays disabled while the field is blank.
                OutlinedTextField(url.value, { url.value = it }, label = { Text(stringResource(R.string.skills_install_url)) }, singleLine = true)
                Text(stringResource(R.string.skills_install_formats), style = MaterialTheme.typography.bodySmall)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.skills_overwrite), Modifier.weight(1f))
                    Switch(checked = overwrite.value, onCheckedChange = { overwrite.value = it })
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.skills_install_enabled_hint), Modifier.weight(1f))
                    Switch(checked = enabled.value, onCheckedChange = { enabled.value = it })
                }
            }
        },
        confirmButton = {
            TextButton(enabled = url.value.isNotBlank(), onClick = { onInstall(url.value, overwrite.value, enabled.value) }) { Text(stringResource(R.string.skills_install)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
