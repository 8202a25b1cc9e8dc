package com.example.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.*
import android.widget.RemoteViews
import com.example.QuickAddActivity
import com.example.R
import com.example.data.local.AppDatabase
import com.example.data.local.UserSettingsEntity
import com.example.ui.util.FormatHelper
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first

class MasroufiWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        updateAllWidgets(context)
    }

    companion object {
        /**
         * Reads this month's spending on IO and then updates every placed widget, so it may be called
         * from the main thread or a background one.
         */
        fun updateAllWidgets(context: Context) {
            val appContext = context.applicationContext
            val manager = AppWidgetManager.getInstance(appContext)
            val ids = manager.getAppWidgetIds(ComponentName(appContext, MasroufiWidgetProvider::class.java))
            if (ids.isEmpty()) return
            CoroutineScope(Dispatchers.IO).launch {
                val db = AppDatabase.getDatabase(appContext)
                val settings = db.userSettingsDao().getUserSettingsDirect() ?: UserSettingsEntity()
                // The same month rule as the dashboard: every expense from the first of the month on.
                val startOfMonth = FormatHelper.getStartOfCurrentMonth()
                val monthSpent = db.expenseDao().getAllExpenses().first().filter { it.timestamp >= startOfMonth }.sumOf { it.amount }
                val remaining = if (settings.monthlyBudget > 0.0) {
                    "المتبقي: " + FormatHelper.formatAmount(settings.monthlyBudget - monthSpent, settings.currency)
                } else {
                    ""
                }
                val intent = Intent(appContext, QuickAddActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                val views = RemoteViews(appContext.packageName, R.layout.widget_masroufi).apply {
                    setTextViewText(R.id.widget_month_spent, "مصروف الشهر: " + FormatHelper.formatAmount(monthSpent, settings.currency))
                    setTextViewText(R.id.widget_remaining, remaining)
                    setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(appContext, 302, intent, flags))
                }
                // Views are applied on the main thread, one update after another.
                withContext(Dispatchers.Main) { manager.updateAppWidget(ids, views) }
            }
        }
    }
}
