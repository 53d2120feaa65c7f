/*
 * Names a config section; two descriptors are equal when their names are.
 */
package unified.vpn.sdk

data class SectionDescriptor(val name: String)
