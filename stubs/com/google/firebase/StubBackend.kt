// Stand-in backend for the Firebase stand-ins in stubs/ (Auth, Storage, Cloud Functions): one local
// folder, named by the system property "stubs.backend", by default the sample in stubs/sample.
// accounts.json holds the accounts, {uid: {"email": …, "claims": {…}}}; bucket/ is the storage
// bucket as plain files and folders.
package com.google.firebase

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.io.File

object StubBackend {
    val folder: File
        get() = File(System.getProperty("stubs.backend", "stubs/sample"))

    val bucket: File
        get() = File(folder, "bucket")

    private val accountsFile: File
        get() = File(folder, "accounts.json")

    fun accounts(): JSONObject = JSONObject(accountsFile.readText())

    fun save(accounts: JSONObject) = accountsFile.writeText(accounts.toString(2))

    /** The account's current custom claims; none for an unknown uid. */
    fun claims(uid: String): Map<String, Any> {
        val claims = accounts().optJSONObject(uid)?.getJSONObject("claims") ?: return emptyMap()
        return claims.keys().asSequence().associateWith { claims.get(it) }
    }

    fun uidOf(email: String?): String? {
        val accounts = accounts()
        return accounts.keys().asSequence().firstOrNull { accounts.getJSONObject(it).optString("email") == email }
    }
}

/** A finished task: the block's result, or the exception it threw. */
internal fun <T> task(block: () -> T): Task<T> = try {
    Tasks.forResult(block())
} catch (e: Exception) {
    Tasks.forException(e)
}
