package unified.vpn.sdk

import android.content.Context

/**
 * Source of the device network state; the library only builds it.
 */
class NetworkSource(context: Context)
