package com.selvoria.app.ui.screens.characters

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/**
 * Kept as a top-level value so one lambda instance is reused; stringResource and the theme colour
 * are read each time it is invoked, so they follow the current locale and theme.
 */
private val lambda1: @Composable () -> Unit = { Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
            tint = MaterialTheme.colorScheme.onSurface
        ) }

private val lambda2: @Composable () -> Unit = { Icon(
            Icons.Filled.Save,
            contentDescription = stringResource(R.string.common_save),
            tint = MaterialTheme.colorScheme.primary
        ) }

/**
 * Error tint marks deletion as destructive, unlike the primary-tinted save.
 */
private val lambda3: @Composable () -> Unit = { Icon(
                        Icons.Filled.Delete,
                        contentDescription = stringResource(R.string.common_delete),
                        tint = MaterialTheme.colorScheme.error
                    ) }

private val lambda4: @Composable () -> Unit = { Icon(
            Icons.Filled.Upload,
            contentDescription = stringResource(R.string.character_upload_image),
            tint = MaterialTheme.colorScheme.primary
        ) }

/**
 * Tertiary tint sets the generate action apart from upload.
 */
private val lambda5: @Composable () -> Unit = { Icon(
            Icons.Filled.AutoAwesome,
            contentDescription = stringResource(R.string.character_ai_generate_portrait),
            tint = MaterialTheme.colorScheme.tertiary
        ) }
