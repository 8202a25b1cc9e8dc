/*
 * Runs QuickAddActivity on a fixed screen size and checks two outcomes. A valid entry is stored
 * with its chosen category, trimmed note and current timestamp; the category is remembered, a
 * toast is shown and the activity finishes. An empty or zero amount keeps the done button disabled
 * and stores nothing.
 */
package com.example

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.PreferencesHelper
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class QuickAddActivityTest {
    /**
     * Order 0 makes this the outer rule, so the database is dropped only after the activity rule
     * has torn down.
     */
    @get:Rule(order = 0) val freshDatabase = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<QuickAddActivity>()

    /**
     * Editable fields in composition order: index 0 is the amount and index 1 is the note.
     */
    private fun fields() = rule.onAllNodes(hasSetTextAction())

    @Test
    fun savesTheExpenseAndFinishes() {
        val before = System.currentTimeMillis()
        fields()[0].performTextInput("12.5")
        rule.onNodeWithText("وقود").performClick()
        fields()[1].performTextInput("  تعبئة خزان  ")
        rule.onNodeWithText("تم").performClick()
        rule.waitUntil(5000) { rule.activity.isFinishing }

        val saved = expenses().single()
        assertEquals(
            listOf(12.5, "fuel", "وقود", "local_gas_station", "تعبئة خزان"),
            listOf(saved.amount, saved.categoryId, saved.categoryName, saved.categoryIcon, saved.note)
        )
        assertTrue(saved.timestamp in before..System.currentTimeMillis())
        assertEquals("fuel", PreferencesHelper.getLastUsedCategoryId(app))
        assertEquals("تم حفظ المصروف بنجاح", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyOrZeroAmountSavesNothing() {
        // The click on the disabled button must not save anything.
        rule.onNodeWithText("تم").assertIsNotEnabled().performClick()
        fields()[0].performTextInput("0")
        rule.onNodeWithText("تم").assertIsNotEnabled().performClick()
        rule.waitForIdle()
        assertTrue(expenses().isEmpty())
        assertFalse(rule.activity.isFinishing)
    }
}
