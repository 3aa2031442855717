// Stand-in for Cloud Functions: a working replacement of the one callable the app calls,
// "modifyRole" {uid, role, add}, run over the accounts of com.google.firebase.StubBackend. Only a
// signed-in caller whose claims have admin=true may call it; add=true sets claim `role` to true on
// account uid, add=false removes it, and the result's data is that account's claims now.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.firebase.StubBackend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.task

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseFunctions()
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    /**
     * Runs synchronously; failures come as IllegalStateException or ClassCastException, not as the
     * FirebaseFunctionsException with an error code that Cloud Functions gives.
     */
    fun call(data: Any?): Task<HttpsCallableResult> = task {
        check(name == "modifyRole") { "Function $name not found." }
        val caller = FirebaseAuth.getInstance().currentUser
        check(caller != null && StubBackend.claims(caller.uid)["admin"] == true) { "Only an admin can modify roles." }

        val arguments = data as Map<*, *>
        val uid = arguments["uid"] as String
        val role = arguments["role"] as String
        val accounts = StubBackend.accounts()
        val claims = accounts.optJSONObject(uid)?.getJSONObject("claims") ?: error("No account has the uid $uid.")
        if (arguments["add"] == true) claims.put(role, true) else claims.remove(role)
        StubBackend.save(accounts)
        HttpsCallableResult(StubBackend.claims(uid))
    }
}

class HttpsCallableResult internal constructor(val data: Any?)
