@file:JvmName("ImageHandlerAndroid")

package dev.galletra.common.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import dev.icerock.moko.resources.AssetResource

/**
 * Invokes result synchronously during this composition with a painter built from the asset's SVG
 * bytes.
 */
@Composable
fun vectorResourceImpl(resource: AssetResource, result: (painter: Painter) -> Unit) =
    LocalContext.current
        .let { context ->
            val density = LocalDensity.current
            // assets.open throws if the path is missing; the whole stream is read and closed before
            // parsing.
            result(loadSvgPainter(context.assets.open(resource.path).use { it.readBytes() }, density))
        }
