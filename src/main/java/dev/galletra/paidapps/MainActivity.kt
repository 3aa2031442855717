package dev.galletra.paidapps

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import dev.galletra.common.ui.Model
import dev.galletra.paidapps.util.AuthUtils

class MainActivity : ComponentActivity() {
    /**
     * Registered at construction, before start, as launchers require; any non-OK result clears
     * signedIn.
     */
    private val signInLauncher = registerForActivityResult(
        FirebaseAuthUIActivityResultContract()
    ) { result ->
        Model.signedIn = result.resultCode == ComponentActivity.RESULT_OK
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handlePossibleAuth(intent)

        setContent {
            MainContent()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Links arriving while the activity already exists come here instead of onCreate.
        handlePossibleAuth(intent)
    }

    private fun handlePossibleAuth(intent: Intent?) {
        if (intent == null || !AuthUI.canHandleIntent(intent)) return

        // The full link URI becomes the email link for the sign-in flow.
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
