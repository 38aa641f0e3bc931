/*
 * Renders the body of a step-detail dialog as a composable that takes a ColumnScope, inside a box
 * capped at 480 dp tall. When hasAny is false, a single placeholder message is shown. Otherwise up
 * to four StepDetailSection blocks appear in a fixed order: description, thinking, arguments and
 * result. hasAny comes from the caller and is not checked again against the four strings, so if
 * hasAny is true and all four are null or blank, the result is an empty column.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class StepDetailDialogContent(
    private val hasAny: Boolean,
    private val detail: String?,
    private val thinkingContent: String?,
    private val thinkingWasTruncated: Boolean,
    private val argumentsJson: String?,
    private val fullResultJson: String?,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // heightIn caps the height at 480 dp, and verticalScroll lets longer text scroll within
        // that cap. rememberScrollState keeps the scroll offset across recompositions.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 480.dp)
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopStart,
        ) {
            when {
                !hasAny -> {
                    Text(
                        text = "该步骤没有详细信息",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                else -> {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Each section is skipped when its text is null, empty or only whitespace.
                        // For example, detail = "   " shows no description section.
                        if (!detail.isNullOrBlank()) {
                            StepDetailSection(
                                title = "描述",
                                content = detail,
                            )
                        }
                        if (!thinkingContent.isNullOrBlank()) {
                            // Only the title reacts to thinkingWasTruncated; no shortening is done
                            // here, and thinkingContent is displayed as passed. The thinking text
                            // is set in italics with the Psychology icon.
                            StepDetailSection(
                                title = if (thinkingWasTruncated) {
                                    "AI 思考过程（内容过长，显示最近 20000 字符）"
                                } else {
                                    "AI 思考过程"
                                },
                                content = thinkingContent,
                                icon = Icons.Default.Psychology,
                                italic = true,
                            )
                        }
                        if (!argumentsJson.isNullOrBlank()) {
                            // isCode marks the two JSON strings for code-style rendering, unlike
                            // the prose sections above.
                            StepDetailSection(
                                title = "参数 (Arguments)",
                                content = argumentsJson,
                                icon = Icons.Default.Key,
                                isCode = true,
                            )
                        }
                        if (!fullResultJson.isNullOrBlank()) {
                            StepDetailSection(
                                title = "返回结果 (Result)",
                                content = fullResultJson,
                                icon = Icons.Default.CheckCircle,
                                isCode = true,
                            )
                        }
                    }
                }
            }
        }
    }
}
