package unified.vpn.sdk

import com.google.gson.Gson

/**
 * Serializes VPN credentials for the service; the library only builds it.
 */
class VpnCredentialsSerializer(gson: Gson)
