// Host glue (Robolectric is this app's host here): does Android's part around the app. It starts
// the manifest's launcher activity, starts each activity the app asks for and closes those that
// finish, touches, types and presses back as a user's finger and keys do, keeps the phone's contacts
// and answers the picture picker with a picture of its gallery, delivers a push notification as the
// push SDK does, loads a WebView's page from the server, lets the main looper and the app's
// background work run, and describes and draws the screen the user sees.
package host

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.time.Duration
import java.util.WeakHashMap

class Screens(private val out: (String) -> Unit = ::println) {

    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val pages = WeakHashMap<WebView, String>()
    private var toastsSeen = 0

    val top: Activity get() = stack.last().get()

    /** Whether the app has closed its last activity. */
    val closed get() = stack.isEmpty()

    /** The one picture in the phone's gallery, which the picker hands back. */
    val picture = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picture.png")

    init {
        // The phone's contacts and its gallery, as their providers answer the app.
        val contacts = listOf("Bob" to "139 1234 0000", "张三" to "+8613912340001", "Alice" to "13800000001", "Office" to "010-12345678")
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, Provider(contacts.mapIndexed { i, (name, number) ->
            mapOf(Phone.DISPLAY_NAME to name, Phone.NUMBER to number, Phone.CONTACT_ID to i + 1) }))
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
            Provider(listOf(mapOf(MediaStore.Images.Media._ID to 1, MediaStore.Images.Media.DATA to picture.path))))
    }

    /** Starts the activity the manifest marks as the launcher, as the home screen does. */
    fun launch(): Screens {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(intent)
        return settle()
    }

    /** Starts an activity of the app directly, as another app or a notification would. */
    fun start(intent: Intent): Screens {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            // The activity of that type and those above it close; a new one starts in its place.
            val from = stack.indexOfLast { it.get().javaClass == type }
            if (from >= 0) stack.drop(from).forEach { it.get().finish() }
        }
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(type, intent).setup())
        return this
    }

    /** Runs the main looper and the app's background work for the given time, in small steps. */
    fun waitFor(seconds: Double): Screens {
        var left = (seconds * 1000).toLong()
        while (left > 0) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            follow()
            left -= 50
        }
        return settle()
    }

    /** Lets pending work on the main looper run and follows the activities started or finished. */
    fun settle(): Screens {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            follow()
        }
        return this
    }

    private fun follow() {
        // Robolectric hands the started intents back newest first; Android starts them in order.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
        for (next in started) {
            if (next.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
                // The system asks the user, who allows.
                val request = shadowOf(top).lastRequestedPermission
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size))
                out("  (permission allowed: ${request.requestedPermissions.joinToString()})")
            } else if (next.type == "image/*" && next.action in listOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK)) {
                // The picker: the user picks the gallery's picture, a small one the phone took.
                picture.parentFile.mkdirs()
                val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(230, 80, 60)) }
                FileOutputStream(picture).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
                shadowOf(top).receiveResult(next, Activity.RESULT_OK, Intent().setData(uri))
                out("  (picture picked: $uri)")
            } else if (next.component != null && next.component!!.packageName == app.packageName) {
                start(next)
            } else {
                out("  (handed to another app: ${handedOn(next)})")
            }
        }
        val before = stack.lastOrNull()
        for (controller in ArrayList(stack)) {
            if (controller.get().isFinishing) {
                controller.pause().stop().destroy()
                stack.remove(controller)
            }
        }
        if (stack.isEmpty()) return
        // The activity under those that closed comes back.
        if (stack.last() !== before) stack.last().restart().resume()
        // A WebView loads its page from the server, as a device's does.
        for (web in windows().flatMap { views(it) }.filterIsInstance<WebView>()) {
            val url = shadowOf(web).lastLoadedUrl
            if (url == null || pages[web] == url) continue
            pages[web] = url
            runCatching { URL(url).openStream().use { it.readBytes() } }
                .onSuccess { shadowOf(web).performSuccessfulPageLoadClientCallbacks() }
                .onFailure { out("  (page not loaded: $url: $it)") }
        }
    }

    /** An intent handed to another app, with its data and extras, and the intent inside a chooser. */
    private fun handedOn(intent: Intent): String {
        val extras = intent.extras?.let { bundle ->
            bundle.keySet().sorted().joinToString(", ", " {", "}") { key ->
                val value = bundle.get(key)
                "$key=${if (value is Intent) handedOn(value) else value}"
            }
        } ?: ""
        return "$intent${intent.dataString?.let { " $it" } ?: ""}$extras"
    }

    /** Taps the n-th shown match of the target: a finger touches the screen at its centre. */
    fun tap(target: String, n: Int = 1): Screens = touch(find(target, n) ?: throw IllegalArgumentException("nothing to tap: $target"), 0f, 0f, 0)

    /** A finger touches the view at its centre and moves by dx, dy pixels before it lifts. */
    fun drag(target: String, dx: Float, dy: Float): Screens =
        touch(find(target) ?: throw IllegalArgumentException("nothing to drag: $target"), dx, dy, 10)

    private fun touch(view: View, dx: Float, dy: Float, moves: Int): Screens {
        val at = IntArray(2)
        view.getLocationInWindow(at)
        val origin = frame(view.rootView)
        val x = origin.left + at[0] + view.width / 2f
        val y = origin.top + at[1] + view.height / 2f
        val screen = windows()[0]
        if (x < 0 || y < 0 || x >= screen.width || y >= screen.height) throw IllegalArgumentException("off the screen: drag to it first")
        // The touch goes to the window on top there: one that holds the point, or one that takes every touch.
        val window = windows().last { frame(it).contains(x.toInt(), y.toInt()) || params(it).flags and FLAG_NOT_TOUCH_MODAL == 0 }
        val frame = frame(window)
        val down = SystemClock.uptimeMillis()
        for (step in 0..moves + 1) {
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; moves + 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            if (step > 0 && moves > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val part = if (moves == 0) 0f else minOf(step, moves).toFloat() / moves
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * part, y + dy * part, 0)
            event.offsetLocation(-frame.left.toFloat(), -frame.top.toFloat())
            window.dispatchTouchEvent(event)
            event.recycle()
        }
        return settle()
    }

    fun type(id: String, text: String): Screens {
        // A field made of several views takes the text in the input drawn on top (its last).
        val found = find(id)
        val view = found as? EditText ?: found?.let { views(it).lastOrNull { v -> v is EditText } } as? EditText
            ?: throw IllegalArgumentException("no text field: $id")
        view.requestFocus()
        // Key by key, as a keyboard types.
        view.setText("")
        text.forEach { view.append(it.toString()) }
        return settle()
    }

    /** The back key, which goes to the window on top that takes keys. */
    fun back(): Screens {
        val window = windows().last { params(it).flags and FLAG_NOT_FOCUSABLE == 0 }
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        return settle()
    }

    /** A push notification with the text arrives and the user opens it, as the push SDK tells the app's receiver. */
    fun notification(text: String): Screens {
        for (action in listOf("NOTIFICATION_RECEIVED", "NOTIFICATION_OPENED")) {
            app.sendBroadcast(Intent("cn.jpush.android.intent.$action").addCategory(app.packageName).setPackage(app.packageName)
                .putExtra("cn.jpush.android.NOTIFICATION_ID", text.hashCode()).putExtra("cn.jpush.android.ALERT", text))
            settle()
        }
        return this
    }

    /** Whether a fragment of the given type shows in the top activity. */
    fun shows(type: Class<*>) =
        (top as? FragmentActivity)?.supportFragmentManager?.fragments?.any { type.isInstance(it) && it.isVisible } == true

    /** The text of the shown view found as find() finds it. */
    fun text(target: String) = (find(target) as TextView).text.toString()

    /** Finds the n-th shown view by its id name, or by its text when the target is in double quotes, the top window's first. */
    fun find(target: String, n: Int = 1): View? {
        val byText = target.length > 1 && target.startsWith("\"") && target.endsWith("\"")
        val text = target.trim('"')
        val id = if (byText) 0 else app.resources.getIdentifier(text, "id", app.packageName)
        return windows().reversed().asSequence().flatMap { views(it) }
            .filter { if (byText) it is TextView && it.text.toString() == text else it.id == id && id != 0 }.elementAtOrNull(n - 1)
    }

    /** The shown views of the tree, parents first. */
    private fun views(view: View): Sequence<View> = if (!view.isShown) emptySequence() else sequenceOf(view) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } } ?: emptySequence())

    /** The windows of the top activity, bottom first: its own, then its dialogs and popups as they were shown. */
    private fun windows(): List<View> = listOf(top.window.decorView) + WindowManagerGlobal.getInstance().windowViews
        .filter { it !== top.window.decorView && it.isShown && owner(it.context) === top }

    private fun owner(context: Context): Activity? = context as? Activity ?: (context as? ContextWrapper)?.baseContext?.let { owner(it) }

    private fun params(window: View) = window.layoutParams as? WindowManager.LayoutParams ?: WindowManager.LayoutParams()

    /** Where the window manager puts the window on the screen: by its gravity and offsets, kept on the screen. */
    private fun frame(window: View): Rect {
        val params = params(window)
        val screen = Rect(0, 0, top.window.decorView.width, top.window.decorView.height)
        val frame = Rect()
        Gravity.apply(params.gravity, window.width, window.height, screen, params.x, params.y, frame, window.layoutDirection)
        Gravity.applyDisplay(params.gravity, screen, frame)
        return frame
    }

    /** Every shown text of the screen as "id: text" lines, the activity's first, then dialogs and popups. */
    fun texts(): List<String> = windows().flatMap { views(it) }.filterIsInstance<TextView>().mapNotNull {
        val shown = if (it.text.isNullOrEmpty() && it is EditText) "[${it.hint ?: ""}]" else it.text.toString()
        val name = if (it.id != View.NO_ID) runCatching { app.resources.getResourceEntryName(it.id) }.getOrNull() else null
        if (shown.isBlank()) null else "${name ?: "-"}: ${shown.replace('\n', ' ')}"
    }.toList()

    /** Prints the screen the user sees and writes it as a PNG. */
    fun describe(step: String, png: File?) {
        out("== $step")
        val activity = top
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filter { it.isVisible }?.joinToString { it.javaClass.simpleName }
        out("activity: ${activity.javaClass.simpleName}" + if (fragments.isNullOrEmpty()) "" else "  fragment: $fragments")
        for (window in windows().drop(1)) {
            val dialog = ShadowDialog.getShownDialogs().firstOrNull { it.window?.decorView === window }
            val popup = runCatching { ReflectionHelpers.getField<Any>(window, "this$0") }.getOrNull() // a popup's window
            out(if (dialog != null) "dialog: ${dialog.javaClass.simpleName}" else "popup: ${(popup ?: window).javaClass.simpleName}")
        }
        windows().flatMap { views(it) }.filterIsInstance<WebView>().forEach { out("web page: ${shadowOf(it).lastLoadedUrl}") }
        val toasts = ShadowToast.shownToastCount()
        if (toasts > toastsSeen) {
            out("toast: ${ShadowToast.getTextOfLatestToast()}")
            toastsSeen = toasts
        }
        texts().forEach { out("  $it") }
        if (png != null) draw(png)
    }

    private fun draw(file: File) {
        val decor = top.window.decorView
        if (decor.width == 0 || decor.height == 0) return
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (window in windows()) {
            val params = params(window)
            if (params.flags and FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            val frame = frame(window)
            canvas.save()
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A provider of the phone's own data (contacts, the gallery): answers a query with the asked columns of its rows. */
    private class Provider(private val rows: List<Map<String, Any>>) : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection ?: rows[0].keys.toTypedArray()).apply { rows.forEach { row -> addRow(columnNames.map { row[it] }) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
