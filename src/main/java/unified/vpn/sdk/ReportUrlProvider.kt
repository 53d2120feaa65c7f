/*
 * Adds no members to BaseReportingUrlProvider.
 */
package unified.vpn.sdk

import unified.vpn.sdk.analytics.BaseReportingUrlProvider

interface ReportUrlProvider : BaseReportingUrlProvider
