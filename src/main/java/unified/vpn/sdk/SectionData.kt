/*
 * Wraps the content text of one config section.
 */
package unified.vpn.sdk

data class SectionData(val content: String)
