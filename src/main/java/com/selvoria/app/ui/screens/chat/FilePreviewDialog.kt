/*
 * Shows a local file in a full-screen dark dialog, choosing the view from a MIME type guessed from
 * the file name. Images go to Coil's AsyncImage, plain text is read off the main thread into state
 * and shown monospaced and scrollable, and anything else shows a tappable message that hands the
 * file to another app. A close button always overlays the top end corner.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.selvoria.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** 全屏预览本机文件：图片、文本；其他类型提示不支持，点提示交给其他应用打开。 */
@Composable
internal fun FilePreviewDialog(file: File, onClose: () -> Unit) {
    // Captured during composition because the LaunchedEffect and clickable lambdas run outside it
    // and cannot read composition locals themselves.
    val context = LocalContext.current
    val mime = modernGuessMime(file.name)
    // Turning off the platform default width lets the dialog's box fill the whole screen instead
    // of a narrow card.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.92f))) {
            when {
                mime.startsWith("image/") -> AsyncImage(
                    model = file,
                    contentDescription = file.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
                isPlainTextWorkspaceFile(file.name, mime) -> {
                    // Keyed on the file, so switching files resets the text to null and the old
                    // file's contents are not shown.
                    var text by remember(file) { mutableStateOf<String?>(null) }
                    LaunchedEffect(file) {
                        text = withContext(Dispatchers.IO) {
                            // Any read failure becomes the localized failure message, so the
                            // dialog shows text instead of throwing.
                            runCatching { FilePreviewTextReaderA(file)() }.getOrElse { context.getString(R.string.chat_media_read_failed) }
                        }
                    }
                    Text(
                        text.orEmpty(),
                        color = Color.White,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier.fillMaxSize().padding(start = 16.dp, end = 16.dp, top = 56.dp, bottom = 16.dp)
                            .verticalScroll(rememberScrollState()),
                    )
                }
                // 其他类型：点提示交给其他应用打开。
                else -> Text(
                    stringResource(R.string.chat_media_unsupported_preview),
                    color = Color.White,
                    modifier = Modifier.align(Alignment.Center).clickable { openLocalWorkspaceFile(context, file, allowBrowserFallback = true) },
                )
            }
            // Placed after the content in the Box, so it is drawn on top of a full-screen image or
            // text.
            IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                FilePreviewCloseIcon(stringResource(R.string.common_close))()
            }
        }
    }
}
