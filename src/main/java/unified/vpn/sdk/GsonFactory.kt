/*
 * Gives a new default Gson instance on each call.
 */
package unified.vpn.sdk

import com.google.gson.Gson

object GsonFactory {
    @JvmStatic
    fun getGson(): Gson = Gson()
}
