/*
 * Returns a resource's localized string to composables via state that a platform implementation
 * fills through a callback.
 */
package dev.galletra.common.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import dev.icerock.moko.resources.StringResource

@Composable
expect fun stringResourceImpl(resource: StringResource, callback: (String) -> Unit)

@Composable
fun stringResource(resource: StringResource): String {
    // Keyed on resource, so changing it starts empty again.
    val value = remember(resource) { mutableStateOf("") }

    stringResourceImpl(resource) {
        value.value = it
    }

    return value.value
}
