/*
 * Helpers that act for Android and the user in the Robolectric tests. launchApp records every
 * controller it builds so that closeApp can end them all and drain the main looper; tests call
 * closeApp between launches and after each test. answerSignIn runs the sign-in request the
 * activity started and feeds its result back. waitForText polls the Compose tree for a text.
 */
package dev.galletra.paidapps

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// The host's part, as Android and a person would do it: start the app as the manifest does, run
// the sign-in activity it starts and hand its result back.

private val launched = mutableListOf<ActivityController<MainActivity>>()

/** Starts MainActivity from the launcher intent, after the provider that starts the default FirebaseApp. */
fun launchApp(intent: Intent? = null): ActivityController<MainActivity> {
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "dev.galletra.paidapps.firebaseinitprovider")
    val context = ApplicationProvider.getApplicationContext<Context>()
    // The non-null assertion fails the test at once if the manifest declares no launcher activity
    // for the package.
    val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, intent ?: launcher).setup().also { launched += it }
}

/**
 * Ends what launchApp started, as the system ends an app's activities, and runs what they left on
 * the main looper: Robolectric drops it between tests, and Compose's AndroidUiDispatcher, which
 * outlives a test, would then wait for it for good.
 */
fun closeApp() {
    launched.forEach { it.pause().stop().destroy() }
    launched.clear()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the sign-in activity that the app started and hands its result back; returns what was started. */
fun MainActivity.answerSignIn(): Intent {
    // This takes the next started-for-result intent off the queue, so each call answers exactly
    // one sign-in request. It fails if no request is pending.
    val started = shadowOf(this).nextStartedActivityForResult.intent
    val signIn = Robolectric.buildActivity(SignInActivity::class.java, started).setup().get()
    shadowOf(this).receiveResult(started, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
    return started
}

/**
 * Waits up to 5000 ms for the text to appear, or to vanish when shown is false, and throws a
 * timeout otherwise.
 */
fun ComposeTestRule.waitForText(text: String, shown: Boolean = true) =
    waitUntil(5000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }
