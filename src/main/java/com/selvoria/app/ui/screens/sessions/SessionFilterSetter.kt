/*
 * Wraps the view model as a (SessionFilter) -> Unit function object, so a filter choice can be
 * handed over wherever a plain callback is expected.
 */
package com.selvoria.app.ui.screens.sessions

/** Forwards a selected filter to [SessionsViewModel.setFilter]. */
private class SessionFilterSetter(
    private val viewModel: SessionsViewModel,
) : (SessionFilter) -> Unit {
    companion object {
        operator fun invoke(viewModel: SessionsViewModel): (SessionFilter) -> Unit =
            SessionFilterSetter(viewModel)
    }

    override fun invoke(filter: SessionFilter) = viewModel.setFilter(filter)
}
