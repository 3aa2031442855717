/*
 * Holds one storage listing, split into entries and prefixes, each wrapped as
 * PlatformStorageReference.
 */
package dev.galletra.common.data

class PlatformListAllResult(
    val items: List<PlatformStorageReference>,
    val prefixes: List<PlatformStorageReference>
)
