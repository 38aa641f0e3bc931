/*
 * Lists the user's characters, either as a list or as an adaptive grid, above a search field.
 * CharactersViewModel supplies the characters, error, loading and generating flows, and the search
 * query. The visible items are recomputed from the full list and the query on each recomposition.
 * The view mode, the add menu and the AI dialog flags live here as MutableState and are passed
 * into CharactersTopAppBar, which changes them. Opening a character goes to onSelectCharacter, and
 * creating one goes to onOpenDetail. Imports run through a document picker and a coroutine tied to
 * this composition.
 */
package com.selvoria.app.ui.screens.characters

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.LoadingOverlay
import kotlinx.coroutines.launch

/**
 * The icons are composable lambdas, so their strings and tints resolve in the composition that
 * invokes them.
 */
private val refreshIcon: @Composable () -> Unit = { Icon(
                Icons.Filled.Refresh,
                contentDescription = stringResource(R.string.characters_refresh),
                tint = MaterialTheme.colorScheme.onSurface
            ) }

private val importIcon: @Composable () -> Unit = { Icon(
                Icons.Filled.Upload,
                contentDescription = stringResource(R.string.characters_import_card),
                tint = MaterialTheme.colorScheme.onSurface
            ) }

// 导入选择器接受的类型：角色卡 JSON、ZIP 与 PNG；有的文件管理器不给类型，故带通配。
private val IMPORT_TYPES = arrayOf("application/json", "application/zip", "application/x-zip-compressed", "image/png", "*/*")

/**
 * 角色页（主 pager 的一页）：列表或网格（显示方式存在 prefs.characterViewMode）、搜索、导入角色卡、
 * 新建与 AI 生成。点角色交给 [onSelectCharacter]（查看页），新建交给 [onOpenDetail]（编辑页，id "new"）。
 */
@Composable
fun CharactersScreen(
    onSelectCharacter: (String) -> Unit,
    onOpenDetail: (String) -> Unit,
) {
    // viewModel() gives the model scoped to the owner, so the loaded list survives recomposition.
    val viewModel: CharactersViewModel = viewModel()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val characters = viewModel.characters.collectAsState()
    val error = viewModel.error.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val generating by viewModel.generating.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    // The stored mode is read only when the state is first created. Later switches live in this
    // state, which the top bar receives.
    val viewMode = remember { mutableStateOf(CharacterViewMode.fromStorage(ServiceContainer.prefs.characterViewMode)) }
    val showAddMenu = remember { mutableStateOf(false) }
    val showAiDialog = remember { mutableStateOf(false) }
    // A cancelled picker yields null and nothing happens. Otherwise the import runs in the
    // composition's scope, which is cancelled if the screen leaves composition.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { CharactersImportAction(viewModel, context, uri)(this) }
    }
    // Filtering runs on every recomposition from the full list and the current query, so typing
    // updates the results immediately.
    val shown = viewModel.filter(characters.value, query)
    val listState = rememberLazyListState()
    val gridState = rememberLazyGridState()
    // The error row is the first item: the lists keep their first visible row by key, so a new
    // error would stay above the viewport without this scroll.
    LaunchedEffect(error.value) {
        if (error.value != null) {
            listState.scrollToItem(0)
            gridState.scrollToItem(0)
        }
    }
    // The list and the grid each get their own open callback, built from a different action
    // wrapper around the same onSelectCharacter.
    val onOpen: (CharacterPreset) -> Unit = { OpenCharacterAction(it, onSelectCharacter)() }
    val onOpenGrid: (CharacterPreset) -> Unit = { OpenCharacterGridAction(it, onSelectCharacter)() }

    Scaffold(
        topBar = { CharactersTopAppBar(characters, viewModel, importLauncher, viewMode, showAddMenu, onOpenDetail, showAiDialog) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            Column(Modifier.fillMaxSize()) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { viewModel.searchQuery.value = it },
                    placeholder = { Text(stringResource(R.string.common_search)) },
                    leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                )
                // The empty state shows only when nothing matches, no error is pending and no load
                // is running. So a query that filters out every character also shows it, and a
                // failed load shows the error row instead.
                when {
                    shown.isEmpty() && error.value == null && !loading -> {
                        EmptyState(
                            title = stringResource(R.string.characters_empty_title),
                            subtitle = stringResource(R.string.characters_empty_hint),
                            modifier = Modifier.weight(1f),
                            icon = {
                                Row {
                                    IconButton(onClick = { viewModel.load() }) { refreshIcon() }
                                    IconButton(onClick = { importLauncher.launch(IMPORT_TYPES) }) { importIcon() }
                                }
                            },
                        )
                    }
                    // Any mode other than LIST falls through to the grid branch below.
                    viewMode.value == CharacterViewMode.LIST -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 96.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The error row goes at index 0, which is the position the scroll effect
                        // above targets.
                        if (error.value != null) item { CharactersErrorItem(viewModel, error) }
                        // The key is the preset id, or the object's hashCode when the id is null.
                        // Keys within one lazy list must be distinct.
                        items(
                            count = shown.size,
                            key = CharactersListItemsKey({ (it as CharacterPreset).id ?: it.hashCode() }, shown),
                            contentType = CharactersListItemsContentType(CharactersListItemsNullContentType, shown),
                        ) { i -> CharactersListItemsContent(shown, onOpen)(this, i) }
                    }
                    else -> LazyVerticalGrid(
                        columns = GridCells.Adaptive(140.dp),
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 96.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // maxLineSpan makes the error row take the full width, whatever the column
                        // count.
                        if (error.value != null) item(span = { GridItemSpan(maxLineSpan) }) { CharactersErrorGridItem(viewModel, error) }
                        // Each character fills one cell. GridCells.Adaptive(140.dp) fits as many
                        // columns as allow at least 140dp each. For example, a 328dp content area
                        // with 8dp spacing gives (328+8)/(140+8) ≈ 2.27, so 2 columns.
                        items(
                            count = shown.size,
                            key = CharactersGridItemsKey({ (it as CharacterPreset).id ?: it.hashCode() }, shown),
                            span = CharactersGridItemsSpan({ _, _ -> GridItemSpan(1) }, shown),
                            contentType = CharactersGridItemsContentType(CharactersGridItemsNullContentType, shown),
                        ) { i -> CharactersGridItemsContent(shown, onOpenGrid)(this, i) }
                    }
                }
            }
            // The blocking overlay appears only during a load with no characters yet. A refresh
            // with data already present keeps the list visible.
            LoadingOverlay(isVisible = loading && characters.value.isEmpty())
            // AI generation has its own overlay and message, independent of list loading.
            LoadingOverlay(isVisible = generating, message = stringResource(R.string.characters_generating_msg))
        }
    }
    // The dialog closes before generation starts. onSelectCharacter is passed along to
    // aiGenerateCharacter as its callback.
    if (showAiDialog.value) {
        AiGenerateCharacterDialog(
            onDismiss = { showAiDialog.value = false },
            onGenerate = { idea ->
                showAiDialog.value = false
                viewModel.aiGenerateCharacter(idea, onSelectCharacter)
            },
        )
    }
}
