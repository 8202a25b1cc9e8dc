/*
 * Compose UI tests that drive MainActivity through its tabs and the expense sheet, then check the
 * database and the screen. They cover dashboard figures, search, adding, editing and deleting
 * expenses, saving settings and managing custom categories.
 */
package com.example

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.UserSettingsEntity
import com.example.ui.screens.MainTab
import org.junit.Assert.assertEquals
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The tall screen keeps every LazyColumn item composed, so fields and rows further down can be
 * found by index or text.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class MainActivityTest {
    /**
     * Order 0 applies freshDatabase before the order 1 rule launches the activity.
     */
    @get:Rule(order = 0) val freshDatabase = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun categories() = io { categoryDao().getAllCategoriesList() }
    private fun settings() = io { userSettingsDao().getUserSettingsDirect() }
    /**
     * Returns all editable text fields in composition order. On the settings tab, index 0 is the
     * budget, 1 the currency and 2 the new category name.
     */
    private fun fields() = rule.onAllNodes(hasSetTextAction())
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** Idles the main looper between tries: the view model resumes its work there. */
    private fun until(condition: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); condition() }
    /**
     * Passes once at least one node shows exactly the given text.
     */
    private fun waitForText(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Lunch 30 in food and petrol 45 in fuel, both now. */
    private fun insertTwo() = insertExpense(30.0, 0, "غداء").also { insertExpense(45.0, 1, "بنزين") }

    @Test
    fun dashboardShowsTheNumbers() {
        // Waits until first-run seeding has written the settings row, so seeding cannot overwrite
        // the budget set next.
        until { settings() != null }
        io { userSettingsDao().insertUserSettings(UserSettingsEntity(monthlyBudget = 100.0)) }
        insertTwo()
        // A budget of 100 minus 30 and 45 spent leaves 25, and fuel at 45 beats food at 30 as the
        // top category.
        waitForText("المتبقي: 25.00 ر.س")
        rule.onNodeWithText("الفئة الأعلى: وقود 45.00 ر.س").assertExists()
        rule.onNodeWithText("بنزين").assertExists()
    }

    @Test
    fun searchNarrowsTheList() {
        insertTwo()
        click(MainTab.EXPENSES.title)
        waitForText("بنزين")
        // The typed text matches only the lunch note, so the petrol row must leave the list.
        fields()[0].performTextInput("غد")
        until { rule.onAllNodesWithText("بنزين").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("غداء").assertExists()
    }

    @Test
    fun addsAnExpenseThroughTheSheet() {
        rule.onNodeWithContentDescription("إضافة مصروف").performClick()
        // In the new-expense sheet, the amount is the first text field.
        fields()[0].performTextInput("20")
        click("وقود")
        click("تم")
        until { expenses().size == 1 }
        assertEquals(listOf(20.0, "fuel"), expenses().single().let { listOf(it.amount, it.categoryId) })
        waitForText("هذا الشهر: 20.00 ر.س")
        // The next new expense starts on the category last used.
        rule.onNodeWithContentDescription("إضافة مصروف").performClick()
        // Exactly one selected node with the fuel label shows that the new sheet preselected the
        // last used category.
        until { rule.onAllNodes(hasText("وقود") and isSelected()).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun editsAnExpense() {
        insertTwo()
        waitForText("بنزين")
        click("غداء")
        // The sheet shows the stored amount as Double.toString, so 30.0 appears as "30.0".
        rule.onNodeWithText("30.0").performTextReplacement("35")
        click("تم")
        until { expenses().any { it.amount == 35.0 } }
        // The note survives the edit because the save copies the existing expense.
        assertEquals("غداء", expenses().single { it.amount == 35.0 }.note)
    }

    @Test
    fun deletesAnExpense() {
        insertTwo()
        waitForText("بنزين")
        click("غداء")
        rule.onNodeWithContentDescription("حذف المصروف").performClick()
        until { expenses().size == 1 }
        assertEquals("بنزين", expenses().single().note)
    }

    @Test
    fun savesBudgetCurrencyAndTheme() {
        until { settings() != null }
        click(MainTab.SETTINGS.title)
        click("داكن")
        fields()[0].performTextReplacement("500")
        click("حفظ الميزانية")
        fields()[1].performTextReplacement("د.إ")
        click("حفظ العملة")
        // Compares the whole row, so the budget, currency and theme must all be saved, with every
        // other field still at its default.
        until { settings() == UserSettingsEntity(monthlyBudget = 500.0, currency = "د.إ", themeMode = "DARK") }
        click(MainTab.HOME.title)
        waitForText("الميزانية: 500.00 د.إ")
    }

    @Test
    fun addsThenDeletesACustomCategory() {
        click(MainTab.SETTINGS.title)
        rule.onNodeWithText("إضافة فئة").assertIsNotEnabled()
        fields()[2].performTextInput("هدايا")
        click("تعليم")
        click("إضافة فئة")
        until { categories().any { it.isCustom } }
        // The custom category takes the chosen icon and orderIndex 8, right after the defaults at
        // 0 to 7.
        assertEquals(listOf("هدايا", "school", 8), categories().single { it.isCustom }.run { listOf(name, icon, orderIndex) })
        waitForText("هدايا")
        rule.onNodeWithContentDescription("حذف الفئة").performClick()
        until { categories().none { it.isCustom } }
    }

    @Test
    fun deleteAllEmptiesTheList() {
        insertTwo()
        click(MainTab.SETTINGS.title)
        click("حذف كل المصروفات")
        until { expenses().isEmpty() }
    }
}
