/*
 * Stand-in for the IC-card token SDK's SecurityToken class, which can't be had here. The library
 * only takes its class name (ICCardMgr's log tag), so it holds nothing.
 */
package kr.or.kftc.smartcard;

public class SecurityToken {
}
