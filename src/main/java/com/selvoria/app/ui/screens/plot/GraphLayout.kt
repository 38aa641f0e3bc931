package com.selvoria.app.ui.screens.plot

/** 圖形排版結果：每個 node 的座標，以及整個 canvas 的大小。 */
internal data class GraphLayout(
    val positions: Map<String, Pair<Float, Float>>,
    val totalWidth: Float,
    val totalHeight: Float
)
