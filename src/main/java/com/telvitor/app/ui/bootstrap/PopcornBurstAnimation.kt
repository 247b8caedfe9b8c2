/*
 * Draws a looping loading animation of three kernels that swell, burst into popcorn puffs with
 * flying specks, and fade out. One infinite linear transition supplies a progress value from 0 to
 * 1 every frame. PopcornBurstAnimation offsets that value for each kernel and passes the result to
 * drawPopcornCycle, which picks a phase and calls the kernel, puff and particle helpers. The
 * helpers are DrawScope extensions that share only the colour and angle constants, and they draw
 * nothing but filled circles.
 */
package com.telvitor.app.ui.bootstrap

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.telvitor.app.ui.theme.TelvitorColors
import kotlin.math.cos
import kotlin.math.sin

/**
 * Length of one full cycle from kernel to fade-out, in milliseconds; every phase boundary is a
 * fraction of it.
 */
private const val CYCLE_MILLIS = 1600
/**
 * Kernels sit in POPCORN_COUNT + 1 equal cells across the width, and their cycles are staggered by
 * 1/POPCORN_COUNT.
 */
private const val POPCORN_COUNT = 3
private val KernelColor = Color(0xFF8A5A2B)
private val PuffColor = TelvitorColors.textPrimary
private val PuffShadeColor = Color(0xFFEDE2C8)
/**
 * Burst directions in degrees for the eight specks; specks at even indices are gold and those at
 * odd indices use the puff colour.
 */
private val PARTICLE_ANGLES = listOf(20f, 70f, 130f, 170f, 220f, 260f, 300f, 340f)

@Composable
fun PopcornBurstAnimation(
    modifier: Modifier = Modifier,
) {
    val transition = rememberInfiniteTransition(label = "popcornCycle")
    // Progress climbs linearly from 0 to 1 over CYCLE_MILLIS and then restarts at 0; the jump does
    // not show because each cycle ends with the puff fully faded.
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(CYCLE_MILLIS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "popcornProgress",
    )

    Canvas(modifier.size(160.dp)) {
        // With three kernels cellW is a quarter of the width, so the kernel centres land at 1/4,
        // 2/4 and 3/4 of it.
        val cellW = size.width / (POPCORN_COUNT + 1)
        repeat(POPCORN_COUNT) { i ->
            val stagger = i.toFloat() / POPCORN_COUNT
            // Example: at progress 0.8 the third kernel (stagger 2/3) is at (0.8 + 0.667) % 1 ≈
            // 0.47, which is mid-burst; the modulo keeps every value within 0..1.
            val cycleProgress = (progress + stagger) % 1f
            val cx = cellW * (i + 1)
            // The middle kernel sits at 42% of the height and the outer two at 62%, which gives an
            // arched row.
            val cy = size.height * if (i == 1) 0.42f else 0.62f
            // Base size is a seventh of the shorter side, about 22.9 dp on the 160 dp canvas; the
            // puff later grows to 1.3 times that.
            drawPopcornCycle(
                center = Offset(cx, cy),
                size = minOf(size.width, size.height) / 7f,
                progress = cycleProgress,
            )
        }
    }
}

private fun DrawScope.drawPopcornCycle(center: Offset, size: Float, progress: Float) {
    // There are four phases by progress: the kernel grows until 0.35, pops until 0.55, shows a
    // full puff with scattering specks until 0.85, then fades; each t rescales its phase to 0..1.
    when {
        progress < 0.35f -> {
            val t = progress / 0.35f
            // The kernel grows from 35% to full size.
            val scale = 0.35f + t * 0.65f
            drawKernel(center, size * scale)
        }
        progress < 0.55f -> {
            val t = (progress - 0.35f) / 0.20f
            val kernelScale = 1f - t
            // The kernel is drawn only during the first half of the pop, shrinking as it goes.
            // Example: progress 0.45 gives t 0.5, so the kernel is skipped and the puff is at 0.85
            // scale.
            if (t < 0.5f) {
                drawKernel(center, size * kernelScale)
            }
            // At t = 1 the puff reaches 1.3 and the spread reaches 0.4, exactly the values the
            // next phase starts from, so nothing jumps at 0.55.
            val puffScale = 0.4f + t * 0.9f
            drawPopcornPuff(center, size = size * puffScale, alpha = t.coerceIn(0f, 1f))
            drawParticles(center, size, spread = t * 0.4f, alpha = t)
        }
        progress < 0.85f -> {
            val t = (progress - 0.55f) / 0.30f
            drawPopcornPuff(center, size = size * 1.3f, alpha = 1f)
            // Specks keep moving outward (spread 0.4 to 1.0) while fading to transparent by 0.85.
            drawParticles(center, size, spread = 0.4f + t * 0.6f, alpha = 1f - t)
        }
        else -> {
            // The puff fades out completely before the cycle restarts.
            val t = (progress - 0.85f) / 0.15f
            drawPopcornPuff(center, size = size * 1.3f, alpha = 1f - t)
        }
    }
}

private fun DrawScope.drawKernel(center: Offset, radius: Float) {
    // A radius of zero or less draws nothing.
    if (radius <= 0f) return
    drawCircle(color = KernelColor, radius = radius, center = center)
    // A smaller, half-transparent gold centre is drawn over the kernel.
    drawCircle(
        color = TelvitorColors.goldPrimary.copy(alpha = 0.5f),
        radius = radius * 0.5f,
        center = center,
    )
}

private fun DrawScope.drawPopcornPuff(center: Offset, size: Float, alpha: Float) {
    // Drawing is skipped entirely when the puff is invisible or has no size.
    if (size <= 0f || alpha <= 0f) return
    // Each lobe is an offset and a radius in multiples of size; negative y points up in Compose,
    // so the three lobes with negative y form the crown.
    val lobes = listOf(
        Offset(-0.55f, -0.35f) to 0.62f,
        Offset(0.55f, -0.35f) to 0.62f,
        Offset(0f, -0.6f) to 0.58f,
        Offset(-0.35f, 0.3f) to 0.55f,
        Offset(0.35f, 0.3f) to 0.55f,
        Offset(0f, 0f) to 0.7f,
    )
    lobes.forEach { (offset, radiusFactor) ->
        drawCircle(
            color = PuffColor.copy(alpha = alpha),
            radius = size * radiusFactor,
            center = center + Offset(offset.x * size, offset.y * size),
        )
    }
    // The shade and highlight are drawn after the lobes so they sit on top, and their opacity
    // scales with alpha so they fade along with the puff.
    drawCircle(
        color = PuffShadeColor.copy(alpha = 0.8f * alpha),
        radius = size * 0.4f,
        center = center + Offset(size * 0.2f, size * 0.15f),
    )
    drawCircle(
        color = TelvitorColors.goldPrimary.copy(alpha = 0.35f * alpha),
        radius = size * 0.22f,
        center = center + Offset(-size * 0.25f, -size * 0.1f),
    )
}

private fun DrawScope.drawParticles(center: Offset, size: Float, spread: Float, alpha: Float) {
    if (alpha <= 0f) return
    // Travel grows from 0.8 size at spread 0 to 3.0 size at spread 1, while the speck radius
    // shrinks from 0.12 to 0.06 size.
    val travel = size * (0.8f + spread * 2.2f)
    val particleSize = size * 0.12f * (1f - spread * 0.5f)
    if (particleSize <= 0f) return
    PARTICLE_ANGLES.forEachIndexed { index, angleDeg ->
        val rad = Math.toRadians(angleDeg.toDouble())
        val dx = (cos(rad) * travel).toFloat()
        // Compose's y axis points down, so angles run clockwise from the positive x axis.
        val dy = (sin(rad) * travel).toFloat()
        drawCircle(
            color = (if (index % 2 == 0) TelvitorColors.goldPrimary else PuffColor).copy(alpha = 0.9f * alpha),
            radius = particleSize,
            center = center + Offset(dx, dy),
        )
    }
}
