/*
 * Splits message text into text and media segments and renders each one: Markdown text, inline
 * images and audio, and tappable cards for video and files. A card previews text and PDF files in
 * a dialog and downloads and opens everything else. Workspace paths beginning with /api/ are
 * joined to the configured server address before anything is loaded. An optional per-message TTS
 * row shows a player, a spinner or an error, plus a regenerate button. PdfPagesDialog owns a
 * PdfRenderer for the file it shows and renders one page at a time.
 */
package com.selvoria.app.ui.screens.chat

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.components.MarkdownText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** 消息的一段：[type] 决定怎么显示；文字段的 [value] 是正文，其余是媒体地址，[name] 是显示名。 */
data class MessageSegment(val type: SegmentType, val value: String, val name: String = "")

/**
 * Captures an optional leading "!", the bracket label and a target with no ")" or whitespace.
 * "![a](x.png)" yields "!", "a" and "x.png". A target containing a space does not match and stays
 * in the text.
 */
private val MEDIA_LINK = Regex("""(!?)\[([^\]]*)]\(([^)\s]+)\)""")

/** Markdown 图片与指向媒体或文件的链接拆成单独的段；普通网页链接留在文字里。 */
fun parseMessageSegments(content: String): List<MessageSegment> {
    /**
     * For "see ![](/api/a/cat.png) and [x](doc/a.pdf?v=2) [y](page)", the result is: TEXT "see";
     * IMAGE "/api/a/cat.png" named "cat.png"; TEXT "and"; FILE "doc/a.pdf?v=2" named "x"; and TEXT
     * "[y](page)", because "page" has no extension. Empty content gives an empty list.
     */
    val out = mutableListOf<MessageSegment>()
    var last = 0
    /**
     * last marks where the previous taken link ended. A skipped link does not move it, so its
     * Markdown stays inside the next text segment.
     */
    for (m in MEDIA_LINK.findAll(content)) {
        val (bang, name, url) = m.destructured
        // A "!" image marker always makes an image, whatever the extension. A plain link becomes a
        // segment only when its extension is known; otherwise the loop continues.
        val type = if (bang == "!") SegmentType.IMAGE else segmentTypeOf(url) ?: continue
        // Text between links is trimmed, and whitespace-only gaps are dropped.
        content.substring(last, m.range.first).takeIf { it.isNotBlank() }?.let { out += MessageSegment(SegmentType.TEXT, it.trim()) }
        // A blank label falls back to the part of the target after its last "/".
        out += MessageSegment(type, url, name.ifBlank { url.substringAfterLast('/') })
        last = m.range.last + 1
    }
    /**
     * Text after the last taken link is kept the same way.
     */
    content.substring(last).takeIf { it.isNotBlank() }?.let { out += MessageSegment(SegmentType.TEXT, it.trim()) }
    return out
}

/**
 * The query string is cut off first, and the extension is whatever follows the last dot,
 * lowercased. "a.PDF?v=2" gives "pdf" and so FILE. A target with no dot gives "" and so null.
 */
private fun segmentTypeOf(url: String): SegmentType? = when (url.substringBefore('?').substringAfterLast('.', "").lowercase()) {
    "png", "jpg", "jpeg", "gif", "webp", "bmp" -> SegmentType.IMAGE
    "mp3", "wav", "ogg", "m4a", "aac", "flac", "opus" -> SegmentType.AUDIO
    "mp4", "webm", "mkv", "mov", "3gp" -> SegmentType.VIDEO
    "txt", "md", "log", "csv", "json" -> SegmentType.TXT
    "html", "htm" -> SegmentType.HTML
    "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "zip", "rar", "7z", "epub" -> SegmentType.FILE
    else -> null
}

/** 工作区的相对地址（/api/...）补上服务器地址。 */
private fun absoluteUrl(url: String): String =
    if (url.startsWith("/api/")) ServiceContainer.prefs.serverUrl.trimEnd('/') + url else url

/**
 * 消息正文：文字按 Markdown，图片、音频内嵌，视频与文件是可点的卡片（下载后打开，文本与 PDF 在页内预览）。
 * [ttsState] 是这条消息的朗读：合成中转圈，合成好显示播放条，[onRegenerateTts] 重新合成。
 */
@Composable
fun MultimediaContent(
    content: String,
    modifier: Modifier = Modifier,
    textColor: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current,
    ttsState: MessageTtsUiState? = null,
    onRegenerateTts: (() -> Unit)? = null,
) {
    // Parsed again only when the content string changes.
    val segments = remember(content) { parseMessageSegments(content) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        segments.forEach { seg ->
            when (seg.type) {
                SegmentType.TEXT -> MarkdownText(seg.value, color = textColor, style = style, enabled = false)
                // The image goes through the same server join. A blank label uses the localized
                // image description. Height is capped at 280dp with Fit, so tall images shrink
                // instead of being cropped.
                SegmentType.IMAGE -> AsyncImage(
                    model = absoluteUrl(seg.value),
                    contentDescription = seg.name.ifBlank { stringResource(R.string.chat_media_image) },
                    modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp).clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Fit,
                )
                // Segments not handled above, which are video, text, HTML and other files, fall
                // through to MediaFileCard.
                SegmentType.AUDIO -> AudioRenderer(absoluteUrl(seg.value), Modifier.fillMaxWidth())
                else -> MediaFileCard(seg)
            }
        }
        if (ttsState != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A ready audio URL takes precedence over loading, and loading over an error. If
                // none of these applies, the row holds only the regenerate button, if any.
                when {
                    ttsState.audioUrl != null -> AudioRenderer(ttsState.audioUrl, Modifier.weight(1f))
                    ttsState.loading -> CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    ttsState.error != null -> Text(
                        ttsState.error, Modifier.weight(1f), color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall, maxLines = 2, overflow = TextOverflow.Ellipsis,
                    )
                }
                // The regenerate button is hidden while synthesis is running, so a second request
                // cannot be started from here.
                if (onRegenerateTts != null && !ttsState.loading) {
                    IconButton(onClick = onRegenerateTts, modifier = Modifier.size(28.dp)) { MultimediaContentIcons.regenerateTts() }
                }
            }
        }
    }
}

/** 视频与文件的卡片：点一下下载到缓存，文本与 PDF 在页内预览，其他交给别的应用打开。 */
@Composable
private fun MediaFileCard(seg: MessageSegment) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // downloading disables the card while a tap is being handled and swaps the icon for a spinner.
    val downloading = remember { mutableStateOf(false) }
    var preview by remember { mutableStateOf<File?>(null) }
    val url = absoluteUrl(seg.value)
    // Whether the file is a PDF is decided from the segment's display name alone, not from its
    // URL.
    val pdf = isPdfWorkspaceFile(seg.name, "")
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
            .clickable(enabled = !downloading.value) {
                downloading.value = true
                scope.launch {
                    // 本机文件直接用；其余先下载。文本与 PDF 在页内看，其他类型下载后打开。
                    val local = File(url).takeIf { url.startsWith("/") && it.isFile }
                    // Only segments that are not text or PDF and have no local file go to
                    // DownloadAndOpenAction, and the coroutine ends there.
                    if (local == null && seg.type != SegmentType.TXT && !pdf) {
                        DownloadAndOpenAction(context, url, seg.name, downloading)()
                        return@launch
                    }
                    // A local file is previewed directly. Otherwise the download runs on the IO
                    // dispatcher; a failure shows a toast and leaves preview null, so no dialog
                    // opens. downloading is cleared in both cases.
                    preview = local ?: runCatching { withContext(Dispatchers.IO) { File(ChatFileDownloader(url, context, seg.name)()) } }
                        .onFailure { toast(context, context.getString(R.string.chat_media_download_failed)) }.getOrNull()
                    downloading.value = false
                }
            }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (downloading.value) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Icon(Icons.Filled.AttachFile, null)
        Column(Modifier.weight(1f)) {
            Text(seg.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The hint follows the same rule as the tap: preview for text and PDF, download for
            // everything else.
            Text(
                stringResource(if (seg.type == SegmentType.TXT || pdf) R.string.chat_media_click_to_preview else R.string.chat_media_click_to_download),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    // A non-null preview shows the dialog, and closing the dialog sets it back to null. PDFs get
    // the page viewer and other files get FilePreviewDialog.
    preview?.let { f -> if (pdf) PdfPagesDialog(f) { preview = null } else FilePreviewDialog(f) { preview = null } }
}

/** PDF 逐页看：PdfRenderer 画当前页，上一页 / 下一页翻动。 */
@Composable
private fun PdfPagesDialog(file: File, onClose: () -> Unit) {
    // Opened once per file. If opening fails the renderer is null, and the dialog shows the
    // load-failed message.
    val renderer = remember(file) { runCatching { PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) }.getOrNull() }
    // Closes the renderer when the dialog leaves the composition or the renderer changes.
    DisposableEffect(renderer) { onDispose { renderer?.close() } }
    var page by remember { mutableIntStateOf(0) }
    // Rendered again on every page change. A document with zero pages, or a failed render, gives a
    // null bitmap and shows the no-content text.
    val bitmap = remember(renderer, page) {
        renderer?.takeIf { it.pageCount > 0 }?.let { r ->
            runCatching {
                // The bitmap is twice the page size in each direction. It is erased to white first
                // because a new ARGB_8888 bitmap is transparent, and areas the page does not paint
                // would otherwise show through. use closes the page once it is rendered.
                r.openPage(page).use { p ->
                    Bitmap.createBitmap(p.width * 2, p.height * 2, Bitmap.Config.ARGB_8888).also { b ->
                        b.eraseColor(AndroidColor.WHITE)
                        p.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    }
                }
            }.getOrNull()
        }
    }
    Dialog(onDismissRequest = onClose) {
        Column(
            Modifier.clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surface).padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (bitmap != null) {
                Image(bitmap.asImageBitmap(), file.name, Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
            } else {
                Text(stringResource(if (renderer == null) R.string.chat_media_pdf_load_failed else R.string.chat_media_pdf_no_content), Modifier.padding(24.dp))
            }
            val count = renderer?.pageCount ?: 0
            Row(verticalAlignment = Alignment.CenterVertically) {
                // page is zero-based and the label adds 1: with 3 pages it runs from 0 to 2 and
                // shows 1 to 3. Previous is enabled only above 0 and next only below count - 1.
                IconButton(onClick = { page-- }, enabled = page > 0) { MultimediaContentIcons.previousPage() }
                Text(stringResource(R.string.chat_media_pdf_page, page + 1, count))
                IconButton(onClick = { page++ }, enabled = page < count - 1) { MultimediaContentIcons.nextPage() }
            }
        }
    }
}
