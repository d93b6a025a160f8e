/*
 * Coroutine bodies that each run one ContentResolver operation on a uri, using the resolver held
 * as the dispatcher's target. UriTask reads either the bytes or a query row's size and date;
 * UriArgumentTask either writes a payload or copies the content to a file path. Any exception,
 * including a null stream or cursor, is caught into a Result by runCatching and passed with the
 * uri to HandlerDispatcher.unwrapResult.
 */
package contentops

import android.content.ContentResolver
import android.net.Uri
import app.web.HandlerDispatcher
import content.ContentPayload
import java.io.FileOutputStream
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Reads a uri through the dispatcher's ContentResolver: variant 0 its bytes, 1 its size and date taken. */
class UriTask(private val dispatcher: HandlerDispatcher, private val uri: Uri, completion: Continuation<*>?, private val variant: Int) : suspend (CoroutineScope) -> Result<Any?> {

    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        val resolver = dispatcher.target as ContentResolver
        val result = runCatching<Any?> {
            if (variant == 0) {
                // openInputStream may return null; the !! turns that into a NullPointerException,
                // which runCatching captures into the failed Result.
                resolver.openInputStream(uri)!!.use { it.readBytes() }
            } else {
                resolver.query(uri, null, null, null, null)!!.use {
                    // Puts the cursor on its first row before getFileSize and getDateTaken are
                    // given it; the use block closes the cursor afterwards.
                    it.moveToFirst()
                    Pair(HandlerDispatcher.getFileSize(dispatcher, it, uri), HandlerDispatcher.getDateTaken(it))
                }
            }
        }
        return HandlerDispatcher.unwrapResult(dispatcher, result, uri)
    }
}

/** Writes through the dispatcher's ContentResolver: variant 1 the payload to the uri, 0 the uri's content to the file path. */
class UriArgumentTask(private val dispatcher: HandlerDispatcher, private val uri: Uri, private val argument: Any, completion: Continuation<*>?, private val variant: Int) : suspend (CoroutineScope) -> Result<Any?> {

    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        val resolver = dispatcher.target as ContentResolver
        val result = runCatching<Any?> {
            if (variant == 1) {
                resolver.openOutputStream(uri)!!.use { it.write((argument as ContentPayload).bytes) }
            } else {
                // Streams the uri's content into a new file at the path held in argument; use
                // closes both streams even when the copy throws.
                resolver.openInputStream(uri)!!.use { input -> FileOutputStream(argument as String).use { input.copyTo(it) } }
            }
        }
        return HandlerDispatcher.unwrapResult(dispatcher, result, uri)
    }
}
