/*
 * Plays a timed splash animation and then calls a callback: a large "P" fades and grows in, then
 * dissolves; the word "TELVITOR" fades in and is uncovered left to right, then shrinks and fades
 * out; a popcorn emoji bounces in; finally the whole screen fades out. Each visual property is its
 * own Animatable, read inside graphicsLayer or drawWithContent lambdas. One LaunchedEffect drives
 * all of them through child coroutines that share a single clock through fixed delays. In
 * inspection mode the values start at their final state, so a preview shows a static frame.
 */
package com.telvitor.app.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.theme.TelvitorColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(onFinished: () -> Unit = {}) {
    // When this is true, the initial values below are the end state and no timeline runs.
    val inPreview = LocalInspectionMode.current

    val pAlpha = remember { Animatable(0f) }
    // The P starts at 70% size so it grows into place while fading in.
    val pScale = remember { Animatable(if (inPreview) 1f else 0.7f) }

    val wordReveal = remember { Animatable(if (inPreview) 1f else 0f) }
    val wordAlpha = remember { Animatable(if (inPreview) 1f else 0f) }
    val wordScale = remember { Animatable(1f) }

    val popcornAlpha = remember { Animatable(if (inPreview) 1f else 0f) }
    val popcornScale = remember { Animatable(if (inPreview) 1f else 0f) }
    // The emoji starts tilted -15 degrees and swings through 5 degrees to upright.
    val popcornRotation = remember { Animatable(if (inPreview) 0f else -15f) }

    val screenAlpha = remember { Animatable(1f) }

    val easeOutSoft = CubicBezierEasing(0.2f, 0.8f, 0.2f, 1f)
    val easeReveal = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
    // A control y above 1 makes the curve overshoot its target before settling, which produces the
    // bounce.
    val easeBounce = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)

    // The Unit key runs this once while the composable stays in composition. The child launches
    // run concurrently, so every phase is timed from the effect's start.
    LaunchedEffect(Unit) {
        if (inPreview) {
            popcornAlpha.snapTo(1f)
            popcornScale.snapTo(1f)
        } else {
            // Phase 1 — P appears + scales to focus point (0-500ms)
            launch { pScale.animateTo(1f, tween(500, easing = easeOutSoft)) }
            launch {
                // These two calls run one after the other in one coroutine, so the fade-out covers
                // 500 to 800ms.
                pAlpha.animateTo(1f, tween(500, easing = easeOutSoft))
                // Phase 2 — P dissolves (500-800ms)
                pAlpha.animateTo(0f, tween(300, easing = LinearEasing))
            }

            // Phase 3 — "TELVITOR" fades in and is revealed left-to-right, then shrinks and fades out
            launch {
                // The word starts at 450ms, overlapping the P's dissolve.
                delay(450)
                launch { wordAlpha.animateTo(1f, tween(225, easing = LinearEasing)) }
                // The reveal suspends until done, covering 450 to 1950ms; the 225ms fade-in runs
                // alongside it.
                wordReveal.animateTo(1f, tween(1500, easing = easeReveal))
                // The fade and shrink run together, from 1950 to 2250ms.
                launch { wordAlpha.animateTo(0f, tween(300, easing = LinearEasing)) }
                wordScale.animateTo(0.85f, tween(300, easing = LinearEasing))
            }

            // Phase 4 — Popcorn emoji bounces in (from 1950ms)
            launch {
                // 1950ms matches the end of the word reveal.
                delay(1950)
                launch { popcornAlpha.animateTo(1f, tween(240, easing = LinearEasing)) }
                // Rotation runs in its own child coroutine, alongside the scale animation.
                launch {
                    popcornRotation.animateTo(5f, tween(480, easing = easeBounce))
                    popcornRotation.animateTo(0f, tween(320, easing = LinearEasing))
                }
                popcornScale.animateTo(1.15f, tween(480, easing = easeBounce))
                popcornScale.animateTo(1f, tween(320, easing = LinearEasing))
            }

            // Fade the screen out, then notify (2750-3050ms)
            delay(2750)
            // animateTo suspends, so onFinished runs once, at about 3050ms, after the screen is
            // fully transparent.
            screenAlpha.animateTo(0f, tween(300, easing = LinearEasing))
            onFinished()
        }
    }

    TelvitorScreen {
        Box(
            modifier = Modifier.graphicsLayer { alpha = screenAlpha.value },
            contentAlignment = Alignment.Center,
        ) {
            // P / letra brasão central
            Text(
                text = "P",
                color = TelvitorColors.goldPrimary,
                fontSize = 160.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier.graphicsLayer {
                    alpha = pAlpha.value
                    scaleX = pScale.value
                    scaleY = pScale.value
                },
            )

            // TELVITOR com reveal por clip horizontal esquerda→direita
            Text(
                text = "TELVITOR",
                color = TelvitorColors.goldPrimary,
                fontSize = 46.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 3.sp,
                modifier = Modifier
                    .graphicsLayer {
                        alpha = wordAlpha.value
                        scaleX = wordScale.value
                        scaleY = wordScale.value
                    }
                    .drawWithContent {
                        // Clip da esquerda→direita pelo wordReveal
                        val clipWidth = size.width * wordReveal.value
                        val clipHeight = size.height
                        val previousSize = drawContext.size
                        drawContext.canvas.let { canvas ->
                            drawContext.transform.let { transform ->
                                canvas.save()
                                // The finally block always undoes the clip, so it cannot leak into
                                // later drawing on the same canvas.
                                try {
                                    transform.clipRect(0f, 0f, clipWidth, clipHeight, ClipOp.Intersect)
                                    drawContent()
                                } finally {
                                    canvas.restore()
                                    drawContext.size = previousSize
                                }
                            }
                        }
                    },
            )

            // Popcorn emoji bounce-in
            Text(
                text = "🍿",
                fontSize = 110.sp,
                color = Color.Unspecified,
                modifier = Modifier.graphicsLayer {
                    alpha = popcornAlpha.value
                    scaleX = popcornScale.value
                    scaleY = popcornScale.value
                    rotationZ = popcornRotation.value
                },
            )
        }
    }
}
