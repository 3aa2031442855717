/*
 * Decodes raw SVG bytes as UTF-8 text, parses them with AndroidSVG, and wraps the document with
 * the given density in SVGPainter.
 */
@file:JvmName("ImageUtilAndroid")

package dev.galletra.common.util

import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import com.caverock.androidsvg.SVG

fun loadSvgPainter(input: ByteArray, density: Density): Painter {
    return SVG.getFromString(input.decodeToString()).let {
        SVGPainter(it, density)
    }
}
