/*
 * Lets the user type a prompt, pick an ImageSizeOption and an image count, then shows the images
 * ImageGenerationPlaygroundViewModel returns. The form inputs live in remembered state owned by
 * this screen and are handed, with the view model, to ImageGenerationParamsContent. Results,
 * loading and error come back as flows. ImageSizeDropdownContent takes `selectedSize` and
 * `sizeExpanded` as MutableState, so a menu choice updates the same holder the screen owns.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.selvoria.app.R
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay
import com.selvoria.app.ui.components.SectionHeader

/** 生图试验台：提示词、尺寸、张数（[ImageGenerationParamsContent]），下方显示生成的图。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageGenerationPlaygroundScreen(onNavigateBack: () -> Unit) {
    val vm: ImageGenerationPlaygroundViewModel = viewModel()
    // Inputs use plain `remember`, so they reset when the screen leaves composition or on a
    // configuration change. The results survive in the view model. Defaults are an empty prompt,
    // the square size and one image.
    val prompt = remember { mutableStateOf("") }
    val sizeExpanded = remember { mutableStateOf(false) }
    val selectedSize = remember { mutableStateOf(ImageSizeOption.SQUARE) }
    val n = remember { mutableStateOf(1) }
    val loading = vm.loading.collectAsState()
    val error = vm.error.collectAsState()
    val results = vm.results.collectAsState()
    // TopBarNavigationIcon returns a composable lambda that is invoked in place.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.imggen_title)) }, navigationIcon = { TopBarNavigationIcon(onNavigateBack)() })
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // The banner sits at the top of the scrolling column, and dismissing it calls
            // `vm.clearError`.
            error.value?.let { ErrorBanner(it, onDismiss = vm::clearError); Spacer(Modifier.height(12.dp)) }
            GlassCard(Modifier.fillMaxWidth()) {
                // `with` makes the constructed object the receiver, so its `Content` member can be
                // called inside the card.
                with(ImageGenerationParamsContent(vm, prompt, sizeExpanded, selectedSize, n, loading)) { Content() }
            }
            // The results section appears only when there is at least one image, and its subtitle
            // count is `results.size`.
            if (results.value.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                SectionHeader(title = stringResource(R.string.imggen_results), subtitle = stringResource(R.string.imggen_results_count, results.value.size))
                // Images are laid out in a plain `forEach` inside the scrolling Column, so every
                // result is composed at once rather than lazily.
                results.value.forEach { image ->
                    Spacer(Modifier.height(8.dp))
                    // Each image gets a 1:1 box with Fit scaling. A 1024x1792 portrait result is
                    // therefore shown whole at reduced width rather than cropped.
                    AsyncImage(
                        model = image.uri,
                        contentDescription = stringResource(R.string.imggen_generated_image),
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxWidth().aspectRatio(1f),
                    )
                    // Labels each image with the model that produced it.
                    Text(stringResource(R.string.imggen_model_label, image.modelName), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // The overlay covers the whole content whenever loading is true, even while older results
        // are on screen.
        LoadingOverlay(isVisible = loading.value, message = stringResource(R.string.imggen_generating))
    }
}

/** 尺寸下拉框的内容（在 ExposedDropdownMenuBox 里）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ImageSizeDropdownContent(selectedSize: MutableState<ImageSizeOption>, sizeExpanded: MutableState<Boolean>) {
    // The read-only field only anchors the menu. Its text is the label plus the raw size, such as
    // "<label> (1024x1024)". PrimaryNotEditable marks it as a non-editable anchor.
    OutlinedTextField(
        value = "${stringResource(selectedSize.value.label)} (${selectedSize.value.size})",
        onValueChange = {},
        readOnly = true,
        label = { Text(stringResource(R.string.imggen_size_label)) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(sizeExpanded.value) },
        modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
    )
    // Picking an option sets the selection and collapses the menu; dismissing only collapses it.
    ExposedDropdownMenu(expanded = sizeExpanded.value, onDismissRequest = { sizeExpanded.value = false }) {
        // `entries` keeps declaration order, so the menu lists square, portrait, landscape.
        ImageSizeOption.entries.forEach { option ->
            DropdownMenuItem(
                text = { Text("${stringResource(option.label)} (${option.size})") },
                onClick = { selectedSize.value = option; sizeExpanded.value = false },
            )
        }
    }
}
