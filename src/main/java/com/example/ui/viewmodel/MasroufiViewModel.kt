/*
 * Exposes stored expenses, categories and user settings as StateFlows, and derives dashboard
 * totals, a short recent list and a searchable, date-grouped list from them. The init block builds
 * the repository first, because every flow below starts from one of its flows. Derived flows are
 * built on the shared StateFlows, so they start from the stateIn defaults until the database
 * emits. Write methods launch in viewModelScope and call the repository, and most then refresh the
 * home-screen widgets. The recent list is simply the first five entries in the order the
 * repository emits them.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppDatabase
import com.example.data.local.CategoryEntity
import com.example.data.local.ExpenseEntity
import com.example.data.local.PreferencesHelper
import com.example.data.local.UserSettingsEntity
import com.example.data.repository.ExpenseRepository
import com.example.ui.util.FormatHelper
import com.example.widget.MasroufiWidgetProvider
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MasroufiViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: ExpenseRepository
    /**
     * Shared by the three settings setters, so that two overlapping read-copy-write passes cannot
     * each write back a stale copy and lose the other's change.
     */
    private val settingsMutex = Mutex()

    // Search query string state
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // Underlying data flows from Repository
    val allExpenses: StateFlow<List<ExpenseEntity>>
    val allCategories: StateFlow<List<CategoryEntity>>
    val userSettings: StateFlow<UserSettingsEntity>

    // Computed derived stats flow
    val dashboardStats: StateFlow<DashboardStats>

    // Recent Expenses flow
    val recentExpenses: StateFlow<List<ExpenseEntity>>

    // Grouped expenses with search filter applied
    val groupedExpenses: StateFlow<List<ExpensesGroup>>

    init {
        val db = AppDatabase.getDatabase(application, viewModelScope)
        // Must be assigned before any stateIn call below, since each one starts from a repository
        // flow.
        repository = ExpenseRepository(db.expenseDao(), db.categoryDao(), db.userSettingsDao())

        // WhileSubscribed(5000) keeps the upstream query alive for five seconds after the last
        // collector leaves, so a brief resubscription, such as on rotation, does not restart it.
        allExpenses = repository.allExpenses.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            emptyList()
        )

        // Starts from DEFAULT_CATEGORIES so that pickers and addCustomCategory see entries before
        // the first database emission.
        allCategories = repository.allCategories.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            AppDatabase.DEFAULT_CATEGORIES
        )

        // A missing settings row (null) becomes this fallback with a zero budget, but before the
        // first emission the value is the no-argument UserSettingsEntity() instead.
        userSettings = repository.userSettings.map { settings ->
            settings ?: UserSettingsEntity(
                id = 1,
                monthlyBudget = 0.0,
                currency = "ر.س",
                themeMode = "SYSTEM",
                hasCompletedOnboarding = true
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            UserSettingsEntity()
        )

        viewModelScope.launch {
            // Launched without waiting, so collectors may see data from before any defaults are
            // written.
            repository.initializeDefaultsIfNeeded()
        }

        // Calculate statistics Dashboard metrics
        dashboardStats = combine(allExpenses, userSettings) { expenses, settings ->
            val startOfToday = FormatHelper.getStartOfToday()
            val startOfMonth = FormatHelper.getStartOfCurrentMonth()
            // The floor of 1 keeps the daily average from dividing by zero.
            val dayOfMonth = FormatHelper.getCurrentDayOfMonth().coerceAtLeast(1)

            var todaySum = 0.0
            var monthSum = 0.0
            val monthlyCategoryAggregates = mutableMapOf<String, Double>()

            // One pass over the list computes all three totals. Because today starts on or after
            // the month start, an expense counted for today is also counted for the month.
            expenses.forEach { expense ->
                if (expense.timestamp >= startOfToday) {
                    todaySum += expense.amount
                }
                if (expense.timestamp >= startOfMonth) {
                    monthSum += expense.amount
                    // Keyed by category name, not id, so categories with the same name merge. For
                    // example, Food 30 plus Food 20 gives 50.
                    val currentCatSum = monthlyCategoryAggregates[expense.categoryName] ?: 0.0
                    monthlyCategoryAggregates[expense.categoryName] = currentCatSum + expense.amount
                }
            }

            // This is null when nothing falls in this month, which gives a null top name and 0.0
            // spent. On a tie, the first category inserted wins.
            val topCategoryEntry = monthlyCategoryAggregates.maxByOrNull { it.value }

            // Compute budget progression
            val budget = settings.monthlyBudget
            // Null means no budget is set (zero or below). The result can go negative, for example
            // a budget of 1000 with 1200 spent gives -200.
            val remaining = if (budget > 0.0) {
                budget - monthSum
            } else {
                null
            }

            // This is a fraction, not a percentage, and only its lower end is clamped. For
            // example, 250 of 1000 gives 0.25f, while 1200 of 1000 gives 1.2f.
            val progress = if (budget > 0.0) {
                (monthSum / budget).toFloat().coerceAtLeast(0f)
            } else {
                0f
            }

            val dailyAvg = if (monthSum > 0.0) {
                // For example, 300 spent by day 10 gives 30.0 per day.
                monthSum / dayOfMonth
            } else {
                0.0
            }

            DashboardStats(
                todaySpent = todaySum,
                monthSpent = monthSum,
                monthlyBudget = budget,
                remainingBudget = remaining,
                progressPercentage = progress,
                topCategoryName = topCategoryEntry?.key,
                topCategorySpent = topCategoryEntry?.value ?: 0.0,
                dailyAverage = dailyAvg
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            DashboardStats()
        )

        // Recent expenses
        recentExpenses = allExpenses.map { expenses ->
            expenses.take(5)
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            emptyList()
        )

        // Combine Expenses with Search Query for Grouped List
        groupedExpenses = combine(allExpenses, _searchQuery) { expenses, query ->
            val filtered = if (query.isBlank()) {
                // A query of only whitespace also counts as blank and shows everything.
                expenses
            } else {
                // Only the query is trimmed. Locale.ROOT keeps case mapping independent of the
                // device language.
                val lowerQuery = query.trim().lowercase(Locale.ROOT)
                expenses.filter {
                    // Amounts are matched as Double.toString text, so 50 reads as "50.0". The
                    // query "50.0" matches it, but "50,00" does not.
                    it.categoryName.lowercase(Locale.ROOT).contains(lowerQuery) ||
                    it.note.lowercase(Locale.ROOT).contains(lowerQuery) ||
                    it.amount.toString().contains(lowerQuery)
                }
            }

            // Group by date label
            val grouped = filtered.groupBy { FormatHelper.formatDateGroup(it.timestamp) }
            // groupBy keeps the first-seen order of labels and of items, so groups follow the
            // input list order.
            grouped.map { (dateTitle, groupExpenses) ->
                ExpensesGroup(dateTitle, groupExpenses)
            }
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            emptyList()
        )
    }

    fun onSearchQueryChange(query: String) {
        // Only the state changes here. groupedExpenses refilters through its combine.
        _searchQuery.value = query
    }

    fun addExpense(amount: Double, category: CategoryEntity, note: String, timestamp: Long) {
        viewModelScope.launch {
            // The category id, name and icon are copied into the expense at insert time, and only
            // the note is trimmed.
            val newExpense = ExpenseEntity(
                amount = amount,
                categoryId = category.id,
                categoryName = category.name,
                categoryIcon = category.icon,
                note = note.trim(),
                timestamp = timestamp
            )
            // The preference and widget steps run after the insert returns, so widgets read the
            // new row. If the insert throws, the coroutine fails and both steps are skipped.
            repository.insertExpense(newExpense)
            // Persist recently selected category
            PreferencesHelper.setLastUsedCategoryId(getApplication(), category.id)
            // Update Widgets
            MasroufiWidgetProvider.updateAllWidgets(getApplication())
        }
    }

    fun updateExpense(expense: ExpenseEntity) {
        viewModelScope.launch {
            // The expense is stored as given, without the trimming that addExpense applies.
            repository.updateExpense(expense)
            // Update Widgets
            MasroufiWidgetProvider.updateAllWidgets(getApplication())
        }
    }

    fun deleteExpense(expense: ExpenseEntity) {
        viewModelScope.launch {
            repository.deleteExpense(expense)
            // Update Widgets
            MasroufiWidgetProvider.updateAllWidgets(getApplication())
        }
    }

    fun deleteExpenseById(id: Long) {
        viewModelScope.launch {
            repository.deleteExpenseById(id)
            // Update Widgets
            MasroufiWidgetProvider.updateAllWidgets(getApplication())
        }
    }

    fun deleteAllExpenses() {
        viewModelScope.launch {
            // Widgets are refreshed after the clear so that they read the emptied data.
            repository.deleteAllExpenses()
            // Update Widgets
            MasroufiWidgetProvider.updateAllWidgets(getApplication())
        }
    }

    // Settings updates
    fun setMonthlyBudget(budget: Double) {
        viewModelScope.launch {
            // copy keeps every other field of the stored settings; the lock keeps quick setters in turn.
            settingsMutex.withLock {
                // This reads the stored row directly, because the StateFlow may still hold its
                // initial default. It falls back to that value only when no row exists.
                val current = repository.getUserSettingsDirect() ?: userSettings.value
                repository.updateUserSettings(current.copy(monthlyBudget = budget))
            }
            // Update Widgets
            MasroufiWidgetProvider.updateAllWidgets(getApplication())
        }
    }

    fun setCurrency(currency: String) {
        viewModelScope.launch {
            settingsMutex.withLock {
                val current = repository.getUserSettingsDirect() ?: userSettings.value
                repository.updateUserSettings(current.copy(currency = currency))
            }
            // Update Widgets
            MasroufiWidgetProvider.updateAllWidgets(getApplication())
        }
    }

    /**
     * Unlike the budget and currency setters, this one does not refresh the widgets.
     */
    fun setThemeMode(mode: String) {
        viewModelScope.launch {
            settingsMutex.withLock {
                val current = repository.getUserSettingsDirect() ?: userSettings.value
                repository.updateUserSettings(current.copy(themeMode = mode))
            }
        }
    }

    // Custom category functions
    fun addCustomCategory(name: String, icon: String, colorHex: Long) {
        viewModelScope.launch {
            // The index is the size of the currently cached list. For example, with 8 categories
            // the new one gets index 8.
            val nextOrderIndex = allCategories.value.size
            val newCategory = CategoryEntity(
                id = "custom_${UUID.randomUUID().toString().take(8)}",
                name = name.trim(),
                icon = icon,
                colorHex = colorHex,
                isCustom = true,
                orderIndex = nextOrderIndex
            )
            repository.insertCategory(newCategory)
        }
    }

    fun deleteCategory(category: CategoryEntity) {
        viewModelScope.launch {
            repository.deleteCategory(category)
        }
    }
}

/**
 * These defaults are what collectors see before the first combine runs.
 */
data class DashboardStats(
    val todaySpent: Double = 0.0,
    val monthSpent: Double = 0.0,
    val monthlyBudget: Double = 0.0,
    val remainingBudget: Double? = null,
    val progressPercentage: Float = 0f,
    val topCategoryName: String? = null,
    val topCategorySpent: Double = 0.0,
    val dailyAverage: Double = 0.0
)

/**
 * Holds one date label together with its expenses, in input order.
 */
data class ExpensesGroup(val dateTitle: String, val expenses: List<ExpenseEntity>)
