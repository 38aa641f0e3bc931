@file:Suppress("unused", "UNCHECKED_CAST")

package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds lambdas that capture nothing. Each is created once and reused, so recomposition passes the
 * same instance every time and parameter-based skipping can compare them by identity.
 */
object `ComposableSingletons$ModernChatScreenKt` {
    /**
     * The first Int is the group key Compose keeps in the slot table. Keep every key unique and
     * unchanged, because a new key counts as a different group and drops any state remembered
     * under it. The false flag marks the lambda as untracked, which is only valid while it reads
     * no outer state. The trailing Int in each FunctionN type is the changed bitmask used for
     * skipping.
     */
    internal val lambda_1: Function3<ModernComposerAction, Composer, Int, Unit> = composableLambdaInstance(1055928688, false, `ComposableSingletons$ModernChatScreenKt$1`) as Function3<ModernComposerAction, Composer, Int, Unit>
    /**
     * RowScope arrives as the receiver, so the body can use Row-only modifiers such as weight.
     */
    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2109993434, false, `ComposableSingletons$ModernChatScreenKt$12`) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1968933540, false, `ComposableSingletons$ModernChatScreenKt$17`) as Function3<RowScope, Composer, Int, Unit>
    /**
     * Function2 slots take no scope and suit plain content parameters such as icons or labels.
     */
    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-2075456863, false, `ComposableSingletons$ModernChatScreenKt$18`) as Function2<Composer, Int, Unit>
    internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(180046946, false, `ComposableSingletons$ModernChatScreenKt$19`) as Function2<Composer, Int, Unit>
    internal val lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2036988256, false, `ComposableSingletons$ModernChatScreenKt$20`) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-580669022, false, `ComposableSingletons$ModernChatScreenKt$21`) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(129632679, false, `ComposableSingletons$ModernChatScreenKt$22`) as Function2<Composer, Int, Unit>
    internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(-985555326, false, `ComposableSingletons$ModernChatScreenKt$23`) as Function2<Composer, Int, Unit>
    internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(1927083142, false, `ComposableSingletons$ModernChatScreenKt$2`) as Function2<Composer, Int, Unit>
    internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(507759111, false, `ComposableSingletons$ModernChatScreenKt$3`) as Function2<Composer, Int, Unit>
    internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(192177764, false, `ComposableSingletons$ModernChatScreenKt$4`) as Function2<Composer, Int, Unit>
    internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(-1352265478, false, `ComposableSingletons$ModernChatScreenKt$5`) as Function2<Composer, Int, Unit>
    internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(-1248545647, false, `ComposableSingletons$ModernChatScreenKt$6`) as Function2<Composer, Int, Unit>
    internal val lambda_15: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(440572012, false, `ComposableSingletons$ModernChatScreenKt$7`) as Function3<RowScope, Composer, Int, Unit>
    /**
     * LazyItemScope bodies run as lazy list items and can use item-level modifiers such as
     * fillParentMaxWidth.
     */
    internal val lambda_16: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1834382612, false, `ComposableSingletons$ModernChatScreenKt$8`) as Function3<LazyItemScope, Composer, Int, Unit>
    internal val lambda_17: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-132147728, false, `ComposableSingletons$ModernChatScreenKt$9`) as Function3<LazyItemScope, Composer, Int, Unit>
    internal val lambda_18: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1428513934, false, `ComposableSingletons$ModernChatScreenKt$10`) as Function3<LazyItemScope, Composer, Int, Unit>
    internal val lambda_19: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(129201416, false, `ComposableSingletons$ModernChatScreenKt$11`) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_20: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(204881474, false, `ComposableSingletons$ModernChatScreenKt$13`) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_21: Function2<Composer, Int, Unit> = composableLambdaInstance(-1971227951, false, `ComposableSingletons$ModernChatScreenKt$14`) as Function2<Composer, Int, Unit>
    internal val lambda_22: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1568294278, false, `ComposableSingletons$ModernChatScreenKt$15`) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_23: Function2<Composer, Int, Unit> = composableLambdaInstance(455552860, false, `ComposableSingletons$ModernChatScreenKt$16`) as Function2<Composer, Int, Unit>
}
