package com.selvoria.app.ui.screens.plot

/**
 * Display mode of the plot graph: graph view or linear timeline.
 */
internal enum class StoryGraphView {
    Graph,
    Timeline,
}
