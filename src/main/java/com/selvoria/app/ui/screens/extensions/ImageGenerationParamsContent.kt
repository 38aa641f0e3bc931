/*
 * Renders the image-generation parameter form as a composable whose state lives outside it. The
 * caller supplies the prompt text, the size-menu open flag, the chosen size, the image count and a
 * read-only loading flag. Each input writes straight into its MutableState, so the values survive
 * recomposition and are visible to whoever created them. The generate button reads the current
 * values when clicked and passes them to the view model, and the loading flag disables the button.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Brush
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.ui.components.SectionHeader

/**
 * 提示词、输出尺寸、张数、生成按钮。对应 [ColumnScope.Content] 整列表单。
 */
internal class ImageGenerationParamsContent(
    private val vm: ImageGenerationPlaygroundViewModel,
    private val prompt: androidx.compose.runtime.MutableState<String>,
    private val sizeExpanded: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedSize: androidx.compose.runtime.MutableState<ImageSizeOption>,
    private val n: androidx.compose.runtime.MutableState<Int>,
    private val loading: androidx.compose.runtime.State<Boolean>,
) {
    /**
     * As a ColumnScope extension it can only be called inside a Column, and its children stack in
     * the caller's column. The opt-in is required for ExposedDropdownMenuBox.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ColumnScope.Content() {
            SectionHeader(
                title = stringResource(R.string.imggen_params),
                subtitle = stringResource(R.string.imggen_params_subtitle),
            )
            Spacer(Modifier.height(12.dp))
            // The field starts at three lines and grows to six, then scrolls.
            OutlinedTextField(
                value = prompt.value,
                onValueChange = { prompt.value = it },
                label = { Text(stringResource(R.string.imggen_prompt_hint)) },
                modifier = Modifier.fillMaxWidth(),
                maxLines = 6,
                minLines = 3,
                shape = RoundedCornerShape(12.dp),
            )
            Spacer(Modifier.height(12.dp))
            // Expand requests from the box toggle the shared flag. The dropdown content gets the
            // same holders, so the open state and the selected size are shared with this form.
            ExposedDropdownMenuBox(
                expanded = sizeExpanded.value,
                onExpandedChange = { sizeExpanded.value = it },
                modifier = Modifier.fillMaxWidth(),
            ) {
                ImageSizeDropdownContent(
                    selectedSize = selectedSize,
                    sizeExpanded = sizeExpanded,
                )
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.imggen_count),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The chips act as a single choice from 1 to 4, and tapping one overwrites n. If n
            // holds a value outside that range, no chip is highlighted; for example, n = 5 shows
            // none selected.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                (1..4).forEach { count ->
                    FilterChip(
                        selected = n.value == count,
                        onClick = { n.value = count },
                        label = { Text("$count") },
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // The values are read inside the lambda, so each click sends the latest prompt, size
            // and count. While loading is true the button is disabled, which blocks repeat
            // requests.
            Button(
                onClick = { vm.generate(prompt.value, selectedSize.value, n.value) },
                enabled = !loading.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                ),
            ) {
                // A null description suits this icon because the text beside it already labels the
                // button.
                Icon(Icons.Rounded.Brush, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.imggen_generate))
            }
    }
}
