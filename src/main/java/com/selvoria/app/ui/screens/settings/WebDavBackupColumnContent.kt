/*
 * Renders the WebDAV backup settings form as a column of controls: an enable switch, fields for
 * URL, username, password and encryption password, save and test buttons, and an optional result
 * line. The class keeps no state of its own. Each control shows a value passed in at construction
 * and reports edits through the matching setter, so the caller owns the state and must rebuild
 * this content with the new values before an edit appears. Save sends all five current inputs to
 * vm.saveConfig, while the test button sends only the URL, username and password to
 * vm.testConnection. The outcome comes back as testResult and is colored by matching it against
 * the localized success string.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.data.model.WebDavConfig
import com.selvoria.app.ui.components.SectionHeader

/**
 * WebDAV 配置卡片的列内容。
 * 所需的输入值、回调与 ViewModel 通过构造参数传入。
 */
internal class WebDavBackupColumnContent(
    private val urlInput: String,
    private val setUrlInput: (String) -> Unit,
    private val usernameInput: String,
    private val setUsernameInput: (String) -> Unit,
    private val enabledInput: Boolean,
    private val setEnabledInput: (Boolean) -> Unit,
    private val passwordInput: String,
    private val setPasswordInput: (String) -> Unit,
    private val encryptionPasswordInput: String,
    private val setEncryptionPasswordInput: (String) -> Unit,
    private val config: WebDavConfig,
    private val vm: WebDavBackupViewModel,
    private val testResult: String?,
) {
    /**
     * As an operator, an instance is called like a function, as content(scope), and that call must
     * happen inside a composable context.
     */
    @Composable
    operator fun invoke(glassCard: ColumnScope) {
        SectionHeader(
            title = stringResource(R.string.webdav_config_title),
            subtitle = stringResource(R.string.webdav_config_subtitle),
        )
        Spacer(modifier = Modifier.height(12.dp))

        // 启用开关
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight of 1f gives the two labels all the width the switch does not use, which
            // keeps the switch at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.webdav_enabled),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = stringResource(R.string.webdav_enabled_desc),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The switch shows enabledInput only. Toggling it just calls setEnabledInput, so it
            // moves only after the caller recomposes with the new value.
            Switch(
                checked = enabledInput,
                onCheckedChange = setEnabledInput,
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // WebDAV 地址
        OutlinedTextField(
            value = urlInput,
            onValueChange = setUrlInput,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.webdav_url)) },
            placeholder = { Text(stringResource(R.string.webdav_url_placeholder)) },
            singleLine = true,
        )

        Spacer(modifier = Modifier.height(8.dp))

        // 用户名
        OutlinedTextField(
            value = usernameInput,
            onValueChange = setUsernameInput,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.webdav_username)) },
            singleLine = true,
        )

        // The masking below changes only how the text is drawn. The raw password still goes to
        // setPasswordInput and to the view model.
        Spacer(modifier = Modifier.height(8.dp))

        // 密码
        OutlinedTextField(
            value = passwordInput,
            onValueChange = setPasswordInput,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(passwordLabel()) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )

        // The encryption password is masked the same way and is passed only to saveConfig, never
        // to testConnection.
        Spacer(modifier = Modifier.height(8.dp))

        // 加密密码
        OutlinedTextField(
            value = encryptionPasswordInput,
            onValueChange = setEncryptionPasswordInput,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(encryptionPasswordLabel()) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )

        // The gap above the buttons is 12dp rather than 8dp, which sets the actions apart from the
        // fields.
        Spacer(modifier = Modifier.height(12.dp))

        // 操作按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons take weight 1f, so they split the row width equally after the 8dp gap.
            // Each click reads the constructor values of this instance, meaning the inputs as they
            // were when it was built.
            Button(
                onClick = {
                    vm.saveConfig(
                        enabled = enabledInput,
                        url = urlInput,
                        username = usernameInput,
                        password = passwordInput,
                        encryptionPassword = encryptionPasswordInput,
                    )
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                ),
            ) {
                Text(stringResource(R.string.save_config))
            }

            // Testing does not depend on the enable switch or on saving first. It checks the typed
            // credentials as they stand.
            OutlinedButton(
                onClick = { vm.testConnection(urlInput, usernameInput, passwordInput) },
                modifier = Modifier.weight(1f),
            ) {
                Text(stringResource(R.string.webdav_test_connection))
            }
        }

        // 测试结果
        if (testResult != null) {
            // This spacer sits inside the null check, so with no result the column ends directly
            // under the buttons with no extra gap.
            Spacer(modifier = Modifier.height(8.dp))
            // Only an exact match with the localized success text counts as success. For example,
            // a non-null message such as a failure reason falls through to the error color below.
            val isSuccess = testResult == stringResource(R.string.webdav_connection_success)
            Text(
                text = testResult,
                color = if (isSuccess) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.error
                },
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    // 密码输入框的标签文本
    @Composable
    private fun passwordLabel(): String = stringResource(R.string.webdav_password)

    // 加密密码输入框的标签文本
    @Composable
    private fun encryptionPasswordLabel(): String = stringResource(R.string.webdav_encryption_password)
}
