/*
 * Shows an admin form that reads the signed-in user's token claims and calls the "modifyRole"
 * HTTPS callable to add or remove a role for a given UID. Six remembered state values drive
 * everything: the two text fields and the add flag supply the callable's arguments, loading shows
 * the spinner, and rolesText and changeText each open one of the two result dialogs. A dialog is
 * shown while its text is non-null, and dismissing it resets that text to null. Both buttons
 * launch coroutines in the composition's scope, so the work is cancelled when the composable
 * leaves the composition.
 */
package dev.galletra.common.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.galletra.common.ui.components.dialog.AlertDialogDef
import dev.galletra.common.util.platformFirebase
import dev.galletra.common.util.stringResource
import dev.galletra.paidapps.common.MR
import io.ktor.client.utils.clientDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun RoleGranter(
    modifier: Modifier = Modifier,
) {
    // Pre-filled with the current user's UID, or empty when nobody is signed in; remember
    // evaluates this once, so a later sign-in or sign-out does not update the field.
    var uid by remember { mutableStateOf(platformFirebase.auth.currentUser?.uid ?: "") }
    var role by remember { mutableStateOf("") }
    // True sends add = true to the callable; false sends add = false.
    var add by remember { mutableStateOf(true) }
    var loading by remember { mutableStateOf(false) }
    // Null means the roles dialog is hidden, so an empty string still opens it.
    var rolesText by remember { mutableStateOf<String?>(null) }
    var changeText by remember { mutableStateOf<String?>(null) }

    // Scope tied to this composition; both buttons launch their work here.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        OutlinedTextField(
            value = uid,
            onValueChange = { uid = it },
            modifier = Modifier
                .fillMaxWidth(),
            label = {
                Text(text = "UID")
            },
            shape = MaterialTheme.shapes.extraLarge,
        )

        OutlinedTextField(
            value = role,
            onValueChange = { role = it },
            modifier = Modifier
                .fillMaxWidth(),
            label = {
                Text(text = "Role")
            },
            shape = MaterialTheme.shapes.extraLarge,
        )

        // Shared by the row and the checkbox so both react to the same press.
        val interactionSource = remember { MutableInteractionSource() }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .padding(start = 8.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                ) {
                    // The row draws no ripple of its own (indication = null), so a tap anywhere on
                    // it flips the flag, just as tapping the checkbox does.
                    add = !add
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = stringResource(MR.strings.add))
            Checkbox(
                checked = add,
                onCheckedChange = { add = it },
                interactionSource = interactionSource,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AnimatedVisibility(
                visible = loading,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                CircularProgressIndicator()
            }

            // Takes the free width so both buttons sit at the right edge, whether or not the
            // spinner is visible.
            Spacer(Modifier.weight(1f))

            Button(
                onClick = {
                    coroutineScope.launch(Dispatchers.Main) {
                        val roles = withContext(Dispatchers.clientDispatcher(5, "GetRoles")) {
                            // Reads the claims from the ID token requested with true; when no user
                            // is signed in, the map is empty.
                            platformFirebase.auth.currentUser?.getIdToken(true)?.claims ?: emptyMap()
                        }

                        // One "key : value" line per claim, e.g. {admin=true, tier=2} becomes
                        // "admin : true\ntier : 2"; an empty map yields "", which still opens the
                        // dialog.
                        rolesText = roles.entries.joinToString("\n") { "${it.key} : ${it.value}" }
                    }
                },
            ) {
                Text(text = "Get Roles")
            }

            Spacer(Modifier.size(8.dp))

            Button(
                onClick = {
                    coroutineScope.launch(Dispatchers.clientDispatcher(5, "ModifyRole")) {
                        // Returns before the spinner is turned on, so a blank UID or role does
                        // nothing visible at all.
                        if (uid.isBlank() || role.isBlank()) return@launch

                        loading = true

                        val functions = platformFirebase.functions

                        try {
                            val function = functions.getHttpsCallable("modifyRole")

                            // Sends the three current field values as one map; uid, role and add
                            // are read when the coroutine runs, not when the button was pressed.
                            val response = function.call(
                                hashMapOf(
                                    "uid" to uid,
                                    "role" to role,
                                    "add" to add,
                                ),
                            )

                            // Whatever the callable returns is shown as its toString() in the
                            // Result dialog.
                            changeText = response.data.toString()
                        } catch (e: Throwable) {
                            // If the thrown error has no message, changeText stays null and no
                            // dialog appears.
                            changeText = e.message
                        }

                        // Runs after both the success and the catch paths, so the spinner always
                        // stops once the call finishes.
                        loading = false
                    }
                },
            ) {
                Text(text = "Modify Role")
            }
        }
    }

    // Visible only while rolesText is non-null; both the dismiss request and the button clear it.
    AlertDialogDef(
        show = rolesText != null,
        onDismissRequest = {
            rolesText = null
        },
        confirmButton = {
            TextButton(
                onClick = {
                    rolesText = null
                },
            ) {
                Text(text = stringResource(MR.strings.dismiss))
            }
        },
        title = {
            Text(text = "Current Roles")
        },
        text = {
            Text(text = rolesText ?: "")
        },
    )

    // Shows the callable's response or error message and closes the same way, by setting
    // changeText back to null.
    AlertDialogDef(
        show = changeText != null,
        onDismissRequest = {
            changeText = null
        },
        confirmButton = {
            TextButton(
                onClick = {
                    changeText = null
                },
            ) {
                Text(text = stringResource(MR.strings.dismiss))
            }
        },
        title = {
            Text(text = "Result")
        },
        text = {
            Text(text = changeText ?: "")
        },
    )
}
