// Host glue (Robolectric is this app's host here): does Android's part around the app. It starts
// the manifest's launcher activity, starts each activity the app asks for and closes those that
// finish, taps, types and presses back as a user would, lets the main looper and the app's
// background work run, and describes and draws the screen the user sees.
package host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

class Screens(private val out: (String) -> Unit = ::println) {

    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var toastsSeen = 0

    val top: Activity get() = stack.last().get()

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
            } else if (next.component != null && next.component!!.packageName == app.packageName) {
                start(next)
            } else {
                out("  (handed to another app: $next${next.dataString?.let { " $it" } ?: ""})")
            }
        }
        var closed = false
        for (controller in ArrayList(stack)) {
            if (controller.get().isFinishing) {
                controller.pause().stop().destroy()
                stack.remove(controller)
                closed = true
            }
        }
        if (closed && stack.isNotEmpty()) {
            stack.last().restart().resume()
        }
    }

    fun tap(target: String): Screens {
        val view = find(target) ?: throw IllegalArgumentException("nothing to tap: $target")
        var clickable: View? = view
        while (clickable != null && !clickable.hasOnClickListeners()) {
            clickable = clickable.parent as? View
        }
        val target = clickable ?: view
        target.isPressed = true
        target.performClick()
        target.isPressed = false
        return settle()
    }

    fun type(id: String, text: String): Screens {
        // A field made of several views takes the text in the input drawn on top (its last).
        val found = find(id)
        var inner: EditText? = null
        (found as? ViewGroup)?.let { search(it) { v -> if (v is EditText) inner = v; false } }
        val view = found as? EditText ?: inner ?: throw IllegalArgumentException("no text field: $id")
        view.requestFocus()
        // Key by key, as a keyboard types.
        view.setText("")
        text.forEach { view.append(it.toString()) }
        return settle()
    }

    fun back(): Screens {
        val dialog = dialogs().lastOrNull()
        val popup = popup()
        when {
            popup != null -> popup.dismiss()
            dialog != null -> dialog.onBackPressed()
            else -> {
                top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
        }
        return settle()
    }

    /** Whether a fragment of the given type shows in the top activity. */
    fun shows(type: Class<*>) =
        (top as? FragmentActivity)?.supportFragmentManager?.fragments?.any { type.isInstance(it) && it.isVisible } == true

    /** The text of the shown view found as find() finds it. */
    fun text(target: String) = (find(target) as TextView).text.toString()

    /** Finds a shown view by its id name, or by its text when the target is in double quotes. */
    fun find(target: String): View? {
        val byText = target.length > 1 && target.startsWith("\"") && target.endsWith("\"")
        val text = target.trim('"')
        val id = if (byText) 0 else app.resources.getIdentifier(text, "id", app.packageName)
        for (root in roots().reversed()) {
            val found = search(root) {
                if (byText) it is TextView && it.text.toString() == text else it.id == id && id != 0
            }
            if (found != null) return found
        }
        return null
    }

    private fun search(view: View, match: (View) -> Boolean): View? {
        if (!view.isShown) return null
        if (match(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                search(view.getChildAt(i), match)?.let { return it }
            }
        }
        return null
    }

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun popup() = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }

    private fun roots(): List<View> {
        val roots = arrayListOf(top.window.decorView)
        dialogs().mapNotNullTo(roots) { it.window?.decorView }
        popup()?.contentView?.let { roots.add(it) }
        return roots
    }

    /** Every shown text of the screen as "id: text" lines, the activity's first, then dialogs and popups. */
    fun texts(): List<String> {
        val lines = ArrayList<String>()
        for (root in roots()) {
            search(root) {
                if (it is TextView) {
                    val shown = if (it.text.isNullOrEmpty() && it is EditText) "[${it.hint ?: ""}]" else it.text.toString()
                    if (shown.isNotBlank()) {
                        val name = if (it.id != View.NO_ID) runCatching { app.resources.getResourceEntryName(it.id) }.getOrNull() else null
                        lines.add("${name ?: "-"}: ${shown.replace('\n', ' ')}")
                    }
                }
                false
            }
        }
        return lines
    }

    /** Prints the screen the user sees and writes it as a PNG. */
    fun describe(step: String, png: File?) {
        out("== $step")
        val activity = top
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filter { it.isVisible }?.joinToString { it.javaClass.simpleName }
        out("activity: ${activity.javaClass.simpleName}" + if (fragments.isNullOrEmpty()) "" else "  fragment: $fragments")
        dialogs().forEach { out("dialog: ${it.javaClass.simpleName}") }
        popup()?.let { out("popup: ${it.javaClass.simpleName}") }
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
        decor.draw(canvas)
        for (root in roots().drop(1)) {
            val location = IntArray(2)
            root.getLocationOnScreen(location)
            canvas.save()
            canvas.translate(location[0].toFloat(), location[1].toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
