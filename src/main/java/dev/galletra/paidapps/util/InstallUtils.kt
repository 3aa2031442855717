/*
 * Downloads an APK from Firebase Storage into app-private storage and hands it to the system
 * installer through the caller's launcher. handleInstall suspends while it waits for the stream
 * task. It then copies the bytes into one fixed file, exposes that file through a FileProvider
 * content URI and launches an ACTION_VIEW intent. Each call replaces the previous download.
 */
package dev.galletra.paidapps.util

import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.tasks.await
import java.io.File
import java.io.FileOutputStream

object InstallUtils {
    suspend fun handleInstall(context: Context, launcher: ActivityResultLauncher<Intent>, ref: StorageReference) {
        val file = File(context.filesDir, "temp.apk")
        // Drops any earlier download before writing the new one.
        if (file.exists()) file.delete()

        val streamResult = ref.stream.await()

        // Rethrows any error in the snapshot instead of reading from a failed stream.
        streamResult.error?.also {
            throw it
        }

        // use closes both streams even if copying throws.
        streamResult.stream.use { input ->
            FileOutputStream(file).use { output ->
                input.copyTo(output)
            }
        }

        // The authority must match a FileProvider declared as the package name plus ".provider",
        // or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        val installIntent = Intent(ACTION_VIEW).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Lets the installer read the content URI without wider file access.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)

            if (SDK_INT >= Build.VERSION_CODES.N) {
                data = uri
            } else {
                setDataAndType(uri, "application/vnd.android.package-archive")
            }
        }


        // The installer's outcome arrives through the launcher's registered callback, not as a
        // return value from this function.
        launcher.launch(installIntent)
    }
}
