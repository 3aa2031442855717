/*
 * Lays out the main signed-in screen as either a side-by-side row or a stacked column, chosen by
 * comparing the window width against one breakpoint. The left pane holds the file browser and a
 * sign-out button. The download and install callbacks pass straight through to the file browser.
 * The coroutine scope remembered in MainUI is handed down to launch sign-out. The right pane hosts
 * RoleGranter and reads and writes the shared Model object for admin status, sign-in state and
 * whether the granter is expanded.
 */
package dev.galletra.common.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import dev.galletra.common.ui.Model
import dev.galletra.common.ui.components.filebrowser.FileBrowser
import dev.galletra.common.ui.data.StorageReferenceItem
import dev.galletra.common.util.platformFirebase
import dev.galletra.common.util.stringResource
import dev.galletra.common.util.vectorResource
import dev.galletra.paidapps.common.MR

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun MainUI(
    windowWidth: Dp,
    onDownload: (item: StorageReferenceItem) -> Unit,
    onInstall: (item: StorageReferenceItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered once here and passed to Left, so the sign-out coroutine is tied to MainUI's place
    // in the composition rather than to whichever layout branch is showing.
    val scope = rememberCoroutineScope()
    // This value is both the layout breakpoint and the width cap on each pane. The comparison
    // below is strict, so a 1000dp window gets the row and an 800dp window gets the column.
    val maxVerticalWidth = 800.dp

    if (windowWidth > maxVerticalWidth) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(32.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = modifier,
        ) {
            // Weight 1f gives this pane an equal share of the row's width with the right pane.
            // Within that share, Left is centred and capped at 800dp.
            Box(
                modifier = Modifier.fillMaxHeight().weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                Left(
                    onDownload = onDownload,
                    onInstall = onInstall,
                    scope = scope,
                    modifier = Modifier.fillMaxHeight().widthIn(max = maxVerticalWidth),
                )
            }

            // In the wide layout the right pane is gated on Model.isAdmin. The pane expands and
            // fades in when that becomes true and collapses when it becomes false.
            AnimatedVisibility(
                visible = Model.isAdmin,
                modifier = Modifier.weight(1f),
                enter = expandVertically().plus(fadeIn()),
                exit = shrinkVertically().plus(fadeOut()),
            ) {
                Box(
                    contentAlignment = Alignment.Center,
                ) {
                    // alwaysVisible is true here, so Right drops its toggle card and keeps
                    // RoleGranter open for as long as this pane is shown.
                    Right(
                        modifier = Modifier.widthIn(max = maxVerticalWidth),
                        alwaysVisible = true,
                    )
                }
            }
        }
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
            modifier = modifier,
        ) {
            // Weight 1f lets the left pane take all the height left over after Right has measured
            // its wrapped content below it.
            Left(
                onDownload = onDownload,
                onInstall = onInstall,
                scope = scope,
                modifier = Modifier.fillMaxWidth().weight(1f),
            )
            // Right keeps its default alwaysVisible of false here. It shows the chevron card and
            // opens RoleGranter only while Model.showingRoleGranter is true.
            Right(
                modifier = Modifier.wrapContentHeight().fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun Left(
    onDownload: (item: StorageReferenceItem) -> Unit,
    onInstall: (item: StorageReferenceItem) -> Unit,
    scope: CoroutineScope,
    modifier: Modifier,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier,
    ) {
        // Weighting the browser makes it fill the column above the sign-out button, which keeps
        // its natural height at the bottom.
        FileBrowser(
            onDownload = onDownload,
            onInstall = onInstall,
            modifier = Modifier.fillMaxWidth().weight(1f),
        )

        Button(
            onClick = {
                scope.launch {
                    // Sign-out finishes before the flag is cleared, so the UI only switches away
                    // once auth has signed out; if signOut throws, isSignedIn stays true.
                    platformFirebase.auth.signOut()
                    Model.isSignedIn = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(
                painter = vectorResource(MR.assets.exit_run),
                contentDescription = stringResource(MR.strings.sign_out),
            )
            Text(stringResource(MR.strings.sign_out))
        }
    }
}

@Composable
private fun Right(
    modifier: Modifier = Modifier,
    alwaysVisible: Boolean = false,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier,
    ) {
        // The toggle card is only composed in the collapsible mode. When alwaysVisible is true
        // there is nothing to toggle.
        if (!alwaysVisible) {
            // This animates between 0 and 180 degrees. When the granter is open, the up chevron
            // turns to point down, and it turns back when the granter closes.
            val rotation by animateFloatAsState(if (Model.showingRoleGranter) 180f else 0f)

            // Clicking the card flips the shared flag, which drives both the chevron rotation and
            // the AnimatedVisibility below. The zero-width transparent border hides the card's
            // outline while it stays clickable.
            OutlinedCard(
                onClick = {
                    Model.showingRoleGranter = !Model.showingRoleGranter
                },
                modifier = Modifier.fillMaxWidth(),
                border = BorderStroke(0.dp, Color.Transparent),
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = vectorResource(MR.assets.chevron_up),
                        contentDescription = stringResource(MR.strings.roles),
                        modifier = Modifier.size(24.dp).rotate(rotation),
                    )
                }
            }
        }

        // Either the shared flag or alwaysVisible opens the granter, so with alwaysVisible true it
        // stays shown whatever Model.showingRoleGranter holds.
        AnimatedVisibility(
            visible = Model.showingRoleGranter || alwaysVisible,
            enter = expandVertically().plus(fadeIn()),
            exit = shrinkVertically().plus(fadeOut()),
        ) {
            RoleGranter()
        }
    }
}
