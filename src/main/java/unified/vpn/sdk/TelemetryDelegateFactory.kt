package unified.vpn.sdk

import android.content.Context

/**
 * Builds telemetry delegates; the library only builds it.
 */
class TelemetryDelegateFactory(context: Context)
