package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * Names a class to inflate, read from the deps meta-data JSON.
 */
class ClassSpec<T>(
    @SerializedName("type")
    val type: String
)
