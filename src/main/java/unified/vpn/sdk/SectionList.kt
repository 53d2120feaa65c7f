package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * Remote config sections by name, each a JSON text.
 */
class SectionList(
    @SerializedName("sections")
    private val sections: Map<String, String>?
) {
    /**
     * Null when the response lacked sections or this name.
     */
    fun getSection(section: SectionDescriptor): SectionData? = sections?.get(section.name)?.let(::SectionData)
}
