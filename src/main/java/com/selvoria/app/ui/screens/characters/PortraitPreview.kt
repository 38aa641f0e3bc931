package com.selvoria.app.ui.screens.characters

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.selvoria.app.R
import com.selvoria.app.ui.components.resolveAvatarUrl

/** 立绘缩略图；点开交给 [onOpen] 全屏查看。没有立绘时不占位置。 */
@Composable
internal fun PortraitPreview(portrait: String, onOpen: (String?) -> Unit) {
    val url = resolveAvatarUrl(portrait) ?: return
    AsyncImage(
        model = url,
        contentDescription = stringResource(R.string.character_portrait_preview_cd),
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(12.dp)).clickable { onOpen(url) },
    )
}
