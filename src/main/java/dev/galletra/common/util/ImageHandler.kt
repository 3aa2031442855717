/*
 * Turns an asset into a Painter for Compose. vectorResourceImpl delivers the painter through a
 * callback, and the callback stores it in remembered state, so the caller recomposes once it
 * arrives.
 */
package dev.galletra.common.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import dev.icerock.moko.resources.AssetResource

@Composable
fun vectorResource(resource: AssetResource): Painter {
    // Keyed on resource, so switching assets discards the old painter and restarts from null.
    var painter by remember(resource) { mutableStateOf<Painter?>(null) }

    // This call runs on every recomposition, and each delivery simply overwrites the stored
    // painter.
    vectorResourceImpl(resource) { painter = it }

    // A transparent placeholder stands in while painter is null, so callers never receive null.
    return painter ?: ColorPainter(Color.Transparent)
}
