/*
 * Gives every screen ViewModel one repository, plus a loading flag and an error message as
 * read-only StateFlows. Subclasses run their work through launchResult. It sets loading around the
 * suspend action and routes a Success to the callback or an Error into error, which the UI clears
 * with clearError. showToast and string use the application context, so they need no Activity.
 */
package com.selvoria.app.ui

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.UnifiedRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** 页面 ViewModel 的基类：统一数据源、加载/错误状态、提示与字符串资源。 */
abstract class BaseViewModel : ViewModel() {
    // Public: the view models' extension functions in other files call it too.
    val unified: UnifiedRepository get() = ServiceContainer.unified

    /**
     * Only subclasses write the mutable flows; the UI observes the StateFlow views.
     */
    protected val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    protected val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun clearError() {
        _error.value = null
    }

    /** 执行 [action]；成功交给 [onSuccess]，失败写入 [error]。执行期间 [loading] 为 true。 */
    protected fun <T> launchResult(action: suspend () -> Resource<T>, onSuccess: (T) -> Unit) {
        // Runs in viewModelScope, so the work is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            _loading.value = true
            when (val r = action()) {
                is Resource.Success -> onSuccess(r.data)
                is Resource.Error -> _error.value = r.message
                // Loading carries no data, so nothing changes.
                Resource.Loading -> Unit
            }
            // Reset only after the result is handled, so onSuccess runs while loading is still
            // true.
            _loading.value = false
        }
    }

    fun showToast(msg: String) {
        Toast.makeText(ServiceContainer.appContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * args fill the resource's format placeholders; for example, a string with %1$d and the
     * argument 3 comes back with 3 in its place.
     */
    fun string(@StringRes id: Int, vararg args: Any): String = ServiceContainer.appContext.getString(id, *args)
}
