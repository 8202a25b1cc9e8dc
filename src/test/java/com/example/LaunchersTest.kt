/*
 * Robolectric tests that the quick settings tile and the home screen widget both open
 * QuickAddActivity. They also check that, after an expense is added, the widget shows this month's
 * spending and the remaining budget.
 */
package com.example

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.service.quicksettings.TileService
import android.view.View
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.AppDatabase
import com.example.data.local.UserSettingsEntity
import com.example.tile.MasroufiTileService
import com.example.ui.viewmodel.MasroufiViewModel
import com.example.widget.MasroufiWidgetProvider
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowTileService

/** Robolectric 4.18.1 shadows only the Intent form of startActivityAndCollapse. */
@Implements(TileService::class)
class TileServiceShadow : ShadowTileService() {
    /**
     * From API 34 this overload receives a PendingIntent; sending it starts the activity, so the
     * test sees it as the next started activity.
     */
    @Implementation(minSdk = 34)
    protected fun startActivityAndCollapse(pendingIntent: PendingIntent) = pendingIntent.send()
}

@RunWith(AndroidJUnit4::class)
@Config(shadows = [TileServiceShadow::class])
class LaunchersTest {
    @get:Rule val freshDatabase = FreshDatabase()

    /**
     * Reads the next activity started on app and fails if none was started.
     */
    private fun assertQuickAddStarted() =
        assertEquals(QuickAddActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

    @Test
    fun tileClickOpensQuickAdd() {
        Robolectric.setupService(MasroufiTileService::class.java).onClick()
        assertQuickAddStarted()
    }

    @Test
    fun widgetShowsTheMonthAndTheRemainderAndOpensQuickAdd() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // The widget is placed before any data is written, so the text checked below must come
        // from a later update.
        val view = widgets.getViewFor(widgets.createWidget(MasroufiWidgetProvider::class.java, R.layout.widget_masroufi))!!
        io { userSettingsDao().insertUserSettings(UserSettingsEntity(monthlyBudget = 100.0, currency = "د.إ")) }
        // A budget of 100 minus 40 spent leaves 60, the figures asserted below; the current time
        // puts the expense in this month.
        MasroufiViewModel(app).addExpense(40.0, AppDatabase.DEFAULT_CATEGORIES[0], "", System.currentTimeMillis())

        fun text(id: Int) = view.requireViewById<TextView>(id).text.toString()
        // The widget is filled on a background coroutine, so the test polls until the amount
        // appears before asserting.
        waitFor { text(R.id.widget_month_spent).contains("40.00") }
        assertEquals("مصروف الشهر: 40.00 د.إ", text(R.id.widget_month_spent))
        assertEquals("المتبقي: 60.00 د.إ", text(R.id.widget_remaining))
        view.requireViewById<View>(R.id.widget_root).performClick()
        assertQuickAddStarted()
    }
}
