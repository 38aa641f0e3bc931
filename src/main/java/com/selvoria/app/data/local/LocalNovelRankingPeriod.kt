/*
 * Maps ranking periods to toplist sort values.
 */
package com.selvoria.app.data.local

/** wenku8 排行榜的时段；[sort] 是 toplist.php 的 sort 参数。 */
enum class LocalNovelRankingPeriod(val displayName: String, val sort: String) {
    DAY("日热门榜", "dayvisit"),
    WEEK("周热门榜", "weekvisit"),
    MONTH("月热门榜", "monthvisit"),
    TOTAL("总热门榜", "allvisit");

    companion object {
        /** 命令参数 day/week/month/total（或 日/周/月/总），缺省为总榜。 */
        fun parse(arg: String?): LocalNovelRankingPeriod = entries.firstOrNull { arg != null && (it.name.equals(arg, true) || it.displayName.startsWith(arg)) } ?: TOTAL
    }
}
