/*
 * Builds a PartnerApi from the ClientInfo under "client" in the options. It takes the device ID
 * provider and PartnerCelpher from DepsLocator, and also the SdkApi, which it looks up with the
 * same options.
 */
package unified.vpn.sdk

import android.content.Context
import unified.vpn.sdk.DepsLocator.Companion.instance
import unified.vpn.sdk.DepsLocator.DepsFactory

class PartnerApiFactory(
    private val context: Context,
    private val appVersion: String,
    private val sdkVersion: String
) : DepsFactory<PartnerApi?> {
    override fun create(opts: Map<String, Any>?): PartnerApi? {
        // A missing options map or key gives null here, so no API is built; a non-ClientInfo value
        // makes the cast throw.
        val clientInfo = opts?.get("client") as ClientInfo?
        if (null == clientInfo) {
            return null
        }
        val deviceIDProvider =
            instance().provide(DeviceIDProvider::class.java)
        val partnerCelpher =
            instance().provide(PartnerCelpher::class.java)
        return PartnerApi(context,
            instance().provide(SdkApi::class.java, opts) as SdkApi,
            GsonParser(),
            clientInfo,
            appVersion,
            sdkVersion,
            deviceIDProvider,
            partnerCelpher)
    }
}
