/*
 * Shows a white close icon, labelled with the given description, for the file preview.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class FilePreviewCloseIcon(private val closeDesc: String) {
    @Composable
    operator fun invoke() {
                        Icon(Icons.Filled.Close, contentDescription = closeDesc, tint = Color.White)
    }
}
