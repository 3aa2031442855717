/*
 * Drives the whole app as one Robolectric test in a fixed 900×600 dp window, stopping at the
 * sign-in screen and again at the main screen. At each stop it waits for marker texts, renders the
 * window to a PNG and logs every text on screen.
 */
package dev.galletra.paidapps

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): runs the app under Robolectric on the sample backend in stubs/, signs in
 * through the sign-in stand-in as the sample admin, and saves screenshots of the sign-in screen
 * and of the main screen under target/.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        System.setProperty("stubs.account", "admin@example.com")
        val activity = launchApp().get()
        compose.waitForText("Sign in")
        show(activity, "sign-in")

        compose.onNodeWithText("Sign in").performClick()
        activity.answerSignIn()
        compose.waitForText("notes.apk")
        compose.waitForText("Get Roles")
        show(activity, "main")
    }

    private fun show(activity: MainActivity, name: String) {
        // Lets pending recomposition and layout finish, so the bitmap draws the settled screen
        // rather than a half-updated frame.
        compose.waitForIdle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Resolved against the working directory; a later run overwrites the same file.
        val file = File("target/$name.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$file: " + texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString(" | "))
    }

    /**
     * Collects texts depth first, each node's own before its children's: a root with no text whose
     * children read "A" and "B" gives [A, B].
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
