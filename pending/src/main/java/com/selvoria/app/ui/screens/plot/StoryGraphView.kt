package com.selvoria.app.ui.screens.plot

/**
 * Display mode of the plot graph: graph view or linear timeline.
 */
private enum class StoryGraphView {
    Graph,
    Timeline,
}
