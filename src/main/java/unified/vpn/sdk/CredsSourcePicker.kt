package unified.vpn.sdk

import com.google.gson.Gson

/**
 * Picks the credential source; the library only builds it.
 */
class CredsSourcePicker(gson: Gson, resourceReader: ResourceReader)
