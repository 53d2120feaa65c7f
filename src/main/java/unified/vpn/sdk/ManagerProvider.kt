package unified.vpn.sdk

import android.content.Context

/**
 * Hands out Android system managers; the library only builds it.
 */
class ManagerProvider(context: Context)
