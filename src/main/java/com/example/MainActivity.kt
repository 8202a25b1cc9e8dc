/*
 * Hosts the whole app UI in Compose. The activity gets the shared view model, maps the stored
 * theme mode to dark or light, forces right-to-left layout and hands over to MainScreen.
 * MainScreen owns the selected tab and the add/edit sheet state. It passes one edit callback down
 * to the home and expense lists, so tapping a row in either list opens the sheet on that expense.
 * The screens read StateFlows from the view model and call its methods to change data. Settings
 * are collected once at the top and passed down, so a saved theme, currency or budget redraws
 * every screen.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.local.*
import com.example.ui.components.CategoryIconHelper
import com.example.ui.screens.AddEditExpenseSheet
import com.example.ui.screens.MainTab
import com.example.ui.theme.ExpenseRed
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.util.FormatHelper
import com.example.ui.viewmodel.MasroufiViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            // viewModel() returns the same instance for this activity across recompositions and
            // configuration changes, so every screen below shares one state.
            val viewModel: MasroufiViewModel = viewModel()
            val userSettings by viewModel.userSettings.collectAsStateWithLifecycle()
            // Any themeMode other than DARK or LIGHT, including the default SYSTEM, follows the
            // device setting.
            val isDarkMode = when (userSettings.themeMode) {
                "DARK" -> true
                "LIGHT" -> false
                else -> isSystemInDarkTheme()
            }
            // dynamicColor = false keeps the fixed color schemes from Theme.kt even on devices
            // where MyApplicationTheme could take dynamic colors.
            MyApplicationTheme(darkTheme = isDarkMode, dynamicColor = false) {
                // Forces right-to-left layout for every screen whatever the device locale, so
                // rows, the bar and the fields are mirrored for the Arabic labels.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    MainScreen(viewModel, userSettings)
                }
            }
        }
    }
}

@Composable
fun MainScreen(viewModel: MasroufiViewModel, settings: UserSettingsEntity) {
    val categories by viewModel.allCategories.collectAsStateWithLifecycle()
    // rememberSaveable keeps the selected tab across rotation and recreation; as an enum, MainTab
    // can be saved in the Bundle.
    var tab by rememberSaveable { mutableStateOf(MainTab.HOME) }
    // The sheet is open while showSheet is set; editing is null for a new expense.
    var showSheet by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<ExpenseEntity?>(null) }
    // Shared by both lists: it stores the tapped expense and opens the sheet, which then works in
    // edit mode.
    val onEdit = { expense: ExpenseEntity -> editing = expense; showSheet = true }
    Scaffold(
        bottomBar = {
            NavigationBar {
                // One bar item per MainTab value in declaration order; the items draw no icon and
                // show only the title.
                MainTab.entries.forEach { entry ->
                    NavigationBarItem(tab == entry, onClick = { tab = entry }, icon = {}, label = { Text(entry.title) })
                }
            }
        },
        floatingActionButton = {
            if (tab != MainTab.SETTINGS) {
                // Clearing editing before opening makes the sheet start as a new expense even if
                // an earlier edit left an expense there. The button is not shown on the settings
                // tab.
                FloatingActionButton(onClick = { editing = null; showSheet = true }) {
                    Icon(Icons.Default.Add, contentDescription = "إضافة مصروف")
                }
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Only the selected tab is composed, so each screen collects its flows only while it
            // is shown.
            when (tab) {
                MainTab.HOME -> HomeScreen(viewModel, settings.currency, onEdit)
                MainTab.EXPENSES -> ExpensesScreen(viewModel, settings.currency, onEdit)
                MainTab.SETTINGS -> SettingsScreen(viewModel, settings)
            }
        }
    }
    if (showSheet) {
        // Copies the state into a local val, so the callbacks below capture one fixed value and
        // can smart-cast it; new-or-edit is decided once for this composition.
        val expense = editing
        AddEditExpenseSheet(
            expense = expense,
            categories = categories,
            currency = settings.currency,
            onDismiss = { showSheet = false },
            onSave = { amount, category, note ->
                if (expense == null) {
                    // New expenses get the current time, which places them first in the DAO's
                    // newest-first order.
                    viewModel.addExpense(amount, category, note, System.currentTimeMillis())
                } else {
                    // copy keeps the id and timestamp and rewrites the category id, name and icon
                    // together, because rows display the name and icon stored on the expense. For
                    // example, moving a lunch from food to fuel changes all three fields. The note
                    // is trimmed here.
                    viewModel.updateExpense(
                        expense.copy(
                            amount = amount,
                            categoryId = category.id,
                            categoryName = category.name,
                            categoryIcon = category.icon,
                            note = note.trim()
                        )
                    )
                }
                showSheet = false
            },
            onDelete = {
                expense?.let(viewModel::deleteExpense)
                showSheet = false
            }
        )
    }
}

/**
 * Shared content padding for the three tab lists.
 */
private val listPadding = PaddingValues(16.dp)

/**
 * One row per expense, used by both lists. The whole row is clickable and passes its expense to
 * onClick. The note line appears only for a non-empty note, and the amount is shown with two
 * decimals followed by the currency.
 */
@Composable
fun ExpenseRow(expense: ExpenseEntity, currency: String, onClick: (ExpenseEntity) -> Unit) {
    ListItem(
        headlineContent = { Text(expense.categoryName) },
        modifier = Modifier.clickable { onClick(expense) },
        supportingContent = { if (expense.note.isNotEmpty()) Text(expense.note) },
        leadingContent = { Icon(CategoryIconHelper.getIcon(expense.categoryIcon), contentDescription = null) },
        trailingContent = { Text(FormatHelper.formatAmount(expense.amount, currency)) }
    )
}

/**
 * The dashboard is a summary card from dashboardStats followed by the recent expenses, all in one
 * LazyColumn, so the card scrolls away with the list.
 */
@Composable
fun HomeScreen(viewModel: MasroufiViewModel, currency: String, onEdit: (ExpenseEntity) -> Unit) {
    val stats by viewModel.dashboardStats.collectAsStateWithLifecycle()
    val recent by viewModel.recentExpenses.collectAsStateWithLifecycle()
    // Formats every figure on the card with the current currency, e.g. 45.0 becomes "45.00"
    // followed by a space and the currency.
    val money = { amount: Double -> FormatHelper.formatAmount(amount, currency) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = listPadding) {
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("اليوم: " + money(stats.todaySpent))
                    Text("هذا الشهر: " + money(stats.monthSpent), style = MaterialTheme.typography.titleLarge)
                    // The budget, remainder and progress bar are shown only when remainingBudget
                    // is non-null.
                    stats.remainingBudget?.let { remaining ->
                        Text("الميزانية: " + money(stats.monthlyBudget))
                        // A negative remainder, spending past the budget, is drawn in ExpenseRed;
                        // otherwise the text keeps the inherited color.
                        Text("المتبقي: " + money(remaining), color = if (remaining < 0) ExpenseRed else Color.Unspecified)
                        // coerceAtMost caps the bar at full, so a progress of 1.5 is drawn as 1.0.
                        // The lambda form reads the value when the bar is drawn.
                        LinearProgressIndicator({ stats.progressPercentage.coerceAtMost(1f) }, Modifier.fillMaxWidth())
                    }
                    // Shown only when a top category exists, e.g. fuel at 45 ahead of food at 30.
                    stats.topCategoryName?.let { Text("الفئة الأعلى: $it " + money(stats.topCategorySpent)) }
                    Text("المتوسط اليومي: " + money(stats.dailyAverage))
                }
            }
            Text("أحدث المصروفات", Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleMedium)
        }
        items(recent, key = { it.id }) { ExpenseRow(it, currency, onEdit) }
    }
}

/**
 * Shows a search field followed by expenses split into date groups. Typing goes to the view model,
 * and the groups it emits flow back into this list.
 */
@Composable
fun ExpensesScreen(viewModel: MasroufiViewModel, currency: String, onEdit: (ExpenseEntity) -> Unit) {
    val query by viewModel.searchQuery.collectAsStateWithLifecycle()
    val groups by viewModel.groupedExpenses.collectAsStateWithLifecycle()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = listPadding) {
        item {
            // The field shows the view model's query, not local state, so the text survives tab
            // switches for as long as the view model lives.
            OutlinedTextField(
                query, viewModel::onSearchQueryChange, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text("بحث") }, leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
            )
        }
        // Each group adds a header item and then its rows. Because row keys are expense ids, an
        // expense must appear in only one group; LazyColumn rejects duplicate keys.
        groups.forEach { group ->
            item { Text(group.dateTitle, Modifier.padding(top = 12.dp), style = MaterialTheme.typography.titleSmall) }
            items(group.expenses, key = { it.id }) { ExpenseRow(it, currency, onEdit) }
        }
    }
}

/**
 * Pairs of stored themeMode value and chip label; the stored values are the ones
 * MainActivity.onCreate maps to dark or light.
 */
private val THEME_MODES = listOf("SYSTEM" to "النظام", "LIGHT" to "فاتح", "DARK" to "داكن")

/**
 * Budget and currency are edited in local text state and written only by their save buttons, while
 * a theme chip writes at once. Below them the categories are listed, with a delete button on
 * custom ones, followed by a form to add a new category.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SettingsScreen(viewModel: MasroufiViewModel, settings: UserSettingsEntity) {
    val categories by viewModel.allCategories.collectAsStateWithLifecycle()
    // Keyed on the stored value, so the field resets whenever the saved budget changes, and
    // unsaved typing is lost. For example, after saving 500 the field shows "500.0".
    var budget by remember(settings.monthlyBudget) { mutableStateOf(settings.monthlyBudget.toString()) }
    var currency by remember(settings.currency) { mutableStateOf(settings.currency) }
    var newName by remember { mutableStateOf("") }
    // The new-category form starts on the first available icon and on the color of the first
    // default category.
    var newIcon by remember { mutableStateOf(CategoryIconHelper.AVAILABLE_ICONS.first().first) }
    var newColor by remember { mutableStateOf(AppDatabase.DEFAULT_CATEGORIES.first().colorHex) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = listPadding, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            OutlinedTextField(
                budget, { budget = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("الميزانية الشهرية") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            )
            // A budget that is not a number is not saved.
            Button(onClick = { budget.toDoubleOrNull()?.let(viewModel::setMonthlyBudget) }) { Text("حفظ الميزانية") }
            // The currency is trimmed only when saved; the field keeps exactly what was typed.
            OutlinedTextField(currency, { currency = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("العملة") })
            Button(onClick = { viewModel.setCurrency(currency.trim()) }) { Text("حفظ العملة") }
            Text("المظهر", style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chip whose value equals the stored themeMode is selected. A tap writes the
                // mode, and MainActivity recomposes with the new theme.
                THEME_MODES.forEach { (mode, label) ->
                    FilterChip(settings.themeMode == mode, { viewModel.setThemeMode(mode) }, label = { Text(label) })
                }
            }
            Text("الفئات", style = MaterialTheme.typography.titleMedium)
        }
        // Default categories get no delete button; only rows with isCustom set offer one.
        items(categories, key = { it.id }) { category ->
            ListItem(
                headlineContent = { Text(category.name) },
                leadingContent = {
                    Icon(CategoryIconHelper.getIcon(category.icon), contentDescription = null, tint = Color(category.colorHex))
                },
                trailingContent = {
                    if (category.isCustom) {
                        // Expenses that used this category still show its name and icon, since
                        // rows read those from the expense itself.
                        IconButton(onClick = { viewModel.deleteCategory(category) }) {
                            Icon(Icons.Default.Delete, contentDescription = "حذف الفئة")
                        }
                    }
                }
            )
        }
        item {
            OutlinedTextField(newName, { newName = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("اسم الفئة الجديدة") })
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CategoryIconHelper.AVAILABLE_ICONS.forEach { (icon, label) ->
                    FilterChip(newIcon == icon, { newIcon = icon }, label = { Text(label) }, leadingIcon = {
                        Icon(CategoryIconHelper.getIcon(icon), contentDescription = null)
                    })
                }
                // The color choices are the distinct colors of the default categories, so a new
                // category can only take one of those.
                AppDatabase.DEFAULT_CATEGORIES.map { it.colorHex }.distinct().forEach { color ->
                    FilterChip(newColor == color, { newColor = color }, label = {
                        Icon(Icons.Default.Circle, contentDescription = null, tint = Color(color))
                    })
                }
            }
            // An empty name is refused: the button stays disabled.
            Button(
                onClick = { viewModel.addCustomCategory(newName, newIcon, newColor); newName = "" },
                enabled = newName.isNotBlank()
            ) { Text("إضافة فئة") }
            // Removes all expenses through the view model with a single tap.
            Button(viewModel::deleteAllExpenses, Modifier.padding(top = 16.dp)) { Text("حذف كل المصروفات") }
        }
    }
}
