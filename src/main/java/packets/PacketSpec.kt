package packets

import java.io.UnsupportedEncodingException

/** A packet's kind, version and text; prepare() encodes the text as its body. */
class PacketSpec(@JvmField val kind: Int, @JvmField val version: Int, private val text: String) {

    @JvmField
    var body = ByteArray(0)

    @Throws(UnsupportedEncodingException::class)
    fun prepare() {
        body = java.lang.String(text).getBytes("UTF-8")
    }
}
