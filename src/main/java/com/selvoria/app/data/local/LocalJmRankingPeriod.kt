/*
 * Maps a ranking period to its query value; parse falls back to WEEK.
 */
package com.selvoria.app.data.local

/** 禁漫排行的时段；[param] 是 categories/filter 的 t 参数。 */
enum class LocalJmRankingPeriod(val displayName: String, val param: String) {
    DAY("日排行", "t"),
    WEEK("周排行", "w"),
    MONTH("月排行", "m"),
    ALL("总排行", "a");

    companion object {
        /**
         * Matches the enum name case-insensitively or a prefix of the display name, so "日" gives
         * DAY.
         */
        fun parse(arg: String?): LocalJmRankingPeriod = entries.firstOrNull { arg != null && (it.name.equals(arg, true) || it.displayName.startsWith(arg)) } ?: WEEK
    }
}
