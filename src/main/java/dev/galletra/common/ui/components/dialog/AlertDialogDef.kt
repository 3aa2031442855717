/*
 * Shows a Material 3 alert dialog only while show is true and passes every slot straight through.
 * The dialog goes away only when the caller sets show to false, for example from onDismissRequest.
 */
package dev.galletra.common.ui.components.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable

@Composable
fun AlertDialogDef(
    show: Boolean,
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
) {
    if (show) {
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = confirmButton,
            title = title,
            text = text,
        )
    }
}
