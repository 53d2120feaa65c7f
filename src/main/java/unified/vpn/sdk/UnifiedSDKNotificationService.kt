package unified.vpn.sdk

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * Shows the VPN notification in the service process; the library only builds it.
 */
class UnifiedSDKNotificationService(
    context: Context,
    eventBus: EventBus,
    configSource: UnifiedSdkConfigSource,
    notificationDelegate: NotificationDelegate,
    defaultNotificationDelegate: DefaultNotificationDelegate,
    remoteDaemonService: RemoteDaemonService,
    scope: CoroutineScope
)
