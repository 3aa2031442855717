// Stand-in for FirebaseUI Auth, with no real sign-in. The sign-in intent opens SignInActivity below,
// which signs in the account of com.google.firebase.StubBackend whose email the intent's email link
// names, or else the one whose email the system property "stubs.account" names, and finishes with
// RESULT_OK; with no such account it finishes with RESULT_CANCELED.
// An email link here has the form https://links.example/finishSignIn?mode=signIn&email=ADDRESS.
package com.firebase.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.StubBackend
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class AuthUI private constructor(private val app: FirebaseApp) {
    fun createSignInIntentBuilder() = SignInIntentBuilder(app.applicationContext)

    /**
     * Only clears the current user and ignores the context, where FirebaseUI also signs out of the
     * identity providers and Smart Lock.
     */
    fun signOut(context: Context): Task<Void?> {
        FirebaseAuth.getInstance().currentUser = null
        return Tasks.forResult(null)
    }

    class IdpConfig internal constructor(val providerId: String) {
        class EmailBuilder {
            private var providerId = "password"

            fun enableEmailLinkSignIn() = apply { providerId = "emailLink" }
            /**
             * The settings are dropped, where FirebaseUI keeps them to send the email link.
             */
            fun setActionCodeSettings(settings: ActionCodeSettings) = this
            fun build() = IdpConfig(providerId)
        }

        class GoogleBuilder {
            fun build() = IdpConfig("google.com")
        }
    }

    class SignInIntentBuilder internal constructor(context: Context) {
        private val intent = Intent(context, SignInActivity::class.java).putExtra(EXTRA_SMART_LOCK, true)

        fun setLogo(logo: Int) = apply { intent.putExtra(EXTRA_LOGO, logo) }
        fun setAvailableProviders(providers: List<IdpConfig>) =
            apply { intent.putStringArrayListExtra(EXTRA_PROVIDERS, ArrayList(providers.map { it.providerId })) }
        fun setIsSmartLockEnabled(enabled: Boolean) = apply { intent.putExtra(EXTRA_SMART_LOCK, enabled) }
        fun setEmailLink(link: String) = apply { intent.putExtra(EXTRA_EMAIL_LINK, link) }
        fun build() = Intent(intent)
    }

    companion object {
        const val EXTRA_LOGO = "logo"
        const val EXTRA_PROVIDERS = "providers"
        const val EXTRA_SMART_LOCK = "smartLock"
        const val EXTRA_EMAIL_LINK = "emailLink"

        @JvmStatic
        fun getInstance() = AuthUI(FirebaseApp.getInstance())

        @JvmStatic
        fun canHandleIntent(intent: Intent) = intent.data?.let { emailOf(it.toString()) } != null

        internal fun emailOf(link: String?): String? =
            link?.let(Uri::parse)?.takeIf { it.getQueryParameter("mode") == "signIn" }?.getQueryParameter("email")
    }
}

class SignInActivity : Activity() {
    /**
     * Shows nothing and reads no extra but the email link, so the logo, providers and Smart Lock
     * flag have no effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = AuthUI.emailOf(intent.getStringExtra(AuthUI.EXTRA_EMAIL_LINK)) ?: System.getProperty("stubs.account")
        val uid = StubBackend.uidOf(email)
        if (uid != null) FirebaseAuth.getInstance().currentUser = FirebaseUser(uid, email)
        setResult(if (uid != null) RESULT_OK else RESULT_CANCELED)
        finish()
    }
}

class FirebaseAuthUIActivityResultContract : ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult>() {
    override fun createIntent(context: Context, input: Intent) = input

    override fun parseResult(resultCode: Int, intent: Intent?) = FirebaseAuthUIAuthenticationResult(resultCode)
}

class FirebaseAuthUIAuthenticationResult(val resultCode: Int)
