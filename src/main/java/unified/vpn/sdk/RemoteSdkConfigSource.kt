/*
 * Reads a remote config section, either for one carrier or as a list without a carrier. It also
 * names four section descriptors: sdk, fireshield, cnl and bpl.
 */
package unified.vpn.sdk

interface RemoteSdkConfigSource {
    suspend fun read(carrier: String, section: SectionDescriptor): SectionData?

    suspend fun readAll(section: SectionDescriptor): List<SectionData>

    companion object {
        val sdkConfigSection = SectionDescriptor("sdk")
        val fireshieldConfigSection = SectionDescriptor("fireshield")
        val cnlConfigSection = SectionDescriptor("cnl")
        val bplConfigSection = SectionDescriptor("bpl")
    }
}
