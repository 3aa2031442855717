package dev.galletra.paidapps

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Dimmed full-screen overlay with a centered progress indicator.
 */
internal val busyOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.75f)), contentAlignment = Alignment.Center, content = {
        CircularProgressIndicator()
    })
}
