/*
 * Reads the dependency metadata config and parses it into DepsData with Gson.
 */
package unified.vpn.sdk

import com.google.gson.Gson

class ExternalDepsProvider(
    private val resourceReader: ResourceReader,
    private val gson: Gson
) {

    fun read(): DepsData {
        // Null parse results and any thrown error both yield an empty DepsData, never null.
        return try {
            gson.fromJson(
                resourceReader.readMetadataConfig(META_DATA),
                DepsData::class.java
            ) ?: DepsData()
        } catch (ignored: Throwable) {
            DepsData()
        }
    }

    companion object {
        private const val META_DATA = "unified.vpn.sdk.deps"
    }
}
