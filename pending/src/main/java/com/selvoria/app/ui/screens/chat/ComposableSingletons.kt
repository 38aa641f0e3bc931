package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the WorkspaceScreen composable lambdas as shared singletons.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$WorkspaceScreenKt` {
    /**
     * Each int is the Compose group key for its lambda and must stay distinct. False marks the
     * lambda untracked, since each block is a shared INSTANCE object that captures nothing.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1663358111, false, `ComposableSingletons$WorkspaceScreenKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1081977202, false, `ComposableSingletons$WorkspaceScreenKt$2`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -398538763, false, `ComposableSingletons$WorkspaceScreenKt$3`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1969720639, false, `ComposableSingletons$WorkspaceScreenKt$4`.INSTANCE
    ) as Function2<Composer, Int, Unit>
}
