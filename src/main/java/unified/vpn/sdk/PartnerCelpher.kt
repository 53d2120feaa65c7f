package unified.vpn.sdk

import android.content.Context

/**
 * Signs partner requests; the library only builds it.
 */
class PartnerCelpher(context: Context)
