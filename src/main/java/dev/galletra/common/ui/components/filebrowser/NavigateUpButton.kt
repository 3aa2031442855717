/*
 * Wraps the back icon in a button whose click hands navigation to addressBarNavigateUp, so the
 * button itself keeps no state.
 */
package dev.galletra.common.ui.components.filebrowser

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun AnimatedVisibilityScope.NavigateUpButton() {
    // Runs inside AnimatedVisibility content, and a click moves to the parent folder.
    IconButton(
        onClick = { addressBarNavigateUp() },
    ) {
        BackIcon()
    }
}
