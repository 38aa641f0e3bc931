/*
 * Lays out the stored files of one skill: a header, an error banner when error is set, then the
 * files grouped by type, with a loading overlay drawn on top. All state lives with the caller. The
 * preview holders arrive as MutableState and are written here when a text file is tapped, after
 * which vm.readFile fills in either the content or an error text. The skill state is only handed
 * on to the error banner.
 */
package com.selvoria.app.ui.screens.extensions

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillFileInfo
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.LoadingOverlay

@Composable
internal fun SkillStorageScreenContent(
    paddingValues: PaddingValues,
    loading: Boolean,
    files: List<SkillFileInfo>,
    error: String?,
    skillName: String,
    vm: SkillsViewModel,
    context: Context,
    skill: MutableState<Skill?>,
    previewFile: MutableState<SkillFileInfo?>,
    previewContent: MutableState<String?>,
    previewError: MutableState<String?>
) {
    // The Box stacks the loading overlay over either branch, so it covers the list and the empty
    // state alike.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
    ) {
        when {
            // The empty state shows only once loading ends. While files are still loading, the
            // list is kept and the overlay covers it. An error shows its banner instead.
            files.isEmpty() && !loading && error == null -> {
                EmptyState(
                    title = stringResource(R.string.skill_file_no_files)
                )
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Skill header
                    item {
                        SkillHeader(
                            skillName = skillName,
                            files = files
                        )
                    }

                    // Error feedback
                    if (error != null) {
                        item {
                            SkillFileErrorBanner(
                                error = error,
                                vm = vm,
                                skillName = skillName,
                                skill = skill
                            )
                        }
                    }

                    // File groups; unknown types sort after the known ones, by name, so no two
                    // types compare equal and merge.
                    val groups = files.groupBy { it.type }
                        .toSortedMap(compareBy<String> { FILE_GROUP_ORDER.indexOf(it).takeIf { i -> i >= 0 } ?: FILE_GROUP_ORDER.size }.thenBy { it })

                    // Because groups is a sorted map, this walks types in FILE_GROUP_ORDER order.
                    // Types missing from that list all get index FILE_GROUP_ORDER.size and then
                    // follow alphabetically, so two unknown types b and a appear as a, then b.
                    groups.forEach { (type, groupFiles) ->
                        item(key = "group_$type") {
                            SkillFileGroupHeader(type, groupFiles)
                        }
                        // LazyColumn keys must be unique, so each path should appear only once
                        // across all groups. The group_ and file_ prefixes keep header keys from
                        // colliding with file keys.
                        items(groupFiles, key = { "file_${it.path}" }) { file ->
                            SkillFileRow(file) {
                                // Only text files open in the preview; others just show a toast
                                if (!isTextPreviewable(file)) {
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.skill_file_binary),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    // Content and error are cleared before the read so that the
                                    // previous file's text or error never shows under the newly
                                    // selected file while the read is pending.
                                    previewFile.value = file
                                    previewContent.value = null
                                    previewError.value = null
                                    // The callback stores whatever came back. Null stands for a
                                    // failed read and also sets the localized error, while a
                                    // non-null result leaves the error as cleared above.
                                    vm.readFile(skillName, file.path) { previewContent.value = it; if (it == null) previewError.value = context.getString(R.string.skill_file_read_error) }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Loading
        LoadingOverlay(
            isVisible = loading
        )
    }
}
