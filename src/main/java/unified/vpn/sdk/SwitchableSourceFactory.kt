package unified.vpn.sdk

import android.content.Context

/**
 * Builds credential sources; the library only builds it.
 */
class SwitchableSourceFactory(context: Context, networkTypeSource: NetworkTypeSource)
