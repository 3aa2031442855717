/*
 * Wraps content in MaterialTheme and picks the dark or light scheme from the system setting. Only
 * primary, secondary and tertiary are set, so every other color role keeps the Material 3
 * defaults.
 */
package dev.galletra.common.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import dev.galletra.paidapps.ui.theme.Pink40
import dev.galletra.paidapps.ui.theme.Pink80
import dev.galletra.paidapps.ui.theme.Purple40
import dev.galletra.paidapps.ui.theme.Purple80
import dev.galletra.paidapps.ui.theme.PurpleGrey40
import dev.galletra.paidapps.ui.theme.PurpleGrey80

private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80,
)

private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40,
)

@Composable
fun PaidAppsTheme(
    content: @Composable () -> Unit,
) {
    // isSystemInDarkTheme is read during composition, so a change to the system theme recomposes
    // the content with the other scheme.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColorScheme else LightColorScheme,
        content = content,
    )
}
