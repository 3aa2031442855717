/*
 * Resolves the string resource with the composition's current Android context and hands the text
 * straight to the callback during composition.
 */
package dev.galletra.common.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import dev.icerock.moko.resources.StringResource
import dev.icerock.moko.resources.desc.Resource
import dev.icerock.moko.resources.desc.StringDesc

@Composable
actual fun stringResourceImpl(resource: StringResource, callback: (String) -> Unit) {
    val desc = StringDesc.Resource(resource)
    callback(desc.toString(LocalContext.current))
}
