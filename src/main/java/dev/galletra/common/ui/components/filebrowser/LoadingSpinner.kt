/*
 * Draws an indeterminate progress spinner for the address bar. Because it is declared on
 * AnimatedVisibilityScope, it can only be called inside AnimatedVisibility content, which animates
 * it in and out.
 */
package dev.galletra.common.ui.components.filebrowser

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * This progress spinner is held at 24dp, the same size as the address bar icons.
 */
@Composable
fun AnimatedVisibilityScope.LoadingSpinner() {
    CircularProgressIndicator(
        modifier = Modifier.size(24.dp),
    )
}
