/*
 * Captures a camera snapshot for a home-screen widget through the Hikvision SDK and publishes it
 * to the device gallery, alongside byte, compression, reflection and collection helpers kept as
 * static members of the companion. The save path goes from scheduleSave, which enqueues a job work
 * item whose intent carries the ticket through putWidgetExtras, to saveSnapshot, which logs in,
 * captures to a temporary file and hands it to saveToGallery. Along that path,
 * ensureWidgetUnchanged and isSaveEnabled reread preferences and the fallback. parseWidgetIntent
 * reads the same extra keys that putWidgetExtras writes, so a ticket round-trips, except that its
 * trigger always comes back as MANUAL. Subclasses supply the abstract node and value checks on
 * FutureBase, ListenerNode and WaiterNode.
 */
package unnamed

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.app.job.JobWorkItem
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast

import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30
import com.hikvision.netsdk.NET_DVR_JPEGPARA

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import kotlin.reflect.KClass

import pl.welsano.xvms_mobile.WidgetSaveJob

abstract class WidgetUtil {
    abstract fun matches(v: FutureBase, item: ListenerNode): Boolean

    abstract fun equalsWith(v: FutureBase, expected: Any?, lhs: Any?): Boolean

    abstract fun compareNodes(v: FutureBase, first: WaiterNode, second: WaiterNode): Boolean

    abstract fun onSetLink(first: WaiterNode, second: WaiterNode)

    abstract fun onThreadBlocked(node: WaiterNode, blockingThread: Thread)
    companion object {
        @JvmField
        val NO_DECISION = Decision("NO_DECISION", 3)
        // Shared zero-length arrays, so callers can return an empty result without allocating a
        // new one each time.
        @JvmField
        val EMPTY_INTS = IntArray(0)
        @JvmField
        val EMPTY_OBJECTS = arrayOfNulls<Any>(0)
        @JvmField
        val CONDITION_FALSE = Decision("CONDITION_FALSE", 3)
        @JvmField
        var timestamp: Long = 0
        // These start out null, so any code that reads them must handle the case where they were
        // never assigned.
        @JvmField
        var reflectMethodO: Method? = null
        @JvmField
        var reflectMethodN: Method? = null
        @JvmField
        var reflectMethodM: Method? = null
        @JvmField
        val codeA = byteArrayOf(48, 49, 53, 0)
        @JvmField
        val codeB = byteArrayOf(48, 49, 48, 0)
        @JvmField
        val codeC = byteArrayOf(48, 48, 57, 0)
        @JvmField
        val codeD = byteArrayOf(48, 48, 53, 0)
        @JvmField
        val codeE = byteArrayOf(48, 48, 49, 0)
        @JvmField
        val codeF = byteArrayOf(48, 48, 49, 0)
        @JvmField
        val codeG = byteArrayOf(48, 48, 50, 0)

        @JvmStatic
        fun setOf(vararg elements: Any?): Set<Any?> {
            when (elements.size) {
                0 -> return emptySet()
                1 -> return Collections.singleton(elements[0])
                else -> {
                    val set = LinkedHashSet<Any?>(MapUtils.mapCapacity(elements.size))
                    for (element in elements) {
                        set.add(element)
                    }
                    return set
                }
            }
        }

        @JvmStatic
        fun parseWidgetIntent(intent: Intent): Ticket? {
            val widget = intent.getIntExtra("appWidgetId", -1)
            val recorder = intent.getStringExtra("recorder")
            val revision = intent.getStringExtra("revision")
            return if (recorder != null && revision != null && widget >= 0 && recorder.isNotEmpty() && revision.isNotEmpty()) {
                Ticket(widget, recorder, intent.getIntExtra("channel", 1), revision, CaptureTrigger.MANUAL)
            } else {
                null
            }
        }

        // Describes the continuation, falling back to its class name when toString() fails.
        @JvmStatic
        fun describeSafely(value: Any): String {
            // A DispatchedContinuation is described by its own toString alone, without the
            // identity hash suffix.
            if (value is DispatchedContinuation) {
                return value.toString()
            }
            var description: Any =
                try {
                    value.toString() + '@' + identityHashHex(value)
                } catch (e: Throwable) {
                    Failure(e)
                }
            if (Failure.exceptionOrNull(description) != null) {
                description = value.javaClass.name + '@' + identityHashHex(value)
            }
            // Both branches leave a String here: the success case concatenates one, and a failure
            // is replaced by the class-name form.
            return description as String
        }

        @JvmStatic
        fun truncateTo127(s: String): String {
            if (s.length <= 127) {
                return s
            }
            return s.substring(0, 127)
        }

        @JvmStatic
        fun checkReflective(name: String, block: () -> Boolean): Boolean {
            try {
                val ok = block()
                if (!ok) {
                    Log.e("ReflectionGuard", name)
                }
                return ok
            } catch (e: ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: " + name)
            } catch (e: NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: " + name)
            }
            return false
        }

        @JvmStatic
        fun writeLittleEndian(stream: ByteArrayOutputStream, value: Long, size: Int) {
            val bytes = ByteArray(size)
            for (i in 0..<size) {
                bytes[i] = ((value shr (i * 8)) and 0xff).toByte()
            }
            stream.write(bytes)
        }

        @JvmStatic
        fun writeShort(stream: ByteArrayOutputStream, value: Int) {
            // Only the low 16 bits of value are written; higher bits are dropped.
            writeLittleEndian(stream, value.toLong(), 2)
        }

        @JvmStatic
        fun binarySearch(array: LongArray, to: Int, key: Long): Int {
            var low = 0
            var high = to - 1
            while (low <= high) {
                // An unsigned shift keeps the midpoint correct even if low + high overflows Int.
                val mid = (low + high) ushr 1
                val midVal = array[mid]
                if (midVal < key) {
                    low = mid + 1
                } else if (midVal > key) {
                    high = mid - 1
                } else {
                    return mid
                }
            }
            return -(low + 1)
        }

        // The widget is rechecked before login, after login and after capture, because each
        // blocking step can outlast a widget change; a change aborts with CancellationException.
        // A missing storage permission or a deleted recorder throws.
        @JvmStatic
        fun saveSnapshot(fallback: LoginFallback, ticket: Ticket, context: Context) {
            val recorderName = ticket.recorder
            val channel = ticket.channel
            ensureWidgetUnchanged(fallback, ticket, context)
            if (!hasStoragePermission(context)) {
                Logger.error("Brak zgody na zapis zdj\u0119\u0107.")
                return
            }
            val recorderJson = RecorderConfigManager.INSTANCE.findRecorderById(context, recorderName) ?: throw CancellationException("Rejestrator zosta\u0142 usuni\u0119ty.")
            val manager = RecorderConfigManager.INSTANCE
            val sdk = manager.getSdk()
            // The -1 sentinel lets the finally block log out only when loginDevice actually
            // returned a handle; if login throws, no logout is attempted.
            var userId = -1
            var image: File? = null
            try {
                userId = manager.loginDevice(recorderJson, NET_DVR_DEVICEINFO_V30())
                ensureWidgetUnchanged(fallback, ticket, context)
                image = File.createTempFile("widget-save-", ".jpg", context.cacheDir!!)
                val jpeg = NET_DVR_JPEGPARA()
                jpeg.wPicSize = 255.toShort()
                jpeg.wPicQuality = 0.toShort()
                if (!sdk.NET_DVR_CaptureJPEGPicture(userId, channel, jpeg, image.absolutePath)) {
                    throw RecorderConfigManager.sdkError(sdk, "Nie mo\u017cna pobra\u0107 zdj\u0119cia kamery")
                }
                ensureWidgetUnchanged(fallback, ticket, context)
                saveToGallery(context, image, channel)
            } finally {
                image?.delete()
                if (userId >= 0) {
                    sdk.NET_DVR_Logout_V30(userId)
                }
            }
        }

        @JvmStatic
        fun ensureWidgetUnchanged(fallback: LoginFallback, ticket: Ticket, context: Context) {
            // The fallback result is cast to Boolean, so it must return one. Both checks throw the
            // same message, so callers cannot tell which condition fired.
            if (fallback.invoke() as Boolean) {
                throw CancellationException("Wid\u017cet zosta\u0142 zmieniony.")
            }
            if (!isSaveEnabled(context, ticket)) {
                throw CancellationException("Wid\u017cet zosta\u0142 zmieniony.")
            }
        }

        // With a primary failure e, an exception from close() is caught and added to e as suppressed,
        // so it never replaces e. Without e, close() errors propagate.
        @JvmStatic
        fun closeSafely(closeable: Closeable?, e: Throwable?) {
            if (closeable != null) {
                if (e != null) {
                    try {
                        closeable.close()
                    } catch (close: Throwable) {
                        e.addSuppressed(close)
                    }
                } else {
                    closeable.close()
                }
            }
        }

        @JvmStatic
        fun deflate(bytes: ByteArray): ByteArray {
            // The Deflater is supplied by the caller, so closing the stream does not end it; the
            // finally call releases its native memory.
            val deflater = Deflater(Deflater.BEST_SPEED)
            val output = ByteArrayOutputStream()
            try {
                DeflaterOutputStream(output, deflater).use { zip ->
                    zip.write(bytes)
                }
            } finally {
                deflater.end()
            }
            // The bytes are read only after use has closed the stream, which writes the final
            // compressed block.
            return output.toByteArray()
        }

        @JvmStatic
        fun isSaveEnabled(context: Context, ticket: Ticket): Boolean {
            val prefs = context.getSharedPreferences("widgets", Context.MODE_PRIVATE)
            // The key is per widget, for example showSaveIcon.7, and defaults to false. The &&
            // short-circuits, so isConfigCurrent runs only when the flag is set.
            return prefs.getBoolean("showSaveIcon." + ticket.widget, false)
                    && WidgetPhotos.INSTANCE.isConfigCurrent(context, ticket)
        }

        // Deletes every file below a directory; the directories themselves are kept.
        @JvmStatic
        fun deleteRecursively(file: File): Boolean {
            if (!file.isDirectory) {
                // A plain file counts as deleted if the call succeeds or if it is already gone.
                return file.delete() || !file.exists()
            }
            var ok = true
            for (child in listOf<File>(*file.listFiles() ?: return false)) {
                // The recursive call comes before && ok, so every child is still attempted after
                // an earlier failure.
                ok = deleteRecursively(child) && ok
            }
            return ok
        }


        @JvmStatic
        fun returnsType(method: Method, type: KClass<*>): Boolean {
            return type.java == method.getReturnType()
        }

        @JvmStatic
        fun putCredentials(bytes: ByteArray, value: String, offset: Int, length: Int) {
            val text = value.toByteArray(Charsets.UTF_8)
            try {
                // The UTF-8 form must be strictly shorter than length, leaving at least one byte
                // after it, and must contain no zero byte. With length 16, a 15-byte value passes
                // and a 16-byte one throws.
                if (text.size >= length || text.indexOf(0) >= 0) {
                    throw IllegalArgumentException("Adres, u\u017cytkownik lub has\u0142o przekracza limit SDK albo zawiera znak zerowy.")
                }
                // Only the text bytes are copied; the byte after them is not written here. An
                // offset that leaves too little room throws IndexOutOfBoundsException.
                text.copyInto(bytes, offset)
            } finally {
                // The temporary UTF-8 copy is zeroed even when validation throws.
                Arrays.fill(text, 0, text.size, 0.toByte())
            }
        }

        @JvmStatic
        fun scheduleSave(context: Context, ticket: Ticket) {
            // When saving is disabled for this widget, no job is queued and nothing is shown.
            if (!isSaveEnabled(context, ticket)) {
                return
            }
            // The fixed job ID means repeated requests add work items to one job. A deadline of 0
            // lets it run at once.
            val job = JobInfo.Builder(1482050899, ComponentName(context, WidgetSaveJob::class.java)).setOverrideDeadline(0L).build()
            val scheduler = context.getSystemService("jobscheduler") as JobScheduler
            // Only the widget, recorder, channel and revision travel in the work item. A rejected
            // enqueue is reported with a short toast instead of an exception.
            if (scheduler.enqueue(job, JobWorkItem(putWidgetExtras(Intent(), ticket))) != JobScheduler.RESULT_SUCCESS) {
                Toast.makeText(context, "Nie mo\u017cna zleci\u0107 zapisu zdj\u0119cia.", Toast.LENGTH_SHORT).show()
            }
        }


        @JvmStatic
        fun identityHashHex(value: Any?): String {
            // Uses the identity hash rather than an overridden hashCode, matching the suffix of
            // the default Object.toString. A null value gives "0".
            return Integer.toHexString(System.identityHashCode(value))
        }

        @JvmStatic
        fun rethrowReflective(e: Exception, name: String) {
            // The target's RuntimeException is rethrown unchanged, while a checked exception or
            // Error is wrapped in a RuntimeException.
            if (e is InvocationTargetException) {
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
            // Any other exception, such as IllegalAccessException, is only logged at verbose level
            // and then swallowed.
            Log.v("Trace", "Unable to call " + name + " via reflection", e)
        }

        @JvmStatic
        fun hasStoragePermission(context: Context): Boolean {
            // From Android Q on, this returns true without checking, matching saveToGallery, which
            // writes through MediaStore on those versions.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun applyFlow(element: ContextElement, context: CoroutineContext): CoroutineContext {
            return FileIo.combine(element, context)
        }

        // Collects values into a single value, or into an ArrayList once there is more than one.
        @JvmStatic
        fun appendToList(current: Any?, value: Any?): Any? {
            // A null current returns value as-is. Adding a to null gives a, adding b gives [a, b],
            // and adding c mutates that same list.
            if (current == null) {
                return value
            }
            if (current is ArrayList<*>) {
                (current as ArrayList<Any?>).add(value)
                return current
            }
            val list = ArrayList<Any?>(4)
            list.add(current)
            list.add(value)
            return list
        }

        @JvmStatic
        fun putWidgetExtras(intent: Intent, ticket: Ticket): Intent {
            // Writes the keys that parseWidgetIntent reads and returns the same intent so calls
            // can chain.
            return intent.putExtra("appWidgetId", ticket.widget)
                .putExtra("recorder", ticket.recorder)
                .putExtra("channel", ticket.channel)
                .putExtra("revision", ticket.revision)
        }

        @JvmStatic
        fun readFully(inputStream: InputStream, size: Int): ByteArray? {
            val bytes = ByteArray(size)
            var offset = 0
            while (offset < size) {
                // read may return fewer bytes than requested, so the loop keeps going until size
                // bytes are in. Hitting end of stream first discards the partial data and returns
                // null.
                val read = inputStream.read(bytes, offset, size - offset)
                if (read < 0) {
                    Logger.error("Not enough bytes to read: $size")
                    return null
                }
                offset += read
            }
            return bytes
        }

        @JvmStatic
        fun inflateExact(stream: FileInputStream, compressedSize: Int, uncompressedSize: Int): ByteArray {
            val inflater = Inflater()
            val output = ByteArray(uncompressedSize)
            try {
                val input = ByteArray(2048)
                var inputPos = 0
                var totalBytesRead = 0
                while (!inflater.finished() && !inflater.needsDictionary() && inputPos < compressedSize) {
                    val bytesRead = stream.read(input)
                    if (bytesRead < 0) {
                        val unexpectedEof = "Invalid zip data. Stream ended after \$totalBytesRead bytes. Expected $compressedSize bytes"
                        throw java.lang.IllegalStateException(unexpectedEof)
                    }
                    inflater.setInput(input, 0, bytesRead)
                    try {
                        totalBytesRead += inflater.inflate(output, totalBytesRead, uncompressedSize - totalBytesRead)
                        inputPos += bytesRead
                    } catch (e: DataFormatException) {
                        throw java.lang.IllegalStateException(e.message)
                    }
                }
                // Success requires that exactly compressedSize input bytes were counted and that
                // the inflater reached the end of the deflate stream.
                if (inputPos != compressedSize) {
                    val badCount = "Didn't read enough bytes during decompression. expected=$compressedSize actual=$inputPos"
                    throw java.lang.IllegalStateException(badCount)
                } else if (!inflater.finished()) {
                    throw java.lang.IllegalStateException("Inflater did not finish")
                }
            } finally {
                inflater.end()
            }
            return output
        }

        @JvmStatic
        fun readLittleEndian(inputStream: InputStream, size: Int): Long {
            // A stream that ends early makes readFully return null, so the !! throws
            // NullPointerException.
            val bytes = readFully(inputStream, size)!!
            var result: Long = 0
            var i = 0
            while (i < size) {
                // Masking with 0xff stops negative bytes from sign-extending, so the bytes 0x34
                // and 0x12 give 0x1234.
                result += (bytes[i].toLong() and 0xffL) shl (i * 8)
                i++
            }
            return result
        }

        @JvmStatic
        fun saveToGallery(context: Context, image: File, channel: Int): String? {
            // A file of four bytes or fewer is treated as no image, so nothing is written and null
            // is returned.
            if (image.length() <= 4L) {
                Logger.warn("Kamera nie zwr\u00f3ci\u0142a zdj\u0119cia.")
                return null
            }
            val fileName = "xVMS_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS")) + "_ch" + channel + ".jpg"
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = context.getContentResolver()!!
                val values = ContentValues().apply {
                    put("_display_name", fileName)
                    put("mime_type", "image/jpeg")
                    put("relative_path", "Pictures/xVMS")
                    // is_pending set to 1 hides the row from other apps until the copy completes
                    // and the flag is cleared.
                    put("is_pending", 1)
                }
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                if (uri == null) {
                    Logger.error("Nie mo\u017cna utworzy\u0107 zdj\u0119cia.")
                    return null
                }
                try {
                    resolver.openOutputStream(uri)!!.use { output ->
                        FileInputStream(image).use { input ->
                            input.copyTo(output)
                        }
                    }
                    val published = ContentValues().apply {
                        put("is_pending", 0)
                    }
                    // Exactly one row must be updated to publish the image. Any failure in this
                    // block deletes the inserted row before rethrowing, so no pending entry is
                    // left behind.
                    if (resolver.update(uri, published, null, null) != 1) {
                        throw java.lang.IllegalStateException("Check failed.")
                    }
                } catch (e: Exception) {
                    resolver.delete(uri, null, null)
                    throw e
                }
                "Pictures/xVMS/$fileName"
            } else {
                val directory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xVMS")
                if (!directory.isDirectory && !directory.mkdirs()) {
                    Logger.error("Nie mo\u017cna otworzy\u0107 folderu zdj\u0119\u0107.")
                    return null
                }
                val target = File(directory, fileName)
                // The name has millisecond precision plus the channel, so this fails only for a
                // second save on the same channel within the same millisecond.
                if (!target.createNewFile()) {
                    Logger.error("Plik zdj\u0119cia ju\u017c istnieje.")
                    return null
                }
                try {
                    target.outputStream().use { output ->
                        FileInputStream(image).use { input ->
                            input.copyTo(output)
                        }
                    }
                } catch (e: Exception) {
                    // A partly written file is removed before the exception propagates.
                    target.delete()
                    throw e
                }
                // On older versions, the file is written directly, so the media scanner is asked
                // to index it for it to appear in the gallery.
                MediaScannerConnection.scanFile(context, arrayOf<String>(target.getAbsolutePath()), arrayOf<String>("image/jpeg"), null)
                "Pictures/xVMS/$fileName"
            }
        }
    }
}
