/*
 * Drives MasroufiViewModel against a real Room database seeded with a 200 budget and four
 * expenses, checking dashboard totals, search-filtered date groups and settings setters. The lazy
 * view model seeds its rows on first use, and await keeps a StateFlow collected while waitFor
 * idles the main looper until the expected value arrives.
 */
package com.example

import androidx.lifecycle.viewModelScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.UserSettingsEntity
import com.example.ui.util.FormatHelper
import com.example.ui.viewmodel.MasroufiViewModel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.*
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MasroufiViewModelTest {
    @get:Rule val freshDatabase = FreshDatabase()

    private val startOfMonth = FormatHelper.getStartOfCurrentMonth()

    /** Food 30 and coffee 15 now, fuel 40 on the first of this month, food 500 last month. */
    private val viewModel by lazy {
        io { userSettingsDao().insertUserSettings(UserSettingsEntity(monthlyBudget = 200.0)) }
        // One millisecond before the month starts, so this row belongs to last month; the fuel row
        // sits exactly on the boundary and must count as this month.
        insertExpense(500.0, 0, "عشاء", startOfMonth - 1)
        insertExpense(40.0, 1, "محطة", startOfMonth)
        insertExpense(30.0, 0, "غداء")
        insertExpense(15.0, 5, "قهوة الصباح")
        MasroufiViewModel(app)
    }

    private fun <T> await(flow: StateFlow<T>, condition: (T) -> Boolean): T {
        // Collecting in the view model's own scope keeps the flow's upstream running while the
        // looper is idled; the job is cancelled before returning.
        val job = viewModel.viewModelScope.launch { flow.collect {} }
        waitFor { condition(flow.value) }
        job.cancel()
        return flow.value
    }

    @Test
    fun dashboardStatsWithAndWithoutBudget() {
        val stats = await(viewModel.dashboardStats) { it.monthSpent > 0 && it.monthlyBudget > 0 }
        // On the first of the month the fuel expense is from today too.
        assertEquals(if (startOfMonth >= FormatHelper.getStartOfToday()) 85.0 else 45.0, stats.todaySpent, 0.001)
        // 40 fuel + 30 food + 15 coffee, with last month's 500 left out; so remaining is 200 − 85
        // = 115, progress is 85 / 200 = 0.425, and fuel at 40 beats food at 30.
        assertEquals(85.0, stats.monthSpent, 0.001)
        assertEquals(115.0, stats.remainingBudget!!, 0.001)
        assertEquals(0.425f, stats.progressPercentage, 0.001f)
        assertEquals("وقود" to 40.0, stats.topCategoryName to stats.topCategorySpent)
        assertEquals(85.0 / FormatHelper.getCurrentDayOfMonth(), stats.dailyAverage, 0.001)

        // A default entity with budget 0 is expected to replace the stored row, switching the
        // stats to the no-budget case.
        io { userSettingsDao().insertUserSettings(UserSettingsEntity()) }
        val unbudgeted = await(viewModel.dashboardStats) { it.monthlyBudget == 0.0 }
        assertNull(unbudgeted.remainingBudget)
        assertEquals(0f, unbudgeted.progressPercentage)
    }

    @Test
    fun groupedExpensesFollowTheQuery() {
        fun groupsFor(query: String) = viewModel.onSearchQueryChange(query).let {
            await(viewModel.groupedExpenses) { it.isNotEmpty() }
        }
        fun notesFor(query: String) = groupsFor(query).flatMap { group -> group.expenses.map { it.note } }
        // Surrounding spaces still match, a category name finds its rows, and amount text such as
        // 15.0 matches too.
        assertEquals(listOf("قهوة الصباح"), notesFor(" الصباح "))
        assertEquals(listOf("محطة"), notesFor("وقود"))
        assertEquals(listOf("قهوة الصباح"), notesFor("15.0"))
        val all = groupsFor("   ")
        assertEquals(4, all.sumOf { it.expenses.size })
        assertEquals("اليوم", all.first().dateTitle)
        // Both rows are stamped now, and the later insert is listed first.
        assertEquals(listOf("قهوة الصباح", "غداء"), all.first().expenses.take(2).map { it.note })
    }

    @Test
    fun settingsSettersKeepTheOtherFields() {
        viewModel.setCurrency("د.إ")
        viewModel.setThemeMode("DARK")
        val expected = UserSettingsEntity(monthlyBudget = 200.0, currency = "د.إ", themeMode = "DARK")
        // Equality with the full entity shows that the budget of 200 and the currency both
        // survived the theme change.
        waitFor { io { userSettingsDao().getUserSettingsDirect() } == expected }
    }
}
