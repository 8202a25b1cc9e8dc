/*
 * Clicks through every MainTab with one seeded expense and renders the whole window stack into a
 * PNG per tab, so popups and dialogs appear over the activity.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.screens.MainTab
import java.io.File
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The README's start command: MainActivity under Robolectric, each tab saved to target/screens/TAB.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenRunner {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        insertExpense(42.0, 0, "غداء")
        for (tab in MainTab.entries) {
            rule.onNodeWithText(tab.title).performClick()
            rule.waitForIdle()
            val roots = WindowManagerGlobal.getInstance().windowViews
            // The bitmap takes the first root's size, and every root is drawn into it at its own
            // screen offset from getLocationOnScreen.
            val bitmap = Bitmap.createBitmap(roots[0].width, roots[0].height, Bitmap.Config.ARGB_8888)
            for (root in roots) {
                val at = IntArray(2).also(root::getLocationOnScreen)
                root.draw(Canvas(bitmap).apply { translate(at[0].toFloat(), at[1].toFloat()) })
            }
            File("target/screens").mkdirs()
            // PNG is lossless, so the quality argument of 100 has no effect; a file with the same
            // tab name is overwritten.
            File("target/screens/${tab.name}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
