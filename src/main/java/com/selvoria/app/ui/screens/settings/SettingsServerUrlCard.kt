package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ui.components.SectionHeader

/** 设置主页卡片（服务器模式）：服务器地址，保存后下次请求即用新地址。 */
internal class SettingsServerUrlCard(private val serverUrlInput: MutableState<String>, private val viewModel: SettingsViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        SectionHeader(stringResource(R.string.settings_server_config))
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = serverUrlInput.value,
            onValueChange = { serverUrlInput.value = it },
            label = { Text(stringResource(R.string.settings_server_address)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        Button(onClick = { viewModel.saveServerUrl(serverUrlInput.value) }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.settings_save_address))
        }
    }
}
