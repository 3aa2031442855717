/*
 * Lets an AndroidSVG document act as a Compose Painter. The intrinsic size converts the document
 * size to pixels for the given density, and drawing renders straight into the native Android
 * canvas.
 */
package dev.galletra.common.util

import android.graphics.RectF
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import com.caverock.androidsvg.SVG

/**
 * Draws the SVG scaled to the area it is given; its own size is the document's size in dp.
 */
class SVGPainter(
    private val svg: SVG,
    private val density: Density,
) : Painter() {
    /**
     * Example: a 24 by 24 document at density 2.0 reports an intrinsic size of 48 by 48 pixels.
     */
    override val intrinsicSize: Size
        get() = Size(svg.documentWidth * density.density, svg.documentHeight * density.density)

    override fun DrawScope.onDraw() {
        drawIntoCanvas {
            svg.renderToCanvas(it.nativeCanvas, RectF(0f, 0f, size.width, size.height))
        }
    }
}
