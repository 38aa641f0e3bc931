/*
 * Shows the files of one skill, grouped by type, and previews text files in a dialog. When skillId
 * changes, the screen asks SkillsViewModel.getStorage for the files, then collects files, loading
 * and error from the same view model. The preview dialog reads three remembered states:
 * previewFile decides whether the dialog exists, previewContent fills it and previewError replaces
 * the content. These states, together with skill, are handed to SkillStorageScreenContent along
 * with the view model.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillFileInfo
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.SectionHeader

/** 分组的显示顺序：SKILL.md、参考资料、脚本、资源、许可证、其他。 */
internal val FILE_GROUP_ORDER = listOf("core", "reference", "script", "resource", "license", "other")

/**
 * Extensions are compared in lowercase against this set, so "README.MD" still matches "md".
 */
private val TEXT_EXTENSIONS = setOf("md", "txt", "json", "yaml", "yml", "py", "sh", "js", "ts", "kt", "html", "css", "csv", "xml", "toml")

/** 文本文件在页内预览，其余只提示。没有扩展名的（如 LICENSE）按文本。 */
internal fun isTextPreviewable(file: SkillFileInfo): Boolean {
    // Only the last path segment is checked, so a dot in a folder name, as in "a.b/LICENSE", is
    // not taken as an extension.
    val name = file.path.substringAfterLast('/')
    // A name with no dot counts as text. Otherwise the part after the last dot is lowercased and
    // looked up: "scripts/run.SH" is previewable and "assets/logo.png" is not. A dot-file such as
    // ".env" has the extension "env", which is not in the set.
    return '.' !in name || name.substringAfterLast('.').lowercase() in TEXT_EXTENSIONS
}

/** 技能存储页：[skillId] 是路由带来的技能名；文件按类型分组，文本文件可预览。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SkillStorageScreen(skillId: String, onBack: () -> Unit) {
    val vm: SkillsViewModel = viewModel()
    val context = LocalContext.current
    val files by vm.files.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    val skill = remember { mutableStateOf<Skill?>(null) }
    val previewFile = remember { mutableStateOf<SkillFileInfo?>(null) }
    val previewContent = remember { mutableStateOf<String?>(null) }
    val previewError = remember { mutableStateOf<String?>(null) }
    // Keyed on skillId, so the file list is fetched again only when the route's skill changes, not
    // on every recomposition.
    LaunchedEffect(skillId) { vm.getStorage(skillId) }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.skill_detail_title)) }, navigationIcon = { SkillsBackButton(onBack) })
        },
    ) { padding ->
        SkillStorageScreenContent(padding, loading, files, error, skillId, vm, context, skill, previewFile, previewContent, previewError)
    }
    // The dialog exists only while previewFile is non-null. Dismissing it and the close button
    // both clear only previewFile.
    previewFile.value?.let { file ->
        AlertDialog(
            onDismissRequest = { previewFile.value = null },
            title = { Text(file.path) },
            text = {
                val content = previewContent.value
                when {
                    // The error branch is checked first, so if both an error and content are set,
                    // the error text is what shows.
                    previewError.value != null -> Text(previewError.value!!, color = MaterialTheme.colorScheme.error)
                    // No content and no error means the read has not finished yet, so a spinner is
                    // shown.
                    content == null -> CircularProgressIndicator()
                    else -> Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) { Text(content, style = MaterialTheme.typography.bodySmall) }
                }
            },
            confirmButton = { TextButton(onClick = { previewFile.value = null }) { Text(stringResource(R.string.common_close)) } },
        )
    }
}

@Composable
internal fun SkillHeader(skillName: String, files: List<SkillFileInfo>) {
    SectionHeader(title = skillName, subtitle = stringResource(R.string.skills_storage_file_count, files.size))
}

@Composable
internal fun SkillFileErrorBanner(error: String, vm: SkillsViewModel, skillName: String, skill: MutableState<Skill?>) {
    // Retry clears the error and then fetches again. It uses the loaded skill's id if there is
    // one, otherwise the name from the route; getStorage turns either into a skill name.
    ErrorBanner(error, onRetry = { vm.clearError(); vm.getStorage(skill.value?.id ?: skillName) })
}

@Composable
internal fun SkillFileGroupHeader(type: String, files: List<SkillFileInfo>) {
    // Maps a group key from FILE_GROUP_ORDER to its title resource. Any key not listed falls back
    // to the "other" title.
    val title = when (type) {
        "core" -> R.string.skill_file_group_core
        "reference" -> R.string.skill_file_group_reference
        "script" -> R.string.skill_file_group_script
        "resource" -> R.string.skill_file_group_resource
        "license" -> R.string.skill_file_group_license
        else -> R.string.skill_file_group_other
    }
    // For example, the "reference" group with 3 files shows its localized title followed by "(3)".
    Text("${stringResource(title)} (${files.size})", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
}

@Composable
internal fun SkillFileRow(file: SkillFileInfo, onClick: () -> Unit) {
    // The whole card is the click target; what a click does is up to the caller.
    GlassCard(Modifier.fillMaxWidth().clickable(onClick = onClick), cornerRadius = 12, padding = 12) {
        Text(file.path, style = MaterialTheme.typography.bodyMedium)
    }
}
