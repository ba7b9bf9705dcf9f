/*
 * Formats a byte as two lowercase hex digits: 10 gives 0a.
 */
package com.netease.android.cloudgame.utils

internal object HexByteFormatter : (Byte) -> String {
  override fun invoke(b: Byte): String = String.format("%02x", b)
}
