/*
 * Runs MainActivity end to end under Robolectric against a file-based backend in a temporary
 * folder. In that folder, accounts.json holds each user's claims and bucket/Apps holds the storage
 * tree. backend runs before every test: it writes the tree, points the system properties at it and
 * resets the shared Model and the signed-in user. close waits for Compose to settle and then ends
 * every launched activity. Tests that launch twice call closeApp and reset Model.isSignedIn in
 * between. Claims are changed mid-test through StubBackend, and checks match on-screen text and
 * content descriptions.
 */
package dev.galletra.paidapps

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.firebase.ui.auth.AuthUI
import com.google.firebase.StubBackend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import dev.galletra.common.ui.Model
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's tasks, each through MainActivity on the stand-ins, over a backend folder written here. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * The empty rule attaches to whatever activity the test launches itself through launchApp.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Each test gets a fresh backend root, which JUnit deletes afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The backend's Apps folder, kept so tests can add, delete or re-date files in it.
     */
    private lateinit var apps: File

    @Before
    fun backend() {
        // The backend is pointed at this test's folder. stubs.account is cleared so that only a
        // test which sets it, as the sign-in test does, gets an account.
        System.setProperty("stubs.backend", folder.root.path)
        System.clearProperty("stubs.account")
        // There are two users: the admin holds the admin claim and the member holds beta, so the
        // member sees the beta folder but not games.
        File(folder.root, "accounts.json").writeText(
            """{"admin-uid": {"email": "admin@example.com", "claims": {"admin": true}},
                "member-uid": {"email": "member@example.com", "claims": {"beta": true}}}"""
        )
        // The folders sort before the files, which the app lists first.
        apps = File(folder.root, "bucket/Apps")
        // Each file holds its name after the slash with .apk replaced by -bytes. For example,
        // beta/beta.apk holds beta-bytes, and x.apk, which has no slash, holds x-bytes. The
        // download and install tests compare against these contents.
        for (name in listOf("x.apk", "y.apk", "beta/beta.apk", "games/game.apk")) {
            File(apps, name).apply { parentFile.mkdirs() }.writeText(name.substringAfter('/').replace(".apk", "-bytes"))
        }
        File(apps, "x.apk").setLastModified(1709640000000) // Mar 05, 2024 12:00 UTC

        // The sandbox keeps the process's state between tests.
        Model.isSignedIn = null
        Model.currentPath = null
        Model.currentDownloadReference = null
        Model.isInstalling = false
        Model.showingRoleGranter = false
        // The auth user is cleared last, so a plain launchApp starts signed out.
        FirebaseAuth.getInstance().currentUser = null
    }

    @After
    fun close() {
        // Waiting for idle first lets pending recompositions finish before the activities are
        // destroyed.
        compose.waitForIdle()
        closeApp()
    }

    private fun launchSignedIn(uid: String): ActivityController<MainActivity> {
        // Setting the user before launch makes the app start already signed in as that uid.
        FirebaseAuth.getInstance().currentUser = FirebaseUser(uid, null)
        return launchApp()
    }

    /**
     * The busy overlay is found by its indeterminate progress semantics. The address bar spinner
     * has the same semantics, so this also matches while a listing loads; callers check it only
     * after the list has shown.
     */
    private fun overlayShown() = compose.onAllNodes(
        SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
    ).fetchSemanticsNodes().isNotEmpty()

    private fun claims(uid: String) = StubBackend.claims(uid)

    /**
     * The app sees new claims only after it refreshes the token, which every listing does. Tests
     * therefore press Refresh after changing claims.
     */
    private fun setClaims(uid: String, claims: JSONObject) =
        StubBackend.save(StubBackend.accounts().apply { getJSONObject(uid).put("claims", claims) })

    @Test
    fun startShowsSignInOrMainScreen() {
        launchApp()
        compose.waitForText("Not signed in")
        compose.onNodeWithText("Sign in").assertExists()
        closeApp()

        // Model state survives closeApp, so the sign-in flag is cleared before relaunching signed
        // in.
        Model.isSignedIn = null
        launchSignedIn("member-uid")
        compose.waitForText("Sign out")
    }

    @Test
    fun signInLaunchesTheAuthUtilsIntent() {
        // With an account chosen, answering the sign-in request signs the member in, as the final
        // wait checks.
        System.setProperty("stubs.account", "member@example.com")
        val activity = launchApp().get()
        compose.waitForText("Sign in")
        compose.onNodeWithText("Sign in").performClick()
        val started = activity.answerSignIn()

        // The request must offer email-link and Google sign-in, use the launcher icon as its logo
        // and turn Smart Lock off. The default of true means a missing extra fails this check.
        assertEquals(listOf("emailLink", "google.com"), started.getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS))
        assertEquals(R.mipmap.ic_launcher, started.getIntExtra(AuthUI.EXTRA_LOGO, 0))
        assertFalse(started.getBooleanExtra(AuthUI.EXTRA_SMART_LOCK, true))
        compose.waitForText("Sign out")
    }

    @Test
    fun cancelledSignInStaysSignedOut() {
        val activity = launchApp().get()
        compose.waitForText("Sign in")
        compose.onNodeWithText("Sign in").performClick()
        // stubs.account was cleared in backend, so answering the request signs nobody in, and the
        // screen must stay signed out.
        activity.answerSignIn()

        compose.waitForIdle()
        compose.onNodeWithText("Not signed in").assertExists()
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun emailLinkLaunchesSignInWithTheLink() {
        val link = "https://links.example/finishSignIn?mode=signIn&email=member@example.com"
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("com.android.browser.application_id", "browser")
        // Launching with a VIEW intent for an email link makes the app start sign-in at once with
        // that link, without a tap.
        val controller = launchApp(view)
        assertEquals(link, controller.get().answerSignIn().getStringExtra(AuthUI.EXTRA_EMAIL_LINK))
        compose.waitForText("Sign out")

        // A second link that arrives while the app is running comes in through newIntent and must
        // start sign-in again.
        controller.newIntent(view)
        assertEquals(link, controller.get().answerSignIn().getStringExtra(AuthUI.EXTRA_EMAIL_LINK))
    }

    @Test
    fun browseListsFilesThenAllowedFolders() {
        launchSignedIn("member-uid")
        // Waiting for beta covers the whole listing, since folders are shown after the files.
        compose.waitForText("beta")

        compose.onNodeWithText("/Apps").assertExists()
        compose.onNodeWithText("Mar 05, 2024").assertExists()
        // Comparing top edges checks the display order: y.apk, the last file, must sit above beta,
        // the first folder.
        assertTrue(compose.onNodeWithText("y.apk").getBoundsInRoot().top < compose.onNodeWithText("beta").getBoundsInRoot().top)
        // Only the two root files get Download and Install buttons; the folder row has none.
        assertEquals(2, compose.onAllNodesWithContentDescription("Download").fetchSemanticsNodes().size)
        assertEquals(2, compose.onAllNodesWithContentDescription("Install").fetchSemanticsNodes().size)
        // games stays hidden because member-uid holds neither a games claim nor a blanket claim.
        compose.onNodeWithText("games").assertDoesNotExist()
    }

    @Test
    fun blanketClaimsAllowEveryFolderAndAnEmptyListingSaysSo() {
        launchSignedIn("member-uid")
        // Each blanket claim must reveal every folder on its own. Refresh starts a new listing
        // with a refreshed token, so the changed claims take effect.
        for (claim in listOf("all-possible-apps", "patreon-member")) {
            setClaims("member-uid", JSONObject().put(claim, true))
            compose.onNodeWithContentDescription("Refresh").performClick()
            compose.waitForText("games")
            compose.onNodeWithText("beta").assertExists()
        }

        // With no claims and both root files deleted, nothing is left to show, so the empty-state
        // message must appear.
        setClaims("member-uid", JSONObject())
        File(apps, "x.apk").delete()
        File(apps, "y.apk").delete()
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitForText("No authorized apps")
    }

    @Test
    fun foldersOpenAndBackGoesUp() {
        val activity = launchSignedIn("member-uid").get()
        compose.waitForText("beta")
        // Opening a folder must list its files and show its path in the address bar.
        compose.onNodeWithText("beta").performClick()
        compose.waitForText("beta.apk")
        compose.onNodeWithText("/Apps/beta").assertExists()
        // The address bar's up button returns to /Apps.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("x.apk")

        compose.onNodeWithText("beta").performClick()
        compose.waitForText("beta.apk")
        // System back also goes up a folder. At the root, the up button hides and the back
        // callback is disabled, leaving back to the activity's default handling.
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForText("x.apk")
        compose.onNodeWithContentDescription("Back").assertDoesNotExist()
        assertFalse(activity.onBackPressedDispatcher.hasEnabledCallbacks())
    }

    @Test
    fun refreshListsAgainWithFreshMetadata() {
        launchSignedIn("member-uid")
        // Waiting for the date first makes sure x.apk's metadata is already cached before its
        // timestamp changes.
        compose.waitForText("Mar 05, 2024")
        File(apps, "z.apk").writeText("z-bytes")
        File(apps, "x.apk").setLastModified(1744286400000) // Apr 10, 2025 12:00 UTC

        // Refresh must both list the new file and drop the cached metadata, so that x.apk's date
        // changes.
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitForText("z.apk")
        compose.waitForText("Apr 10, 2025")

        // A listing that fails ends loading and keeps the last list.
        File(folder.root, "accounts.json").writeText("")
        compose.onNodeWithContentDescription("Refresh").performClick()
        // The refresh button returns only when loading has ended, because the address bar shows
        // the spinner in its place while loading.
        compose.waitUntil(5000) { compose.onAllNodesWithContentDescription("Refresh").fetchSemanticsNodes().isNotEmpty() }
        compose.waitForText("z.apk")
    }

    @Test
    fun downloadWritesTheChosenDocument() {
        val activity = launchSignedIn("member-uid").get()
        compose.waitForText("x.apk")
        // The first Download button belongs to x.apk, the first row.
        compose.onAllNodesWithContentDescription("Download")[0].performClick()
        // Download asks the system for a new document named after the file, and the overlay stays
        // up while the picker is open.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        assertEquals("x.apk", request.getStringExtra(Intent.EXTRA_TITLE))
        assertTrue(overlayShown())

        val document = File(folder.root, "saved.apk")
        // Returning a file URI as the chosen document makes the app write the file's bytes to it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        compose.waitUntil(5000) { !overlayShown() }
        assertEquals("x-bytes", document.readText())
    }

    @Test
    fun cancelledDownloadPickerWritesNothingAndEndsTheOverlay() {
        val activity = launchSignedIn("member-uid").get()
        compose.waitForText("x.apk")
        compose.onAllNodesWithContentDescription("Download")[0].performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent

        // A cancelled picker returns no data, and the overlay must still end.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        compose.waitUntil(5000) { !overlayShown() }
        // Only what backend wrote may be in the root, which proves that no document was created.
        assertEquals(listOf("accounts.json", "bucket"), folder.root.list()!!.sorted())
    }

    @Test
    fun installHandsTheCopyToTheInstaller() {
        val activity = launchSignedIn("member-uid").get()
        compose.waitForText("x.apk")
        // The VIEW request comes only after the file has been copied into the app's files folder,
        // hence the wait.
        compose.onAllNodesWithContentDescription("Install")[0].performClick()
        compose.waitUntil(5000) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult.intent

        assertEquals(Intent.ACTION_VIEW, request.action)
        // The installer receives a content URI for temp.apk from the app's provider.
        assertEquals("content://dev.galletra.paidapps.provider/files/temp.apk", request.data.toString())
        assertEquals("x-bytes", File(activity.filesDir, "temp.apk").readText())
        assertTrue(overlayShown())
        // The overlay stays up until the installer's result comes back.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        compose.waitUntil(5000) { !overlayShown() }
    }

    @Test
    fun installOfAMissingFileEndsTheOverlay() {
        val activity = launchSignedIn("member-uid").get()
        compose.waitForText("x.apk")
        // Deleting x.apk after it was listed makes the copy fail. The overlay must still end, and
        // no installer may be started.
        File(apps, "x.apk").delete()
        compose.onAllNodesWithContentDescription("Install")[0].performClick()

        compose.waitUntil(5000) { !overlayShown() }
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }

    @Test
    fun signOutShowsTheSignInScreen() {
        launchSignedIn("member-uid")
        compose.waitForText("Sign out")
        compose.onNodeWithText("Sign out").performClick()

        compose.waitForText("Not signed in")
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    /**
     * The w900dp qualifier gives a wide window, where the role panel sits beside the list with no
     * toggle, shown only to an admin.
     */
    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun wideWindowShowsTheRolePanelToAdminsOnly() {
        launchSignedIn("member-uid")
        compose.waitForText("x.apk")
        // A member never sees the role panel in the wide layout.
        compose.onNodeWithText("Get Roles").assertDoesNotExist()
        closeApp()

        Model.isSignedIn = null
        // An admin sees Get Roles at once, and the wide layout has no Roles toggle.
        launchSignedIn("admin-uid")
        compose.waitForText("Get Roles")
        compose.onNodeWithContentDescription("Roles").assertDoesNotExist()
    }

    @Test
    fun narrowWindowTogglesTheRolePanelWithTheCard() {
        // Without qualifiers the window is narrow. The Roles button there toggles a card that
        // holds the role panel, and it shows for a member too.
        launchSignedIn("member-uid")
        compose.waitForText("x.apk")
        compose.onNodeWithText("Get Roles").assertDoesNotExist()

        compose.onNodeWithContentDescription("Roles").performClick()
        compose.waitForText("Get Roles")
        compose.onNodeWithContentDescription("Roles").performClick()
        compose.waitForText("Get Roles", shown = false)
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun getRolesShowsTheFreshClaims() {
        launchSignedIn("admin-uid")
        compose.waitForText("Get Roles")
        // Claims changed after launch must appear, so Get Roles has to read a freshly refreshed
        // token.
        setClaims("admin-uid", JSONObject().put("admin", true).put("beta", true))
        compose.onNodeWithText("Get Roles").performClick()

        compose.waitForText("Current Roles")
        // Each claim is listed as its name, a colon and its value.
        compose.onNodeWithText("admin : true", substring = true).assertExists()
        compose.onNodeWithText("beta : true", substring = true).assertExists()
        compose.onNodeWithText("Dismiss").performClick()
        compose.waitForText("Current Roles", shown = false)
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun modifyRoleAddsAndRemovesTheRole() {
        launchSignedIn("admin-uid")
        compose.waitForText("Modify Role")
        // The UID field starts with the signed-in admin's uid, which is replaced with the
        // member's.
        compose.onNodeWithText("admin-uid").performTextReplacement("member-uid")
        compose.onNodeWithText("Role").performTextInput("games")
        // A fresh form adds the role, and the result shows games=true.
        compose.onNodeWithText("Modify Role").performClick()

        compose.waitForText("Result")
        compose.onNodeWithText("games=true", substring = true).assertExists()
        assertEquals(true, claims("member-uid")["games"])
        compose.onNodeWithText("Dismiss").performClick()

        // Clicking Add switches it off, so the same request removes the role again.
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("Modify Role").performClick()
        compose.waitForText("Result")
        assertFalse("games" in claims("member-uid"))
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun modifyRoleNeedsUidRoleAndAnAdmin() {
        launchSignedIn("admin-uid")
        compose.waitForText("Modify Role")
        // A first click with the prefilled uid but no role must do nothing.
        compose.onNodeWithText("Modify Role").performClick()
        // Then the uid is cleared and a role is typed, which must do nothing either.
        compose.onNodeWithText("admin-uid").performTextReplacement("")
        compose.onNodeWithText("Role").performTextInput("games")
        compose.onNodeWithText("Modify Role").performClick()
        // Checking that no Result appears needs time for one to arrive, hence the fixed sleep
        // before waiting for idle.
        Thread.sleep(500)
        compose.waitForIdle()
        compose.onNodeWithText("Result").assertDoesNotExist()
        assertEquals(mapOf("admin" to true), claims("admin-uid"))

        // With the admin's own claims removed, the request must be refused. The result reports
        // that only an admin can modify roles, and member-uid keeps beta.
        setClaims("admin-uid", JSONObject())
        // The UID field is empty now, so it is found by its label.
        compose.onNodeWithText("UID").performTextInput("member-uid")
        compose.onNodeWithText("Modify Role").performClick()
        compose.waitForText("Result")
        compose.onNodeWithText("Only an admin can modify roles.").assertExists()
        assertEquals(mapOf("beta" to true), claims("member-uid"))
    }
}
