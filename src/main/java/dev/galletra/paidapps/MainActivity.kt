/*
 * Hosts the app's Compose screen and drives its flows through shared Model state: email-link
 * sign-in from incoming intents, Firebase UI sign-in, saving APKs to a user-chosen document, and
 * installs. MainContent sets Model fields to start each flow, and the launcher callbacks clear
 * them, which also hides the busy overlay. Sign-in state is seeded from the current Firebase user,
 * and admin status is re-read from the ID token's claims whenever sign-in state changes. Back
 * presses move to the parent folder unless the current path is the root.
 */
package dev.galletra.paidapps

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import dev.galletra.common.ui.Model
import dev.galletra.common.ui.components.AppUI
import dev.galletra.common.ui.data.StorageReferenceItem
import dev.galletra.common.ui.theme.PaidAppsTheme
import dev.galletra.paidapps.util.AuthUtils
import dev.galletra.paidapps.util.InstallUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Activity that forwards incoming sign-in links to Firebase UI and shows MainContent.
 */
class MainActivity : ComponentActivity() {
    /**
     * Registered at construction, before start, as launchers require; any non-OK result clears
     * isSignedIn.
     */
    private val signInLauncher = registerForActivityResult(
        FirebaseAuthUIActivityResultContract()
    ) { result ->
        Model.isSignedIn = result.resultCode == Activity.RESULT_OK
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handles links that launch the activity; onNewIntent covers links delivered while it
        // already exists.
        handlePossibleAuth(intent)

        setContent {
            MainContent()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handlePossibleAuth(intent)
    }

    private fun handlePossibleAuth(intent: Intent?) {
        // Ignores intents that Firebase UI cannot treat as email sign-in links.
        if (intent == null || !AuthUI.canHandleIntent(intent)) return

        // Only an intent carrying extras and a data URI is forwarded; the URI string becomes the
        // email link for the sign-in flow.
        if (intent.extras != null) {
            intent.data?.toString()?.also { link ->
                val signInIntent = AuthUtils.createBuilder(this)
                    .setEmailLink(link)
                    .build()
                signInLauncher.launch(signInIntent)
            }
        }
    }
}

/**
 * Root screen that wires AppUI callbacks to activity-result launchers and keeps Model's sign-in,
 * admin, path and busy flags in step.
 */
@Composable
fun MainContent() {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Lets the user pick where to save the APK, with the reference's name suggested; it clears
    // currentDownloadReference on cancel, on an unopenable stream and after copying, which hides
    // the overlay.
    val downloadLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.CreateDocument("application/vnd.android.package-archive")) { uri: Uri? ->
        coroutineScope.launch(Dispatchers.IO) {
            // No pending reference means there is nothing to write.
            if (Model.currentDownloadReference == null) return@launch

            if (uri == null) {
                Model.currentDownloadReference = null
                return@launch
            }

            context.contentResolver.openOutputStream(uri).use { out ->
                if (out == null) {
                    Model.currentDownloadReference = null
                    return@launch
                }

                // Streams the stored file into the chosen document; use closes both streams.
                Model.currentDownloadReference?.ref?.stream?.await()?.stream?.use {
                    it.copyTo(out)
                }
            }
            Model.currentDownloadReference = null
        }
    }
    // Whatever the installer returns, the busy state ends.
    val installLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {
        Model.isInstalling = false
    }
    // Separate from the activity's launcher; this one serves the sign-in button.
    val signInLauncher = rememberLauncherForActivityResult(contract = FirebaseAuthUIActivityResultContract()) {
        Model.isSignedIn = (it.resultCode == Activity.RESULT_OK)
    }
    LaunchedEffect(
        null,
    ) {
        // Runs once on entering composition, seeding sign-in state from Firebase's current user.
        Model.isSignedIn = (Firebase.auth.currentUser != null)
    }
    LaunchedEffect(Model.isSignedIn) {
        // A null or false isSignedIn gives false without fetching a token.
        Model.isAdmin = if (Model.isSignedIn != true) {
            false
        } else {
            withContext(Dispatchers.IO) {
                // Uses the cached ID token without forcing a refresh, so a newly granted admin
                // claim may appear only after the token renews; only a claim equal to true counts.
                Firebase.auth.currentUser?.getIdToken(false)?.await()?.claims?.get("admin") == true
            }
        }
    }

    val callback = remember {
        // Starts disabled; the path effect below turns it on.
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                Model.currentPath = StorageReferenceItem.FolderReference(Model.currentPath?.ref?.parent!!)
            }
        }
    }

    val dispatcher =
        LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val owner = LocalLifecycleOwner.current

    // Registered once, tied to the lifecycle owner, and removed when MainContent leaves
    // composition.
    DisposableEffect(
        null
    ) {
        dispatcher?.addCallback(owner, callback)

        onDispose {
            callback.remove()
        }
    }

    // Back navigation goes up one folder, except at the root folder.
    LaunchedEffect(Model.currentPath) {
        callback.isEnabled = Model.currentPath?.ref?.path != "/Apps"
    }

    PaidAppsTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                AppUI(
                    onDownload = {
                        Model.currentDownloadReference = it.ref
                        downloadLauncher.launch(it.ref.name)
                    },
                    onInstall = {
                        Model.isInstalling = true
                        coroutineScope.launch(Dispatchers.IO) {
                            // If handleInstall throws, the busy state is reset here; otherwise
                            // installLauncher's result resets it.
                            try {
                                InstallUtils.handleInstall(context, installLauncher, it.ref.ref)
                            } catch (e: Exception) {
                                Model.isInstalling = false
                            }
                        }
                    },
                    signInUi = { modifier ->
                        SignInUI(
                            modifier = modifier,
                            onSignInClicked = {
                                signInLauncher.launch(AuthUtils.createBuilder(context).setIsSmartLockEnabled(false).build())
                            }
                        )
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                )

                // Shown while a download is pending or an install is running.
                AnimatedVisibility(
                    visible = Model.currentDownloadReference != null || Model.isInstalling,
                    modifier = Modifier.fillMaxSize(),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    busyOverlay()
                }
            }
        }
    }
}
