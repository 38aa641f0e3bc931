package com.selvoria.app.ui.screens.chat

import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import kotlinx.coroutines.delay

/**
 * 音频播放条：播放/暂停、进度（点按跳转）与时间。[audioUri] 是本机路径、file:// / content:// 或 http(s)
 * 地址；每个地址一个 MediaPlayer，离开组合时释放。
 */
@Composable
fun AudioRenderer(audioUri: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val mediaPlayer = remember(audioUri) { MediaPlayer() }
    val prepared = remember(audioUri) { mutableStateOf(false) }
    val loadFailed = remember(audioUri) { mutableStateOf(false) }
    val isPlaying = remember(audioUri) { mutableStateOf(false) }
    val duration = remember(audioUri) { mutableStateOf(0) }
    val currentPosition = remember(audioUri) { mutableStateOf(0) }

    DisposableEffect(mediaPlayer) {
        mediaPlayer.setOnPreparedListener {
            duration.value = it.duration
            prepared.value = true
        }
        mediaPlayer.setOnCompletionListener {
            isPlaying.value = false
            currentPosition.value = duration.value
        }
        mediaPlayer.setOnErrorListener { _, _, _ ->
            loadFailed.value = true
            isPlaying.value = false
            true
        }
        runCatching {
            if (audioUri.startsWith("/")) mediaPlayer.setDataSource(audioUri) else mediaPlayer.setDataSource(context, Uri.parse(audioUri))
            mediaPlayer.prepareAsync()
        }.onFailure { loadFailed.value = true }
        AudioPlayerDisposer(mediaPlayer)
    }
    // 播放时每 200 毫秒刷新一次进度。
    LaunchedEffect(mediaPlayer, isPlaying.value) {
        while (isPlaying.value) {
            currentPosition.value = runCatching { mediaPlayer.currentPosition }.getOrDefault(currentPosition.value)
            delay(200)
        }
    }

    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        IconButton(
            onClick = {
                if (!prepared.value || loadFailed.value) return@IconButton
                if (isPlaying.value) {
                    mediaPlayer.pause()
                    isPlaying.value = false
                } else {
                    // 播完后再点从头开始。
                    if (currentPosition.value >= duration.value) mediaPlayer.seekTo(0)
                    mediaPlayer.start()
                    isPlaying.value = true
                }
            },
            modifier = Modifier.size(36.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary),
        ) {
            AudioRendererControl(
                stringResource(R.string.chat_media_pause), stringResource(R.string.chat_media_play),
                prepared, loadFailed, isPlaying,
            )()
        }
        Box(
            Modifier.weight(1f).height(24.dp).pointerInput(mediaPlayer) { AudioTapSeekHandler(prepared, duration, mediaPlayer, currentPosition)(this) },
            contentAlignment = Alignment.Center,
        ) {
            LinearProgressIndicator(
                progress = { if (duration.value > 0) currentPosition.value.toFloat() / duration.value else 0f },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Text(
            if (loadFailed.value) stringResource(R.string.chat_media_load_failed) else "${clock(currentPosition.value)} / ${clock(duration.value)}",
            style = MaterialTheme.typography.labelSmall,
            color = if (loadFailed.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** 毫秒 → m:ss。 */
private fun clock(ms: Int): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)
