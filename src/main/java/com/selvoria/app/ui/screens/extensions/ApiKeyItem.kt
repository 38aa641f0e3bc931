package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.ApiKey
import com.selvoria.app.ui.components.GlassCard

/** 一个 API Key 的卡片：名称、遮盖后的 key、创建时间与查看 / 编辑 / 删除。 */
@Composable
internal fun ApiKeyItem(key: ApiKey, onEdit: () -> Unit, onView: () -> Unit, onDelete: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth()) {
        Text(key.name ?: "", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
        key.key?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        key.createdAt?.let { Text(stringResource(R.string.apikeys_created_label, it), style = MaterialTheme.typography.bodySmall) }
        Row {
            TextButton(onClick = onView) { Text(stringResource(R.string.apikeys_view_key)) }
            TextButton(onClick = onEdit) { Text(stringResource(R.string.common_edit)) }
            TextButton(onClick = onDelete) { Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** 列表用的形式：点按动作改写页面的表单与删除确认状态。 */
@Composable
internal fun ApiKeyItem(
    key: ApiKey,
    vm: ApiKeysViewModel,
    editingKey: MutableState<ApiKey?>,
    showForm: MutableState<Boolean>,
    deleteTarget: MutableState<ApiKey?>,
) = ApiKeyItem(
    key = key,
    onEdit = remember(key) { EditKeyAction(key, editingKey, showForm) },
    onView = remember(key, vm) { ViewKeyAction(key, vm) },
    onDelete = remember(key) { DeleteKeyAction(key, deleteTarget) },
)

@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.ApiKeysErrorBanner(
    error: androidx.compose.runtime.State<String?>,
    vm: ApiKeysViewModel,
) = ErrorBannerItem(vm, error)(this)
