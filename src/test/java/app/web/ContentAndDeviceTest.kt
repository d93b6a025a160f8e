/*
 * Robolectric tests of HandlerDispatcher's content, device and packet helpers. A ContentProvider
 * registered under authority "files" serves files from the cache dir and builds query rows from
 * the uri's query parameters, so each case states its own column values. The checks cover reading,
 * querying, writing and copying uris, wrapped failures, network type names, cpu, storage and boot
 * time figures, and packet layout.
 */
package app.web

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import content.ContentFileNotFoundException
import content.ContentPayload
import content.UnsupportedOperationWrapper
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import packets.PacketSpec
import transport.PacketContext

/** Files under the cache dir by name; a query answers the columns given as the uri's query parameters, empty ones null. */
class FilesProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(uri.queryParameterNames.toTypedArray()).apply { addRow(uri.queryParameterNames.map { uri.getQueryParameter(it)!!.ifEmpty { null } }) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Any mode other than "r" fails when the uri has readonly=true; fetchFailuresAreWrapped
        // relies on this for its write failure.
        if (mode != "r" && uri.getBooleanQueryParameter("readonly", false)) throw UnsupportedOperationException()
        return ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
    }
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ContentAndDeviceTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The dispatcher holds the application's ContentResolver, which resolves the "files" authority
     * set up below.
     */
    private val dispatcher = HandlerDispatcher(0, context.contentResolver)

    init {
        Robolectric.setupContentProvider(FilesProvider::class.java, "files")
    }

    private fun uri(text: String) = Uri.parse("content://files/$text")

    @Test
    fun fetchReadsWritesAndCopiesUris() = runBlocking {
        File(context.cacheDir, "photo.jpg").writeBytes(byteArrayOf(1, 2, 3, 4, 5))

        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), dispatcher.fetchUri(uri("photo.jpg")).getOrThrow() as ByteArray)
        // With _size=9 and datetaken=7 the row's values are used. With _size=x the size falls back
        // to the file's 5 bytes and the date to date_added 1. With no usable date column the date
        // is 0, and empty (null) columns fall back the same way.
        assertEquals(Pair(9L, 7L), dispatcher.fetchWithFlag(uri("photo.jpg?_size=9&datetaken=7&date_added=1")).getOrThrow())
        assertEquals(Pair(5L, 1L), dispatcher.fetchWithFlag(uri("photo.jpg?_size=x&date_added=1")).getOrThrow())
        assertEquals(Pair(5L, 0L), dispatcher.fetchWithFlag(uri("photo.jpg?datetaken=x")).getOrThrow())
        assertEquals(Pair(5L, 0L), dispatcher.fetchWithFlag(uri("photo.jpg?_size=&datetaken=")).getOrThrow())

        // Writes "hi" to note.txt in the cache dir; the copy then reads it back through the uri
        // into copy.txt.
        dispatcher.fetchWithCoroutine(uri("note.txt"), ContentPayload("hi".toByteArray())).getOrThrow()
        val copy = File(context.cacheDir, "copy.txt").path
        dispatcher.fetchWithPath(uri("note.txt"), copy).getOrThrow()
        assertEquals("hi", File(copy).readText())
    }

    @Test
    fun fetchFailuresAreWrapped() = runBlocking {
        val missing = dispatcher.fetchUri(uri("missing.jpg")).exceptionOrNull()
        assertTrue(missing is ContentFileNotFoundException)
        // The exception's message is the full uri text of the missing file.
        assertEquals("content://files/missing.jpg", missing!!.message)
        val write = dispatcher.fetchWithCoroutine(uri("note.txt?readonly=true"), ContentPayload(ByteArray(1)))
        assertTrue(write.exceptionOrNull() is UnsupportedOperationWrapper)
    }

    @Test
    fun networkTypeFollowsTheActiveNetwork() {
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        fun network(type: Int, subtype: Int): String? {
            // Each call installs a connected active network of the given type and subtype and
            // returns what networkType reports.
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))
            return HandlerDispatcher.networkType(context)
        }
        assertEquals("WIFI", network(ConnectivityManager.TYPE_WIFI, 0))
        // Mobile subtypes 2, 3 and 13 give 2G, 3G and 4G, and subtype 20 gives UNKNOW; ethernet
        // and no active network give null.
        assertEquals(listOf("2G", "3G", "4G", "UNKNOW"), listOf(2, 3, 13, 20).map { network(ConnectivityManager.TYPE_MOBILE, it) })
        assertNull(network(ConnectivityManager.TYPE_ETHERNET, 0))
        connectivity.setActiveNetworkInfo(null)
        assertNull(HandlerDispatcher.networkType(context))

        // With no permissions requested by the package, networkType gives an empty string instead
        // of a type or null.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).requestedPermissions = arrayOf()
        assertEquals("", HandlerDispatcher.networkType(context))
    }

    @Test
    fun deviceFiguresOrTheirFallbacks() {
        val firstLine = File("/proc/cpuinfo").useLines { it.first() }
        assertEquals(firstLine.substringAfter(":").trimStart(), HandlerDispatcher.getCpuInfo())

        ShadowStatFs.registerStats("/sdcard", 2_000_000, 1_500_000, 1_000_000)
        // 1,000,000 available blocks times ShadowStatFs's 4096-byte block size gives 4096000000.
        assertEquals("4096000000", HandlerDispatcher.getAvailableStorage())

        val boot = HandlerDispatcher.bootTimeSeconds().toLong()
        // The value is compared in milliseconds: it must be a multiple of 1000 and lie within 2000
        // ms of wall-clock time minus elapsed realtime.
        assertEquals(0, boot % 1000)
        assertTrue(Math.abs(System.currentTimeMillis() - SystemClock.elapsedRealtime() - boot) < 2000)
    }

    @Test
    fun packetLaysOutItsFields() {
        val spec = PacketSpec(7, 2, "é")
        val packet = HandlerDispatcher.buildPacket("ab", 0x0102, spec, 0x1234, PacketContext()).target as ByteArray

        // 24 fixed bytes plus the two UTF-8 bytes of "é" make 26. Byte 0 is 1, followed by "ab"
        // and then 0x0102 low byte first; from byte 13 come kind 7, version 2, the bytes C3 A9 and
        // 0x1234 low byte first.
        assertEquals(24 + 2, packet.size)
        assertArrayEquals(byteArrayOf(1, 'a'.code.toByte(), 'b'.code.toByte(), 2, 1, 0, 0, 0, 0, 0, 0), packet.copyOfRange(0, 11))
        assertArrayEquals(byteArrayOf(7, 2, 0xC3.toByte(), 0xA9.toByte(), 0x34, 0x12), packet.copyOfRange(13, 19))
        assertEquals(0, packet[21].toInt())
        // A one-character string makes buildPacket index past its end.
        assertThrows(StringIndexOutOfBoundsException::class.java) { HandlerDispatcher.buildPacket("a", 0, spec, 0, PacketContext()) }
    }
}
