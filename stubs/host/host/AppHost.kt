// Host glue for the README's start command: starts the stand-in backend, launches the app under
// Robolectric and performs the steps of the file named by -Dhost.steps, one a line:
//   tap <view id name> [n] | tap "<text>" [n] | type <view id name> <text> | drag <view id name> <dx> <dy>
//   | back | wait <seconds> | notification <text>
// After each step it prints the screen and writes it as a PNG under target/screens/; it ends when the
// app closes its last screen.
package host

import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    @Test
    fun run() {
        Backend.shared
        // Read as they come, so steps typed at standard input can follow what the screen shows.
        val steps = File(System.getProperty("host.steps")!!).bufferedReader().lineSequence()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        val folder = File("target/screens")
        folder.mkdirs()
        folder.listFiles()?.forEach { it.delete() }
        val screens = Screens().launch()
        screens.describe("start", File(folder, "00-start.png"))
        steps.forEachIndexed { i, step ->
            val words = step.split(" ", limit = 3)
            val rest = step.substringAfter(" ", "")
            try {
                when (words[0]) {
                    "tap" -> Regex("(.+?)(?: (\\d+))?").matchEntire(rest)!!.destructured.let { (target, n) -> screens.tap(target, n.ifEmpty { "1" }.toInt()) }
                    "type" -> screens.type(words[1], words.getOrElse(2) { "" })
                    "drag" -> rest.split(" ").let { screens.drag(it[0], it[1].toFloat(), it[2].toFloat()) }
                    "back" -> screens.back()
                    "wait" -> screens.waitFor(words[1].toDouble())
                    "notification" -> screens.notification(rest)
                    else -> throw IllegalArgumentException("unknown step")
                }
            } catch (e: Exception) {
                println("!! $step: ${e.message}")
            }
            if (screens.closed) {
                println("== $step\nthe app closed")
                return
            }
            val name = step.replace(Regex("[^A-Za-z0-9]+"), "-").trim('-').take(40)
            screens.describe(step, File(folder, String.format("%02d-%s.png", i + 1, name)))
        }
    }
}
