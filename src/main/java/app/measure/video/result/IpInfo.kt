/*
 * Pairs a public IP string with a string of local IPs; either may be null.
 */
package app.measure.video.result

class IpInfo(val publicIp: String?, val localIps: String?)
