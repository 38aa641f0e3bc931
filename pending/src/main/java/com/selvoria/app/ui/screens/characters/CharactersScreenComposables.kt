package com.selvoria.app.ui.screens.characters

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/**
 * Both actions share the onSurface tint so neither stands out; the description is resolved when
 * composed, following the locale.
 */
private val lambda1: @Composable () -> Unit = { Icon(
                Icons.Filled.Refresh,
                contentDescription = stringResource(R.string.characters_refresh),
                tint = MaterialTheme.colorScheme.onSurface
            ) }

private val lambda2: @Composable () -> Unit = { Icon(
                Icons.Filled.Upload,
                contentDescription = stringResource(R.string.characters_import_card),
                tint = MaterialTheme.colorScheme.onSurface
            ) }
