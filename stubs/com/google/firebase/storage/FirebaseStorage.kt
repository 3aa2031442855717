// Stand-in for Firebase Storage: a working replacement over the bucket folder of
// com.google.firebase.StubBackend, where a sub-folder is a prefix and a file an item.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.StubBackend
import com.google.firebase.task
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

class FirebaseStorage private constructor(val app: FirebaseApp) {
    fun getReference(location: String) = StorageReference(location.split('/').filter { it.isNotEmpty() })

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseStorage(FirebaseApp.getInstance())
    }
}

class StorageReference internal constructor(private val segments: List<String>) {
    val name: String
        get() = segments.lastOrNull() ?: ""

    val path: String
        get() = "/" + segments.joinToString("/")

    val parent: StorageReference?
        get() = if (segments.isEmpty()) null else StorageReference(segments.dropLast(1))

    private val file: File
        get() = File(StubBackend.bucket, segments.joinToString("/"))

    val metadata: Task<StorageMetadata>
        get() = task { StorageMetadata(existingFile().lastModified()) }

    val stream: Task<StreamDownloadTask.TaskSnapshot>
        get() = task { StreamDownloadTask.TaskSnapshot(existingFile().inputStream()) }

    fun listAll(): Task<ListResult> = task {
        val children = file.listFiles().orEmpty().sortedBy { it.name }
        ListResult(
            items = children.filter { it.isFile }.map { StorageReference(segments + it.name) },
            prefixes = children.filter { it.isDirectory }.map { StorageReference(segments + it.name) },
        )
    }

    /**
     * A missing object gives FileNotFoundException, where Firebase Storage gives a
     * StorageException with ERROR_OBJECT_NOT_FOUND.
     */
    private fun existingFile(): File = file.takeIf { it.isFile } ?: throw FileNotFoundException("Object $path does not exist.")
}

class ListResult internal constructor(val items: List<StorageReference>, val prefixes: List<StorageReference>)

class StorageMetadata internal constructor(val creationTimeMillis: Long)

class StreamDownloadTask private constructor() {
    class TaskSnapshot internal constructor(val stream: InputStream, val error: Exception? = null)
}
