/*
 * Backend answer listing the location names available.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class AvailableLocations(
    @SerializedName("locations")
    val locations: List<String>
)
