package dev.galletra.common.ui.components.filebrowser

import dev.galletra.common.ui.Model
import dev.galletra.common.ui.data.StorageReferenceItem

// Moves the browser to the parent folder of the current path.
fun addressBarNavigateUp() {
    // Requires a current path that has a parent, or the non-null assertion throws.
    Model.currentPath = StorageReferenceItem.FolderReference(Model.currentPath?.ref?.parent!!)
}
