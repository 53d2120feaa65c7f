package unified.vpn.sdk

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * Link to the VPN service process daemon; the library only builds it.
 */
class RemoteDaemonService(context: Context, scope: CoroutineScope)
