/*
 * Draws the style settings page and stores each style choice in ServiceContainer.prefs. Font
 * family, custom font path and chat background are collected from prefs flows, so the page
 * recomposes when they change. Font scale and color override are copied into local state once and
 * handed to the section composables. A picked font or background file is copied into the app's
 * files directory on the IO dispatcher before its path is saved, and removing one deletes the file
 * and clears the pref. A hex-entry dialog at the end sets a custom text color.
 */
package com.selvoria.app.ui.screens.settings

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.SectionHeader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** 样式设置：字号、文字颜色、字体（含导入字体文件）与聊天背景；都存入偏好，由主题即时应用。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun StyleSettingsScreen(onBack: () -> Unit) {
    val prefs = ServiceContainer.prefs
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read from the prefs flows only on first composition and not collected, so a later pref
    // change does not update these values by itself.
    val fontScale = remember { mutableStateOf(prefs.fontScale.value) }
    val fontColorOverride = remember { mutableStateOf(prefs.fontColorOverride.value) }
    val showCustomColorDialog = remember { mutableStateOf(false) }
    // Collected, so picking a chip, importing a font or changing the background recomposes the
    // page.
    val family = prefs.fontFamily.collectAsState().value
    val customFont = prefs.customFontPath.collectAsState().value
    val background = prefs.chatBackground.collectAsState().value
    // Scale factors paired with their labels; 1f is the standard size.
    val fontScaleOptions = listOf(
        0.85f to stringResource(R.string.style_size_small), 1f to stringResource(R.string.style_size_standard),
        1.15f to stringResource(R.string.style_size_large), 1.3f to stringResource(R.string.style_size_xlarge),
    )
    // null means follow the theme color. The others are #RRGGBB strings in uppercase, the same
    // form the custom dialog stores.
    val colorOptions = listOf(
        null to stringResource(R.string.style_color_follow_theme), "#42A5F5" to stringResource(R.string.style_color_blue),
        "#26C6DA" to stringResource(R.string.style_color_cyan), "#66BB6A" to stringResource(R.string.style_color_green),
        "#FFA726" to stringResource(R.string.style_color_orange), "#EC407A" to stringResource(R.string.style_color_pink),
        "#AB47BC" to stringResource(R.string.style_color_purple), "#EF5350" to stringResource(R.string.style_color_red),
    )
    // OpenDocument gives null when the picker is cancelled, and that ends the callback.
    val pickFont = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        scope.launch {
            // On success the copied font's path and name are stored and the family switches to
            // custom in one step. A failure only shows a toast with the exception message.
            runCatching { saveFontFileAsync(context, uri) }
                .onSuccess { (path, name) -> prefs.setCustomFont(path, name); prefs.setFontFamily("custom") }
                .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_LONG).show() }
        }
    }
    // Each pick is copied under a millisecond-timestamp name, so the new image never overwrites
    // the file that is currently in use.
    val pickBackground = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        scope.launch {
            // After a successful copy, the previous background file (the path captured when this
            // composition ran) is deleted before the new path is saved. If the copy fails, the old
            // file and pref stay as they were.
            runCatching { copyIntoApp(context, uri, "chat_background_${System.currentTimeMillis()}") }
                .onSuccess { path -> background?.let { File(it).delete() }; prefs.setChatBackground(path) }
                .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_LONG).show() }
        }
    }
    SettingsScaffold(stringResource(R.string.style_title), onBack) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Plain themed text, so the preview changes only as the theme applies the current
            // style prefs.
            GlassCard(Modifier.fillMaxWidth()) {
                SectionHeader(stringResource(R.string.style_realtime_preview))
                Spacer(Modifier.height(8.dp))
                Text(stringResource(R.string.style_preview_title), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
                Text(stringResource(R.string.style_preview_body), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
            }
            // Each section object is built on every composition and its Content() is drawn with
            // run; the size section edits the local fontScale state.
            GlassCard(Modifier.fillMaxWidth()) { FontSizeSectionContent(fontScaleOptions, prefs, fontScale).run { Content() } }
            // The color section receives showCustomColorDialog, the flag that shows the hex dialog
            // at the bottom of this function.
            GlassCard(Modifier.fillMaxWidth()) { FontColorSectionContent(colorOptions, prefs, fontColorOverride, showCustomColorDialog).run { Content() } }
            GlassCard(Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.style_font_type), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Fixed keys saved as the font family pref; a chip is selected when its key
                    // equals the collected family.
                    listOf("system" to R.string.style_font_system, "serif" to R.string.style_font_serif, "monospace" to R.string.style_font_monospace)
                        .forEach { (key, label) ->
                            FilterChip(selected = family == key, onClick = { prefs.setFontFamily(key) }, label = { FontChipLabel(stringResource(label)) })
                        }
                    // The custom chip exists only while a font path is stored; its label uses an
                    // empty name when none was saved.
                    if (customFont != null) {
                        FilterChip(
                            selected = family == "custom", onClick = { prefs.setFontFamily("custom") },
                            label = { FontChipLabel(stringResource(R.string.style_custom_font_name, prefs.customFontName ?: "")) },
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { pickFont.launch(arrayOf("font/*", "application/octet-stream", "*/*")) }) {
                        Text(stringResource(R.string.style_change_font))
                    }
                    if (customFont != null) {
                        // Deletes the file and clears both path and name. The family falls back to
                        // system only if custom was active, so it never points at a removed font.
                        OutlinedButton(onClick = {
                            File(customFont).delete()
                            prefs.setCustomFont(null, null)
                            if (family == "custom") prefs.setFontFamily("system")
                        }) { Text(stringResource(R.string.style_delete_custom_font)) }
                    }
                }
            }
            GlassCard(Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.chat_background_setting), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { pickBackground.launch("image/*") }) { Text(stringResource(R.string.common_select)) }
                    if (background != null) {
                        // The copied image is deleted first, then the pref is cleared.
                        OutlinedButton(onClick = { File(background).delete(); prefs.setChatBackground(null) }) {
                            Text(stringResource(R.string.common_remove))
                        }
                    }
                }
            }
        }
    }
    // hex is remembered inside this if, so it is reset each time the dialog opens: to the current
    // override, or to "#" when none is set.
    if (showCustomColorDialog.value) {
        val hex = remember { mutableStateOf(fontColorOverride.value ?: "#") }
        // Requires # followed by exactly six hex digits. For example #1a2B3c passes, while #FFF or
        // an eight-digit value fails; that marks the field as an error and disables OK.
        val valid = Regex("#[0-9A-Fa-f]{6}").matches(hex.value)
        // OK uppercases the text, so #1a2b3c is stored as #1A2B3C like the presets. It updates the
        // local state and prefs before closing; the input is trimmed on every change.
        AlertDialog(
            onDismissRequest = { showCustomColorDialog.value = false },
            title = { Text(stringResource(R.string.style_custom_color)) },
            text = {
                OutlinedTextField(
                    value = hex.value, onValueChange = { hex.value = it.trim() }, singleLine = true, isError = !valid,
                    label = { Text(stringResource(R.string.style_color_hex_label)) },
                    placeholder = { Text(stringResource(R.string.style_color_hex_hint)) },
                )
            },
            confirmButton = {
                TextButton(enabled = valid, onClick = {
                    val value = hex.value.uppercase()
                    fontColorOverride.value = value
                    prefs.setFontColorOverride(value)
                    showCustomColorDialog.value = false
                }) { Text(stringResource(R.string.common_ok)) }
            },
            dismissButton = { TextButton(onClick = { showCustomColorDialog.value = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}

/** 圆形颜色按钮，下方是名称；选中时描边。 */
@Composable
internal fun ColorCircleButton(color: Color, label: String, isSelected: Boolean, onClick: () -> Unit) {
    // The whole column, circle and label together, is the tap target.
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.clickable(onClick = onClick)) {
        // A selected button has a 3dp primary ring; otherwise a 1dp outline ring.
        Box(
            Modifier.size(36.dp).background(color, CircleShape)
                .border(if (isSelected) 3.dp else 1.dp, if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline, CircleShape)
        )
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun FontChipLabel(label: String) {
    Text(label, style = MaterialTheme.typography.labelLarge)
}

/** 把选中的字体文件复制进应用（files/fonts/），返回（路径，显示名）。 */
suspend fun saveFontFile(context: Context, uri: Uri): Pair<String, String> {
    // Reads the display name from the provider's first row. A missing cursor, an empty result or a
    // null name all fall back to font.ttf.
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { c -> if (c.moveToFirst()) c.getString(0) else null } ?: "font.ttf"
    // Slashes become underscores, so a/b.ttf is saved as a_b.ttf directly inside fonts/. A later
    // file with the same name overwrites the earlier copy.
    val path = copyIntoApp(context, uri, "fonts/" + name.replace('/', '_'))
    return path to name
}

/**
 * Runs on the IO dispatcher. relative may contain a subdirectory, which is created first, and the
 * returned absolute path is what callers store in prefs.
 */
private suspend fun copyIntoApp(context: Context, uri: Uri, relative: String): String = withContext(Dispatchers.IO) {
    val file = File(context.filesDir, relative).apply { parentFile?.mkdirs() }
    // use closes both streams even if the copy throws; the exception then reaches the caller's
    // runCatching.
    context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    file.absolutePath
}
