/*
 * Routes many unrelated callbacks (menu, window insets, location and telemetry, Flow collection,
 * task completion, profile-install results and WebView messages) through one class. Its integer
 * kind picks the behavior, and its untyped target holds the object that behavior acts on. A caller
 * builds an instance with a kind and target and registers it as the needed listener. Most
 * callbacks then cast target to the type their branch expects, so pairing a kind with the wrong
 * target throws ClassCastException when the callback fires. Companion helpers read
 * content-provider cursors, map open errors, read device facts and assemble a byte packet. Four
 * suspend functions run URI work on Dispatchers.IO by passing this instance to task objects.
 */
package app.web

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.os.IBinder
import android.os.Parcel
import android.os.StatFs
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import androidx.appcompat.app.q0_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.appcompat.widget.l3_2
import androidx.appcompat.widget.w0_2
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.profileinstaller.ProfileInstallReceiver
import boundary.BoundaryCasts
import bridges.CallbackBridge
import com.getcapacitor.MessageHandler
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.location.zzee
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.material.internal.ScrimInsetsFrameLayout
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import common.Checks
import content.ContentFileNotFoundException
import content.ContentPayload
import content.UnsupportedOperationWrapper
import contentops.UriArgumentTask
import contentops.UriTask
import coordinator.CoordinatorParams
import crypto.SecureRandomHolder
import flowinternal.SafeValueCollector
import graphicscompat.InsetValues
import location.CallbackBinder
import location.LocationClientImpl
import location.LocationRelay
import location.LocationService
import location.ParcelWriter
import location.SharedAdapter
import locationrequest.LocationFeatures
import locationrequest.LocationRequestBuilder
import menu.CascadingPopup
import menu.HoverRunnable
import menu.MenuCallback
import menu.MenuContainer
import menu.MenuEntry
import menu.PopupEntry
import menu.PresenterCallback
import menu.SubMenuContainer
import packets.PacketSpec
import profiles.InstallDiagnostics
import remote.RemoteInvocation
import sheets.InsetsSheetCallback
import sheets.SheetDialog
import tasks.CompletionListener
import tasks.ListenerEntry
import tasks.TaskImpl
import tasks.TaskSource
import tasks.TaskThreads
import telemetry.TelemetryClientImpl
import telemetry.TelemetryService
import transport.PacketContext
import viewcompat.InsetsListener
import viewcompat.WindowInsetsWrapper
import webmessage.WebMessageData
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationHandler
import java.util.Arrays
import java.util.Objects
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface

/**
 * Methods that serve several kinds branch on kind. Methods that serve a single kind cast target
 * directly and never look at kind.
 */
class HandlerDispatcher : RemoteInvocation, WebMessageListenerBoundaryInterface, MenuCallback, PresenterCallback, InsetsListener, w0_2, Flow<Any?>, InstallDiagnostics, com.google.android.material.internal.h_2, CompletionListener, com.google.android.material.button.a_2, MenuItemHoverListener {

    /**
     * Selects the branch in multi-kind callbacks: 1 and 2 in onApplyInsets, 5 and 17 in
     * onMenuItemSelected, 5 in onMenuModeChange and 11 in accept. Any other value takes that
     * method's else branch, or does nothing in onMenuModeChange.
     */
    @JvmField
    val kind: Int
    /**
     * Object the callbacks act on. Its required type depends on the kind and the callback, and it
     * may be null only where a branch allows it, such as the nullable TelemetryData read by kind
     * 11.
     */
    @JvmField
    var target: Any? = null

    /**
     * Leaves target null, so only callbacks that never read target are usable, such as
     * onCompressedProfile, getSupportedFeatures or the empty overrides.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Stores the group's overlay rather than the group itself, under kind 16.
     */
    constructor(viewGroup: ViewGroup) {
        kind = 16
        target = viewGroup.overlay
    }

    /**
     * Under kind 20, stores the suspend block that collect runs against each collector.
     */
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) {
        kind = 20
        target = block
    }

    companion object {

        /**
         * Shared instance of kind 19 with no target.
         */
        @JvmField
        val INSTANCE = HandlerDispatcher(19)

        /**
         * Prefers the cursor's _size column, parsed from its string form. When that column is
         * missing, null or not a number, it opens the uri read-only through the ContentResolver
         * held in dispatcher.target and returns the descriptor's length, closing the descriptor
         * afterwards. It returns 0 when the open yields null, and passes a length of -1 (unknown)
         * straight through. For example, a _size of "2048" returns 2048 without opening anything.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getFileSize(dispatcher: HandlerDispatcher, cursor: Cursor, uri: Uri): Long {
            var parsedSize: Long? = null
            val index = cursor.getColumnIndex("_size")
            if (index >= 0) {
                parsedSize = cursor.getString(index)?.toLongOrNull()
            }
            if (parsedSize != null) {
                return parsedSize
            }
            val length = (dispatcher.target as ContentResolver).openAssetFileDescriptor(uri, "r")?.use {
                it.length
            }
            return length ?: 0L
        }

        /**
         * Leaves a success untouched and rewraps a failure's throwable through wrapOpenError, so
         * callers see exception types tied to the uri.
         */
        @JvmStatic
        fun <T> unwrapResult(dispatcher: HandlerDispatcher, result: Result<T>, uri: Uri): Result<T> {
            val error = result.exceptionOrNull()
            return if (error != null) {
                Result.failure(wrapOpenError(error, uri))
            } else result
        }

        /**
         * Turns FileNotFoundException into ContentFileNotFoundException carrying the uri text and
         * the original cause, and UnsupportedOperationException into UnsupportedOperationWrapper.
         * Every other throwable is returned as is.
         */
        @JvmStatic
        fun wrapOpenError(th: Throwable, uri: Uri): Throwable {
            if (th is FileNotFoundException) {
                return ContentFileNotFoundException(uri.toString(), th)
            }
            if (th is UnsupportedOperationException) {
                return UnsupportedOperationWrapper(th)
            }
            return th
        }

        /**
         * Checks this app's own package name, so it reports whether this app holds the permission.
         * A true result means the permission is not granted.
         */
        @JvmStatic
        fun lacksPermission(context: Context, permission: String): Boolean {
            return context.packageManager.checkPermission(permission, context.packageName) != PackageManager.PERMISSION_GRANTED
        }

        /**
         * Reads only the first line of /proc/cpuinfo and returns the text after the first colon
         * and the whitespace that follows it; for example "processor\t: 0" gives "0". Any failure
         * returns an empty string, and so does a first line with no colon followed by whitespace.
         * A null first line makes the split throw, which is caught the same way.
         */
        @JvmStatic
        fun getCpuInfo(): String {
            var fileReader: FileReader? = null
            var reader: BufferedReader? = null
            try {
                fileReader = FileReader("/proc/cpuinfo")
                reader = BufferedReader(fileReader)
                val split = reader.readLine().split(Regex(":\\s+"), 2)
                if (split.size > 1) {
                    val result = split[1]
                    // On this success path both readers are closed before returning, each in its
                    // own try so that one failing close does not skip the other.
                    try {
                        fileReader.close()
                    } catch (ignored: Throwable) {}
                    try {
                        reader.close()
                    } catch (ignored: Throwable) {}
                    return result
                }
            } catch (ignored: Throwable) {
            }
            // Reached after any failure or when the line has no separator. The null checks cover a
            // failure that happened before the readers were created.
            try {
                fileReader?.close()
            } catch (ignored: Throwable) {}
            try {
                reader?.close()
            } catch (ignored: Throwable) {}
            return ""
        }

        /**
         * Multiplies the free block count by the block size for /sdcard, giving free bytes as
         * decimal text. Any failure, such as a missing path, returns "0".
         */
        @JvmStatic
        fun getAvailableStorage(): String {
            return try {
                val statFs = StatFs("/sdcard")
                (statFs.availableBlocks * statFs.blockSize.toLong()).toString() + ""
            } catch (ignored: Throwable) {
                "0"
            }
        }

        /**
         * Subtracts time since boot from the wall clock to get the boot moment in epoch
         * milliseconds, then drops the sub-second remainder. The result stays in milliseconds
         * despite the name; for example 1,000,123,456 becomes 1,000,123,000. A failure returns an
         * empty string.
         */
        @JvmStatic
        fun bootTimeSeconds(): String {
            return try {
                val currentTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                (currentTimeMillis - (currentTimeMillis % 1000)).toString() + ""
            } catch (ignored: Throwable) {
                ""
            }
        }

        /**
         * Separates a missing permission, which gives an empty string, from having no usable
         * network, which gives null. Otherwise it returns a Wi-Fi label or a mobile generation
         * label.
         */
        @JvmStatic
        fun networkType(context: Context): String? {
            if (lacksPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                return ""
            }
            return try {
                val activeNetworkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                    ?: return null
                // Any type other than TYPE_WIFI and TYPE_MOBILE returns null.
                if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    "WIFI"
                } else if (activeNetworkInfo.type != ConnectivityManager.TYPE_MOBILE) {
                    null
                } else when (activeNetworkInfo.subtype) {
                    // Telephony subtype constants grouped by generation; unlisted subtypes fall to
                    // the default.
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
                    TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                    else -> "UNKNOW"
                }
            } catch (ignored: Throwable) {
                // An exception thrown by the system service lookup, including a SecurityException,
                // yields null instead of propagating.
                null
            }
        }

        /**
         * Concatenates fixed fields and fresh random bytes into one array and returns it inside a
         * kind-25 dispatcher. The order is: a byte 1, the low bytes of path's first two
         * characters, longValue as 8 bytes least significant first, 2 random bytes, spec.kind and
         * spec.version as one byte each, a copy of spec.body, shortValue as 2 bytes low first, 2
         * random bytes, a zero byte and 4 random bytes. The total length is 24 plus the body
         * length. Path must have at least two characters, or the indexing throws.
         */
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun buildPacket(path: String, longValue: Long, spec: PacketSpec, shortValue: Short, context: PacketContext): HandlerDispatcher {
            val instance = SecureRandomHolder.instance
            val leading = byteArrayOf(1)
            // Keeps only the low 8 bits of each character code, so a character above U+00FF loses
            // its high byte.
            val pathBytes = byteArrayOf(path[0].code.toByte(), path[1].code.toByte())
            // Least significant byte first: a longValue of 0x0102 gives 02 01 followed by six zero
            // bytes.
            val longBytes = byteArrayOf(
                (longValue and 255L).toByte(), (longValue shr 8 and 255L).toByte(),
                (longValue shr 16 and 255L).toByte(), (longValue shr 24 and 255L).toByte(),
                (longValue shr 32 and 255L).toByte(), (longValue shr 40 and 255L).toByte(),
                (longValue shr 48 and 255L).toByte(), (longValue shr 56 and 255L).toByte()
            )
            val firstRandom = ByteArray(2)
            SecureRandomHolder.current().nextBytes(firstRandom)
            spec.prepare()
            val kindBytes = byteArrayOf(spec.kind.toByte())
            val versionBytes = byteArrayOf(spec.version.toByte())
            // The body is cloned, so later changes to spec.body cannot alter the packet.
            val bodyBytes = spec.body.clone()
            // Low byte first: a shortValue of 0x0304 gives 04 03.
            val shortBytes = byteArrayOf(shortValue.toByte(), (shortValue.toInt() shr 8).toByte())
            val secondRandom = ByteArray(2)
            SecureRandomHolder.current().nextBytes(secondRandom)
            val empty = ByteArray(0)
            val zeroByte = byteArrayOf(0)
            val emptyCopy = empty.clone()
            val trailingRandom = ByteArray(4)
            SecureRandomHolder.current().nextBytes(trailingRandom)
            // The order of this array fixes the byte layout; the empty part contributes no bytes.
            val parts = arrayOf(leading, pathBytes, longBytes, firstRandom, kindBytes, versionBytes, bodyBytes, shortBytes, secondRandom, zeroByte, emptyCopy, trailingRandom)
            // Concatenate all parts into one buffer sized to their total length
            var length = 0
            for (part in parts) {
                length += part.size
            }
            var result: ByteArray? = null
            var index = 0
            for (part in parts) {
                // The first part seeds a buffer that is already sized to the full length. Its zero
                // padding is overwritten by the later copies at advancing offsets.
                if (result == null) {
                    result = Arrays.copyOf(part, length)
                    index = part.size
                } else {
                    System.arraycopy(part, 0, result, index, part.size)
                    index += part.size
                }
            }
            return HandlerDispatcher(25, result)
        }

        /**
         * Uses whichever of datetaken or date_added exists first as a column. If that column's
         * value is null or not a number, it returns 0 without trying the other column.
         */
        @JvmStatic
        fun getDateTaken(cursor: Cursor): Long {
            findColumnIndex(cursor, listOf("datetaken", "date_added"))?.let {
                cursor.getString(it)?.toLongOrNull()?.let { value -> return value }
            }
            return 0L
        }

        /**
         * Returns the index of the first listed name the cursor has, or null when none match or
         * the list is empty.
         */
        @JvmStatic
        fun findColumnIndex(cursor: Cursor, list: List<String>): Int? {
            for (str in list) {
                val index = cursor.getColumnIndex(str)
                if (index >= 0) {
                    return index
                }
            }
            return null
        }
    }

    /**
     * For a submenu, first closes the whole menu tree from the parent's root, passing false. The
     * presenter's own callback, if any, is then told with the original closeAll flag. target must
     * be the ActionMenuPresenter.
     */
    override fun onCloseMenu(menu: MenuContainer, closeAll: Boolean) {
        if (menu is SubMenuContainer) {
            menu.parentMenu.rootMenu().close(false)
        }
        val presenterCallback = (target as androidx.appcompat.widget.ActionMenuPresenter).callback
        if (presenterCallback != null) {
            presenterCallback.onCloseMenu(menu, closeAll)
        }
    }

    /**
     * Kind 11 sends telemetry through a binder. Every other kind treats target as a
     * CurrentLocationRequest and serves it into taskSource's task, choosing the path by the newest
     * location feature the client reports.
     */
    override fun accept(client: Any?, source: Any?) {
        when (kind) {
            11 -> {
                val telemetryClient = client as TelemetryClientImpl
                val taskSource = source as TaskSource
                val service = telemetryClient.getService() as TelemetryService
                val telemetryData = target as TelemetryData?
                val parcel = Parcel.obtain()
                // Writes a presence flag before the data: 0 for null, or 1 followed by the parcel
                // form. This lets the receiver tell the two cases apart.
                parcel.writeInterfaceToken(service.descriptor)
                if (telemetryData == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    telemetryData.writeToParcel(parcel, 0)
                }
                try {
                    // A one-way call has no reply parcel and does not wait for the remote side.
                    service.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
                } finally {
                    // The parcel is recycled in finally even when transact throws, and in that
                    // case the task result below is never set.
                    parcel.recycle()
                }
                // Completes the task with null right after the one-way send, without waiting for
                // any acknowledgement.
                taskSource.task.setResult(null)
            }
            else -> {
                val taskSource = source as TaskSource
                val locationClient = client as LocationClientImpl
                val request = target as CurrentLocationRequest
                // The V2 path sends the request plus an options object built around the callback
                // binder, using transaction code 92. The V1 path sends the request and the
                // callback binder itself, using code 87.
                if (locationClient.hasFeature(LocationFeatures.currentLocationV2)) {
                    val service = locationClient.getService() as LocationService
                    val callback = CallbackBinder(1, taskSource)
                    val options = zzee(4, null, callback, null, null)
                    val parcel = service.obtainData()
                    ParcelWriter.writeParcelable(parcel, request)
                    ParcelWriter.writeParcelable(parcel, options)
                    val reply = service.transactAndRead(parcel, 92)
                    val binder = reply.readStrongBinder()
                    binder?.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken")
                    // The reply is recycled once its binder has been read.
                    reply.recycle()
                } else if (locationClient.hasFeature(LocationFeatures.currentLocationV1)) {
                    val service = locationClient.getService() as LocationService
                    val callback = CallbackBinder(1, taskSource)
                    val parcel = service.obtainData()
                    ParcelWriter.writeParcelable(parcel, request)
                    parcel.writeStrongBinder(callback)
                    val reply = service.transactAndRead(parcel, 87)
                    val binder = reply.readStrongBinder()
                    binder?.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken")
                    reply.recycle()
                } else {
                    // Without either feature, requests location updates shaped from the request.
                    // Results are routed through a relay and bridge tied to taskSource.
                    val relay = LocationRelay(locationClient, taskSource)
                    val holder = androidx.emoji2.text.ListenerHolder(relay)
                    Objects.requireNonNull(holder.listenerKey)
                    val bridge = CallbackBridge(holder, taskSource, 21, false)
                    val innerSource = TaskSource()
                    val builder = LocationRequestBuilder(request.priority, 0L)
                    builder.setMinUpdateInterval(0L)
                    val duration = request.durationMillis
                    // A duration of 0 or less is rejected here with this message before any
                    // request is sent.
                    Checks.requireArgument("durationMillis must be greater than 0", duration > 0L)
                    builder.durationMillis = duration
                    builder.setGranularity(request.granularity)
                    builder.setMaxUpdateAge(request.maxUpdateAgeMillis)
                    builder.bypass = request.bypass
                    val throttle = request.throttleBehavior
                    // Throttle must be 0, 1 or 2; for example, 3 throws IllegalArgumentException
                    // naming the value.
                    val validThrottle = throttle == 0 || throttle == 1 || throttle == 2
                    if (!validThrottle) {
                        throw IllegalArgumentException(String.format("throttle behavior %d must be a ThrottleBehavior.THROTTLE_* constant",
                            throttle))
                    }
                    builder.throttleBehavior = throttle
                    builder.waitForAccurate = true
                    builder.impersonation = request.impersonation
                    // innerSource is handed to requestUpdates. Its task then gets a listener
                    // holding taskSource, which runs on the main executor.
                    locationClient.requestUpdates(bridge, builder.build(), innerSource)
                    val innerTask = innerSource.task
                    val completion = SharedAdapter(3, taskSource)
                    val mainExecutor = TaskThreads.main
                    val entry = ListenerEntry(mainExecutor, completion)
                    // The listener is queued first and flushIfComplete is called after, so the
                    // queue already holds the listener when a finished task is flushed.
                    innerTask.listenerQueue.enqueue(entry)
                    innerTask.flushIfComplete()
                }
            }
        }
    }

    /**
     * Kind 1 applies insets to a CoordinatorLayout, and kind 2 replaces a sheet dialog's edge
     * callback. Any other kind stores the insets in a ScrimInsetsFrameLayout.
     */
    override fun onApplyInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        when (kind) {
            1 -> {
                var insetsImpl = insets.impl
                val coordinatorLayout = target as CoordinatorLayout
                // Identical repeated insets are ignored, so children are not dispatched to again
                // and no layout is requested.
                if (!Objects.equals(coordinatorLayout.lastInsets, insets)) {
                    coordinatorLayout.lastInsets = insets
                    val hasTopInset = insets.topInset() > 0
                    coordinatorLayout.drawStatusBarBackground = hasTopInset
                    // Drawing stays enabled while a top inset needs the status-bar background or a
                    // background exists. For example, a top inset of 0 with no background sets
                    // willNotDraw to true.
                    coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.background == null)
                    // Children receive the insets in child order. Only children that fit system
                    // windows and have a behavior take part, and the loop stops as soon as a
                    // behavior consumes the insets.
                    if (!insetsImpl.consumed()) {
                        for (i in 0 until coordinatorLayout.childCount) {
                            val child = coordinatorLayout.getChildAt(i)
                            val behavior = (child.layoutParams as CoordinatorParams).behavior
                            if (child.fitsSystemWindows && behavior != null) {
                                insetsImpl = behavior.onApplyInsets(child, insetsImpl)
                                if (insetsImpl.consumed()) {
                                    break
                                }
                            }
                        }
                    }
                    coordinatorLayout.requestLayout()
                }
                // Returns the original insets rather than the version the behaviors returned, so
                // nothing they consumed is reported back.
                return insets
            }
            2 -> {
                val dialog = target as SheetDialog
                // The previous callback is removed before a new one is built from the current
                // insets, so at most one edge callback stays registered.
                val oldCallback = dialog.edgeCallback
                if (oldCallback != null) {
                    dialog.behavior.callbacks.remove(oldCallback)
                }
                val newCallback = InsetsSheetCallback(dialog.edgeToEdge, insets)
                dialog.edgeCallback = newCallback
                newCallback.attachWindow(dialog.window)
                val callbacks = dialog.behavior.callbacks
                val current = dialog.edgeCallback
                // The callback is added only when absent, so repeated insets do not register it
                // twice.
                if (!callbacks.contains(current)) {
                    callbacks.add(current)
                }
                return insets
            }
            else -> {
                val scrimInsetsFrameLayout = target as ScrimInsetsFrameLayout
                // The rect is created on first use and reused on later calls.
                if (scrimInsetsFrameLayout.insetsRect == null) {
                    scrimInsetsFrameLayout.insetsRect = Rect()
                }
                scrimInsetsFrameLayout.insetsRect!!.set(insets.leftInset(), insets.topInset(), insets.rightInset(), insets.bottomInset())
                scrimInsetsFrameLayout.onInsetsChanged(insets)
                // Drawing is enabled only when system insets are non-zero and insetForeground is set.
                val willDraw = !insets.impl.systemInsets().equals(InsetValues.NONE) && scrimInsetsFrameLayout.insetForeground != null
                scrimInsetsFrameLayout.setWillNotDraw(!willDraw)
                scrimInsetsFrameLayout.postInvalidateOnAnimation()
                // Returns the insets with system insets consumed, not the input unchanged.
                return insets.impl.consumeSystem()
            }
        }
    }

    /**
     * Cancels every pending hover callback, finds the hovered menu among the showing menus, and
     * schedules HoverRunnable with the menu that follows it in the list. A menu that is not
     * showing schedules nothing. With showing menus A, B and C, hovering in B passes C, and
     * hovering in C passes null.
     */
    override fun onItemHoverEnter(menu: MenuContainer, item: MenuEntry) {
        val popup = target as CascadingPopup
        val handler = popup.handler
        // A null token removes all callbacks and messages on this handler, not just those for this
        // menu.
        handler.removeCallbacksAndMessages(null)
        val showingMenus = popup.showingMenus
        val size = showingMenus.size
        var i = 0
        while (true) {
            if (i >= size) {
                i = -1
                break
            }
            if (menu === showingMenus[i].menu) {
                break
            }
            i++
        }
        if (i == -1) {
            return
        }
        i++
        val next = if (i < showingMenus.size) showingMenus[i] else null
        // Posting with the menu as the token lets onItemHoverExit cancel just this menu's callbacks; the 200 ms
        // delay is the hover wait.
        handler.postAtTime(
            HoverRunnable(this, next, item, menu),
            menu,
            SystemClock.uptimeMillis() + 200L
        )
    }

    override fun d(i: Int) {}

    /**
     * Only logs at debug level and changes no state.
     */
    override fun onCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Runs the stored block with the collector wrapped together with the calling coroutine's
     * context, so every emission goes through SafeValueCollector. releaseIntercepted runs in
     * finally, even when the block throws or is cancelled. target must be the kind-20 block.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val safeCollector = SafeValueCollector(collector, coroutineContext)
        try {
            (target as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    /**
     * Removes only the callbacks posted with this menu as token, leaving other menus' pending
     * hovers in place.
     */
    override fun onItemHoverExit(menu: MenuContainer, menuItem: MenuItem) {
        (target as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    /**
     * Reports the two web message features this listener handles.
     */
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    /**
     * Returns false without recording anything when the opened menu is the presenter's own root
     * menu. Otherwise it records the submenu item's id and returns the presenter callback's
     * answer, or false when there is no callback.
     */
    override fun onOpenSubMenu(menu: MenuContainer): Boolean {
        val presenter = target as androidx.appcompat.widget.ActionMenuPresenter
        if (menu === presenter.menu) {
            return false
        }
        presenter.openSubMenuId = (menu as SubMenuContainer).item.itemId
        val presenterCallback = presenter.callback
        if (presenterCallback != null) {
            return presenterCallback.onOpenSubMenu(menu)
        }
        return false
    }

    /**
     * Kind 5 returns true when the listener's menuHostHelper consumes the item, or else when the
     * item click listener handles it under Window.FEATURE_OPTIONS_PANEL. It returns false when no
     * listener is set. Kind 17 and every other kind only cast target to the expected view type and
     * return false, so a wrong target throws ClassCastException.
     */
    override fun onMenuItemSelected(menu: MenuContainer, menuItem: MenuItem): Boolean {
        var selected = false
        when (kind) {
            5 -> {
                val listener = (target as ActionMenuView).onMenuItemClickListener
                if (listener != null) {
                    val toolbar = (listener as l3_2).a
                    val handled: Boolean
                    if (toolbar.menuHostHelper.onMenuItemSelected()) {
                        handled = true
                    } else {
                        val itemClickListener = toolbar.onMenuItemClickListener
                        handled = if (itemClickListener != null) {
                            (itemClickListener as q0_2).a.b.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem)
                        } else {
                            false
                        }
                    }
                    if (handled) {
                        selected = true
                    }
                }
                return selected
            }
            17 -> {
                target as NavigationBarView
                return false
            }
        }
        target as NavigationView
        return false
    }

    /**
     * Maps the result code to its name and logs it, then passes the code to the receiver held in
     * target. Code 9 and any unlisted code produce an empty message.
     */
    override fun onResult(code: Int, data: Any?) {
        val message: String = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // For codes 6, 7 and 8, data must be a Throwable or null, or the cast throws before
        // anything is logged.
        when (code) {
            // Only codes 6, 7 and 8 are logged as errors, with data as their cause.
            6, 7, 8 -> Log.e("ProfileInstaller", message, data as Throwable?)
            else -> Log.d("ProfileInstaller", message)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun l(i: Int) {}

    override fun m(i1: Int, f: Float) {}

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: TaskImpl) {
        val ex = task.exception()
        if (ex == null) {
            if (task.canceled) {
                (target as CancellableContinuation<Any?>).cancel(null)
            } else {
                (target as CancellableContinuation<Any?>).resumeWith(Result.success(task.result()))
            }
        } else {
            (target as CancellableContinuation<Any?>).resumeWith(Result.failure(ex))
        }
    }

    /**
     * Only kind 5 forwards the mode change, and only when the ActionMenuView's builder callback is
     * set; every other kind ignores the call.
     */
    override fun onMenuModeChange(menu: MenuContainer) {
        when (kind) {
            5 -> {
                (target as ActionMenuView).menuBuilderCallback?.apply {
                    onMenuModeChange(menu)
                }
            }
        }
    }

    /**
     * Unwraps the boundary message and builds its data in the form the runtime supports. It then
     * hands that data, together with the view, origin uri, main-frame flag and a reply adapter, to
     * MessageHandler. When the data is null, nothing is handed on.
     */
    override fun onPostMessage(webView: WebView, message: InvocationHandler, uri: Uri, isMainFrame: Boolean, javaScriptReplyProxy: InvocationHandler) {
        val webMessage = BoundaryCasts.castTo(WebMessageBoundaryInterface::class.java, message)
        val ports = webMessage.ports
        // Each port is wrapped in a kind-13 SharedAdapter that holds the boundary port.
        val portAdapters = arrayOfNulls<SharedAdapter>(ports.size)
        for (i in ports.indices) {
            val port = ports[i]
            val adapter = SharedAdapter(13)
            adapter.value = BoundaryCasts.castTo(WebMessagePortBoundaryInterface::class.java, port)
            portAdapters[i] = adapter
        }

        var messageData: WebMessageData? = null
        // With array-buffer support, the typed payload is read; without it, the plain data string
        // is used.
        if (WebFeatures.messageArrayBuffer.isSupported()) {
            val payload = BoundaryCasts.castTo(WebMessagePayloadBoundaryInterface::class.java, webMessage.messagePayload)
            // Payload type 0 is a string and type 1 an array buffer; any other type leaves
            // messageData null and the message is dropped.
            messageData = when (payload.type) {
                0 -> WebMessageData(payload.asString)
                1 -> WebMessageData(payload.asArrayBuffer)
                else -> null
            }
        } else {
            messageData = WebMessageData(webMessage.data)
        }
        if (messageData != null) {
            val replyProxy = BoundaryCasts.castTo(JsReplyProxyBoundaryInterface::class.java, javaScriptReplyProxy)
            // getOrCreatePeer keeps one ReplyProxyAdapter per reply proxy, so repeated messages
            // through the same proxy reuse the same adapter.
            val replyAdapter = replyProxy.getOrCreatePeer {
                ReplyProxyAdapter(replyProxy)
            } as ReplyProxyAdapter
            MessageHandler.a((target as com.getcapacitor.l_2).a as MessageHandler, webView, messageData, uri, isMainFrame, replyAdapter)
        }
    }

    suspend fun fetchWithCoroutine(uri: Uri, payload: ContentPayload): Result<Any?> {
        // Runs the task on Dispatchers.IO; the trailing 1 and 0 pick the variant, and the
        // fetchUri pair does the same.
        return withContext(Dispatchers.IO, UriArgumentTask(this, uri, payload, null, 1))
    }

    /**
     * Works like fetchWithCoroutine but passes the path string as the argument, with variant 0.
     */
    suspend fun fetchWithPath(uri: Uri, path: String): Result<Any?> {
        return withContext(Dispatchers.IO, UriArgumentTask(this, uri, path, null, 0))
    }

    /**
     * Runs a UriTask of variant 0 on Dispatchers.IO; fetchWithFlag differs only by using variant
     * 1.
     */
    suspend fun fetchUri(uri: Uri): Result<Any?> {
        return withContext(Dispatchers.IO, UriTask(this, uri, null, 0))
    }

    suspend fun fetchWithFlag(uri: Uri): Result<Any?> {
        return withContext(Dispatchers.IO, UriTask(this, uri, null, 1))
    }

    private fun onMenuDismissed(menu: MenuContainer) {}

    private fun onMenuOpened(menu: MenuContainer) {}
}
