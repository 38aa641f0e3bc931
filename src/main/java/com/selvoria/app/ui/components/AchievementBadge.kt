/*
 * Draws circular achievement badges and finds the localized text shown with them. AchievementBadge
 * looks an ID up through AchievementManager.targetFor. It uses the target's metric to choose
 * either a cell of a shared 2x2 atlas or a standalone drawable, and colors the ring through
 * achievementTierColor. Locked badges are dimmed and covered with a lock icon. The other functions
 * map IDs, metrics and tiers to string resources; those calling stringResource must run inside
 * composition.
 */
package com.selvoria.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.data.local.AchievementManager

import java.text.NumberFormat

@Composable
fun AchievementBadge(
    achievementId: String,
    unlocked: Boolean,
    modifier: Modifier = Modifier.size(72.dp),
) {
    // The context supplies the resources that ImageBitmap.imageResource decodes below.
    val context = LocalContext.current
    // An ID with no target falls back to the TOKENS sprite, and its null tier gives the neutral
    // gray ring.
    val target = AchievementManager.targetFor(achievementId)
    val metric = target?.metric ?: AchievementManager.Target.Metric.TOKENS
    val tier = target?.tier
    val tierColor = achievementTierColor(tier)
    // Position of the badge in the 2x2 atlas; null when the metric has its own drawable.
    val atlasOrder = when (metric) {
        AchievementManager.Target.Metric.TOKENS -> 0
        AchievementManager.Target.Metric.MESSAGES -> 1
        AchievementManager.Target.Metric.SESSIONS -> 2
        AchievementManager.Target.Metric.HIGH_AFFECTION_CHARACTERS -> 3
        else -> null
    }
    // All four atlas metrics load the same atlas image; every other metric loads its own full
    // drawable.
    val badgeImage = if (atlasOrder != null) {
        ImageBitmap.imageResource(context.resources, R.drawable.achievement_badges_atlas)
    } else {
        ImageBitmap.imageResource(context.resources, achievementBadgeDrawable(metric))
    }
    // An atlas cell is half the image's width and half its height, using integer division, so an
    // odd side drops its last pixel column or row. A standalone drawable uses its whole size.
    val spriteWidth = if (atlasOrder != null) badgeImage.width / 2 else badgeImage.width
    val spriteHeight = if (atlasOrder != null) badgeImage.height / 2 else badgeImage.height
    // The slot index gives column = index % 2 and row = index / 2. For a 512x512 atlas with
    // 256-pixel cells, slot 1 starts at (256, 0), slot 2 at (0, 256) and slot 3 at (256, 256).
    val spriteOffset = if (atlasOrder != null) {
        IntOffset(
            x = atlasOrder % 2 * spriteWidth,
            y = atlasOrder / 2 * spriteHeight,
        )
    } else {
        IntOffset.Zero
    }
    // Clipping before the background keeps the dark fill circular, and the border paints the tier
    // color as a 2 dp ring on the same circle.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(Color(0xFF171923))
            .border(2.dp, tierColor, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // dstSize takes the canvas size, so the source cell is scaled to fill the box whatever its
        // pixel size.
        Canvas(Modifier.fillMaxSize().clip(CircleShape)) {
            drawImage(
                image = badgeImage,
                srcOffset = spriteOffset,
                srcSize = IntSize(spriteWidth, spriteHeight),
                dstSize = IntSize(size.width.toInt(), size.height.toInt()),
                alpha = if (unlocked) 1f else 0.34f,
            )
            // Locked badges get two dimming layers: the image is drawn at 34% opacity, then a 48%
            // black circle is painted over it.
            if (!unlocked) {
                drawCircle(color = Color.Black.copy(alpha = 0.48f))
            }
        }
        // The lock is centered at 34% of the box. Its contentDescription is null, so screen
        // readers do not announce it on its own.
        if (!unlocked) {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(0.34f),
                tint = Color.White.copy(alpha = 0.86f),
            )
        }
    }
}

/**
 * This is reached only when no atlas slot exists, so the atlas fallback branch is not hit by the
 * three metrics handled here.
 */
private fun achievementBadgeDrawable(
    metric: AchievementManager.Target.Metric,
): Int = when (metric) {
    AchievementManager.Target.Metric.CHARACTERS -> R.drawable.achievement_badge_characters
    AchievementManager.Target.Metric.WORLD_BOOKS -> R.drawable.achievement_badge_world_books
    AchievementManager.Target.Metric.FAVORITE_SESSIONS -> R.drawable.achievement_badge_favorite_sessions
    else -> R.drawable.achievement_badges_atlas
}

/**
 * Each color is packed ARGB with full alpha. The null branch covers IDs that have no target, which
 * the badge passes in as a null tier.
 */
fun achievementTierColor(tier: AchievementManager.Target.Tier?): Color = when (tier) {
    AchievementManager.Target.Tier.BRONZE -> Color(0xFFBD7953)
    AchievementManager.Target.Tier.SILVER -> Color(0xFFC8D1DD)
    AchievementManager.Target.Tier.GOLD -> Color(0xFFFFC857)
    AchievementManager.Target.Tier.PLATINUM -> Color(0xFF72DED7)
    AchievementManager.Target.Tier.DIAMOND -> Color(0xFFB497FF)
    null -> Color(0xFF9BA3B2)
}

/**
 * IDs must match exactly, case included. Any unlisted ID resolves to the generic
 * unknown-achievement string instead of failing.
 */
fun achievementTitleRes(id: String): Int = when (id) {
    "token_1000" -> R.string.achievement_token_1000
    "token_10000" -> R.string.achievement_token_10000
    "token_100000" -> R.string.achievement_token_100000
    "token_1000000" -> R.string.achievement_token_1000000
    "token_10000000" -> R.string.achievement_token_10000000
    "messages_10" -> R.string.achievement_messages_10
    "messages_100" -> R.string.achievement_messages_100
    "messages_1000" -> R.string.achievement_messages_1000
    "messages_5000" -> R.string.achievement_messages_5000
    "messages_10000" -> R.string.achievement_messages_10000
    "sessions_1" -> R.string.achievement_sessions_1
    "sessions_10" -> R.string.achievement_sessions_10
    "sessions_50" -> R.string.achievement_sessions_50
    "sessions_100" -> R.string.achievement_sessions_100
    "sessions_500" -> R.string.achievement_sessions_500
    "high_affection_characters_3" -> R.string.achievement_high_affection_characters_3
    "high_affection_characters_5" -> R.string.achievement_high_affection_characters_5
    "high_affection_characters_10" -> R.string.achievement_high_affection_characters_10
    "high_affection_characters_20" -> R.string.achievement_high_affection_characters_20
    "first_affection_100" -> R.string.achievement_first_affection_100
    "characters_1" -> R.string.achievement_characters_1
    "characters_3" -> R.string.achievement_characters_3
    "characters_10" -> R.string.achievement_characters_10
    "characters_30" -> R.string.achievement_characters_30
    "characters_100" -> R.string.achievement_characters_100
    "world_books_1" -> R.string.achievement_world_books_1
    "world_books_3" -> R.string.achievement_world_books_3
    "world_books_10" -> R.string.achievement_world_books_10
    "world_books_30" -> R.string.achievement_world_books_30
    "world_books_100" -> R.string.achievement_world_books_100
    "favorite_sessions_1" -> R.string.achievement_favorite_sessions_1
    "favorite_sessions_5" -> R.string.achievement_favorite_sessions_5
    "favorite_sessions_20" -> R.string.achievement_favorite_sessions_20
    "favorite_sessions_50" -> R.string.achievement_favorite_sessions_50
    "favorite_sessions_100" -> R.string.achievement_favorite_sessions_100
    else -> R.string.achievements_unknown
}

/**
 * This is composable because stringResource reads the resources of the current composition's
 * configuration.
 */
@Composable
fun achievementTitle(id: String): String = stringResource(achievementTitleRes(id))

@Composable
fun achievementDescription(target: AchievementManager.Target): String {
    // getIntegerInstance groups digits by the default locale, so a target of 10000 becomes
    // "10,000" in an English locale before it is substituted into the requirement string.
    val targetValue = NumberFormat.getIntegerInstance().format(target.target)
    // This when has no else branch, so it must cover every Metric value. Adding a metric breaks
    // compilation here until a requirement string is mapped for it.
    return when (target.metric) {
        AchievementManager.Target.Metric.TOKENS ->
            stringResource(R.string.achievement_requirement_tokens, targetValue)
        AchievementManager.Target.Metric.MESSAGES ->
            stringResource(R.string.achievement_requirement_messages, targetValue)
        AchievementManager.Target.Metric.SESSIONS ->
            stringResource(R.string.achievement_requirement_sessions, targetValue)
        AchievementManager.Target.Metric.HIGH_AFFECTION_CHARACTERS ->
            stringResource(R.string.achievement_requirement_high_affection_characters, targetValue)
        AchievementManager.Target.Metric.CHARACTERS ->
            stringResource(R.string.achievement_requirement_characters, targetValue)
        AchievementManager.Target.Metric.WORLD_BOOKS ->
            stringResource(R.string.achievement_requirement_world_books, targetValue)
        AchievementManager.Target.Metric.FAVORITE_SESSIONS ->
            stringResource(R.string.achievement_requirement_favorite_sessions, targetValue)
    }
}

/**
 * The mapping is exhaustive over Tier with no fallback, so each new tier needs its own label
 * resource here and a color in achievementTierColor.
 */
@Composable
fun achievementTierLabel(tier: AchievementManager.Target.Tier): String = stringResource(
    when (tier) {
        AchievementManager.Target.Tier.BRONZE -> R.string.achievement_tier_bronze
        AchievementManager.Target.Tier.SILVER -> R.string.achievement_tier_silver
        AchievementManager.Target.Tier.GOLD -> R.string.achievement_tier_gold
        AchievementManager.Target.Tier.PLATINUM -> R.string.achievement_tier_platinum
        AchievementManager.Target.Tier.DIAMOND -> R.string.achievement_tier_diamond
    },
)

/**
 * This is exhaustive over Metric like achievementDescription, so a new metric also needs a
 * category string here.
 */
@Composable
fun achievementCategoryLabel(metric: AchievementManager.Target.Metric): String = stringResource(
    when (metric) {
        AchievementManager.Target.Metric.TOKENS -> R.string.achievement_category_tokens
        AchievementManager.Target.Metric.MESSAGES -> R.string.achievement_category_messages
        AchievementManager.Target.Metric.SESSIONS -> R.string.achievement_category_sessions
        // HIGH_AFFECTION_CHARACTERS is shown under the broader affection category label.
        AchievementManager.Target.Metric.HIGH_AFFECTION_CHARACTERS -> R.string.achievement_category_affection
        AchievementManager.Target.Metric.CHARACTERS -> R.string.achievement_category_characters
        AchievementManager.Target.Metric.WORLD_BOOKS -> R.string.achievement_category_world_books
        AchievementManager.Target.Metric.FAVORITE_SESSIONS -> R.string.achievement_category_favorite_sessions
    },
)
