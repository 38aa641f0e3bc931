/*
 * Draws the Sessions screen's Material 3 top app bar. The title slot shows
 * SessionsScreenTopBarTitle with the dashboard flag, both title strings and the session rows. The
 * actions slot shows SessionsScreenTopBarActions with the view model, the file-import launcher,
 * the showDashboardLayout and showCreate state holders and the description strings. All the work
 * happens in the composable companion invoke, so callers use the class name like a composable
 * function call.
 */
package com.selvoria.app.ui.screens.sessions

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Top app bar for Sessions screen. */
@OptIn(ExperimentalMaterial3Api::class)
internal class SessionsScreenTopBarContent private constructor(
    private val dashboardVisible: Boolean,
    private val dashboardTitle: String,
    private val titleText: String,
    private val sessionRows: State<List<SessionListRow>>,
    private val viewModel: SessionsViewModel,
    private val importFileLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val dashboardRefreshDesc: String,
    private val showDashboardLayout: MutableState<Boolean>,
    private val refreshDesc: String,
    private val importDesc: String,
    private val showCreate: MutableState<Boolean>,
    private val newSessionDesc: String,
) {
    companion object {
        /**
         * Composable because it emits TopAppBar directly. Its parameters go unchanged to the title
         * and actions slots, and dashboardVisible is passed to both.
         */
        @Composable
        operator fun invoke(
            dashboardVisible: Boolean,
            dashboardTitle: String,
            titleText: String,
            sessionRows: State<List<SessionListRow>>,
            viewModel: SessionsViewModel,
            importFileLauncher: ManagedActivityResultLauncher<String, Uri?>,
            dashboardRefreshDesc: String,
            showDashboardLayout: MutableState<Boolean>,
            refreshDesc: String,
            importDesc: String,
            showCreate: MutableState<Boolean>,
            newSessionDesc: String,
        ) {
            // TopAppBar is experimental in Material 3, and the class-level opt-in covers this
            // call. Only the container color is overridden, set to the theme's surface color;
            // every other bar color keeps its TopAppBarDefaults value.
            TopAppBar(
                title = {
                    SessionsScreenTopBarTitle(
                        dashboardVisible = dashboardVisible,
                        dashboardTitle = dashboardTitle,
                        titleText = titleText,
                        sessionRows = sessionRows,
                    )
                },
                actions = {
                    SessionsScreenTopBarActions(
                        dashboardVisible = dashboardVisible,
                        viewModel = viewModel,
                        importFileLauncher = importFileLauncher,
                        dashboardRefreshDesc = dashboardRefreshDesc,
                        showDashboardLayout = showDashboardLayout,
                        refreshDesc = refreshDesc,
                        importDesc = importDesc,
                        showCreate = showCreate,
                        newSessionDesc = newSessionDesc,
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        }
    }
}
