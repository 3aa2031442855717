/*
 * Builds a FirebaseUI sign-in intent builder that offers email and Google sign-in. The private
 * provider list is rebuilt from the given Context on each call. The app's package name goes into
 * the email link settings so that the link points back to this app. createBuilder adds the
 * launcher-icon logo and returns the builder before build() is called, so callers can still add
 * options.
 */
package dev.galletra.paidapps.util

import android.content.Context
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.ActionCodeSettings
import dev.galletra.paidapps.R

object AuthUtils {
    /**
     * Email sign-in uses a passwordless link instead of a password. handleCodeInApp(true) means
     * the link is finished inside the app, and the true/null pair asks for the app to be installed
     * if it is missing, with no minimum version.
     */
    private fun buildProviders(context: Context): ArrayList<AuthUI.IdpConfig> {
        return arrayListOf(
            AuthUI.IdpConfig.EmailBuilder()
                .enableEmailLinkSignIn()
                .setActionCodeSettings(
                    ActionCodeSettings.newBuilder()
                        .setUrl("https://app.example/finishSignIn")
                        .setDynamicLinkDomain("links.example")
                        .setHandleCodeInApp(true)
                        .setAndroidPackageName(
                            context.applicationInfo.packageName,
                            true,
                            null
                        )
                        .build()
                )
                .build(),
            AuthUI.IdpConfig.GoogleBuilder().build()
        )
    }

    /**
     * Returns the builder, not an Intent; the caller must call build() and launch the result.
     */
    fun createBuilder(context: Context): AuthUI.SignInIntentBuilder {
        return AuthUI.getInstance()
            .createSignInIntentBuilder()
            .setLogo(R.mipmap.ic_launcher)
            .setAvailableProviders(buildProviders(context))
    }
}
