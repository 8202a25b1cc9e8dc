package com.example

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.ExpenseEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf

val app: Application get() = ApplicationProvider.getApplicationContext()

/** Runs DAO calls on IO and waits for them, as the main thread may not query. */
fun <T> io(block: suspend AppDatabase.() -> T): T = runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(app).block() }

fun expenses() = io { expenseDao().getAllExpenses().first() }

fun insertExpense(amount: Double, categoryIndex: Int, note: String, timestamp: Long = System.currentTimeMillis()) = io {
    val c = AppDatabase.DEFAULT_CATEGORIES[categoryIndex]
    expenseDao().insertExpense(ExpenseEntity(0, amount, c.id, c.name, c.icon, note, timestamp))
}

/** Runs the main looper until [condition] holds, for up to five seconds. */
fun waitFor(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in time")
}

/** Statics outlive a test's Application: drops the database, its file and AndroidViewModelFactory's Application. */
class FreshDatabase : TestWatcher() {
    override fun finished(description: Description) {
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        AppDatabase.INSTANCE?.close()
        AppDatabase.INSTANCE = null
        app.deleteDatabase("masroufi.db")
    }
}
