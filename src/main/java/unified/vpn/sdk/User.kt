/*
 * User record mapped by Gson from the JSON keys id and name.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
)
