/*
 * Empty class with no members and no constructor parameters.
 */
package unified.vpn.sdk

class Vpn
