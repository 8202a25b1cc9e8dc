/*
 * Shows the add-expense sheet on its own screen and turns a completed entry into a stored expense.
 * On first composition it loads categories and user settings from the database on the IO
 * dispatcher, seeding the default categories when the table is empty. Until that load finishes,
 * the sheet shows the default categories and a default settings entity. On save, it builds an
 * expense, inserts it, records the category as last used, refreshes the home screen widgets, then
 * shows a toast and closes on the main thread. Dismissing closes the activity without writing
 * anything.
 */
package com.example

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.example.data.local.AppDatabase
import com.example.data.local.CategoryEntity
import com.example.data.local.ExpenseEntity
import com.example.data.local.PreferencesHelper
import com.example.data.local.UserSettingsEntity
import com.example.ui.screens.AddEditExpenseSheet
import com.example.ui.theme.MyApplicationTheme
import com.example.widget.MasroufiWidgetProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The only state is held in the composition. Nothing is written until the sheet's save callback
 * runs.
 */
class QuickAddActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            val context = LocalContext.current

            // Starting from the default list lets the sheet render a usable category list before
            // the database read completes. The load then replaces it with the stored rows.
            var allCategoriesList by remember { mutableStateOf(AppDatabase.DEFAULT_CATEGORIES) }
            var userSettings by remember { mutableStateOf(UserSettingsEntity()) }

            val isCategoriesLoaded = remember { mutableStateOf(false) }
            // Keying on Unit runs the load once for this composition, not on every recomposition.
            LaunchedEffect(Unit) {
                withContext(Dispatchers.IO) {
                    val db = AppDatabase.getDatabase(context)
                    var categories = db.categoryDao().getAllCategoriesList()
                    // An empty table means no categories were ever stored. The defaults are
                    // inserted and also used directly, so the sheet shows the same list that was
                    // written.
                    if (categories.isEmpty()) {
                        db.categoryDao().insertCategories(AppDatabase.DEFAULT_CATEGORIES)
                        categories = AppDatabase.DEFAULT_CATEGORIES
                    }
                    // A missing settings row falls back to a fresh entity, so theme and currency
                    // still have values.
                    val settings = db.userSettingsDao().getUserSettingsDirect() ?: UserSettingsEntity()

                    allCategoriesList = categories
                    userSettings = settings
                    isCategoriesLoaded.value = true
                }
            }

            // Only the exact strings DARK and LIGHT force a theme. Any other value, including an
            // unknown one, follows the system setting.
            val isDarkMode = when (userSettings.themeMode) {
                "DARK" -> true
                "LIGHT" -> false
                else -> isSystemInDarkTheme()
            }

            MyApplicationTheme(
                darkTheme = isDarkMode,
                dynamicColor = false
            ) {
                // Layout direction is forced to right-to-left whatever the device locale is.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    QuickAddContent(
                        categories = allCategoriesList,
                        currency = userSettings.currency,
                        onDismiss = {
                            finish()
                        },
                        onSave = { amount, category, note ->
                            val expense = ExpenseEntity(
                                amount = amount,
                                categoryId = category.id,
                                categoryName = category.name,
                                categoryIcon = category.icon,
                                note = note.trim(),
                                timestamp = System.currentTimeMillis()
                            )
                            
                            CoroutineScope(Dispatchers.IO).launch {
                                // Inserting first means the last-used category and the widgets are
                                // updated only after the expense is stored. The widgets then read
                                // data that includes it.
                                val db = AppDatabase.getDatabase(context)
                                db.expenseDao().insertExpense(expense)
                                
                                // Store in preferences as last used
                                PreferencesHelper.setLastUsedCategoryId(context, category.id)
                                
                                // Refresh all home screen widgets
                                MasroufiWidgetProvider.updateAllWidgets(context)
                                
                                // The toast and finish run on the main thread, after every IO step
                                // above has returned.
                                withContext(Dispatchers.Main) {
                                    Toast.makeText(context, "تم حفظ المصروف بنجاح", Toast.LENGTH_SHORT).show()
                                    finish()
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}

/** The add-expense sheet for a new expense: dismiss and cancel call [onDismiss], done calls [onSave]. */
@Composable
fun QuickAddContent(
    categories: List<CategoryEntity>,
    currency: String,
    onDismiss: () -> Unit,
    onSave: (amount: Double, category: CategoryEntity, note: String) -> Unit
) = AddEditExpenseSheet(expense = null, categories = categories, currency = currency, onDismiss = onDismiss, onSave = onSave)
