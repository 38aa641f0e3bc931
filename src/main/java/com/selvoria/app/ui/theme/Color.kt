package com.selvoria.app.ui.theme

import androidx.compose.ui.graphics.Color

val SelvoriaPrimary = Color(0xFF7C5CFF)
val SelvoriaDark = Color(0xFF101418)
val SelvoriaSurface = Color(0xFF1A1F26)

/** 警示色。 */
val WarningAmber = Color(0xFFFFB300)
