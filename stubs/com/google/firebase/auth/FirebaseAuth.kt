// Stand-in for Firebase Auth, with no real sign-in: the signed-in account is the one that the
// stand-in sign-in activity (com.firebase.ui.auth.SignInActivity) picked from the accounts of
// com.google.firebase.StubBackend. Nobody is signed in when the process starts. An ID token's
// claims are the account's current custom claims.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.StubBackend
import com.google.firebase.task

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        internal set

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String?) {
    /**
     * forceRefresh is ignored and nothing is cached, where Firebase Auth returns its cached token
     * unless forced or near expiry.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = task { GetTokenResult(StubBackend.claims(uid)) }
}

class GetTokenResult internal constructor(val claims: Map<String, Any>)

class ActionCodeSettings private constructor() {
    class Builder {
        fun setUrl(url: String) = this
        fun setDynamicLinkDomain(domain: String) = this
        fun setHandleCodeInApp(status: Boolean) = this
        fun setAndroidPackageName(packageName: String, installIfNotAvailable: Boolean, minimumVersion: String?) = this
        fun build() = ActionCodeSettings()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
