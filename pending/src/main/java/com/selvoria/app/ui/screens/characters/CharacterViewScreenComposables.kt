package com.selvoria.app.ui.screens.characters

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/**
 * Private to this file, so the same names in sibling files do not clash; text and colours resolve
 * on each invocation inside the composition.
 */
private val lambda1: @Composable () -> Unit = { Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.common_back),
                tint = MaterialTheme.colorScheme.onSurface
            ) }

private val lambda2: @Composable () -> Unit = { Icon(
                        Icons.Filled.Edit,
                        contentDescription = stringResource(R.string.common_edit),
                        tint = MaterialTheme.colorScheme.primary
                    ) }

/**
 * Error tint flags deletion as destructive.
 */
private val lambda3: @Composable () -> Unit = { Icon(
                        Icons.Filled.Delete,
                        contentDescription = stringResource(R.string.common_delete),
                        tint = MaterialTheme.colorScheme.error
                    ) }
