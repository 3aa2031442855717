/*
 * Wraps Firebase StorageMetadata to give its creation time both as raw epoch milliseconds and as a
 * readable date string.
 */
package dev.galletra.common.data

import com.google.firebase.storage.StorageMetadata
import java.text.SimpleDateFormat

class PlatformMetadata(
    val metadata: StorageMetadata
) {
    /**
     * The default date instance formats the date only, with no time of day, in the default
     * locale's style.
     */
    private val format = SimpleDateFormat.getDateInstance()

    val creationTimeString: String
        get() = format.format(metadata.creationTimeMillis)

    val creationTimeMillis: Long
        get() = metadata.creationTimeMillis
}
