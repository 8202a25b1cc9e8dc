/*
 * Thin layer over the three DAOs. The Flow properties expose the tables, the suspend methods pass
 * writes straight through, and initializeDefaultsIfNeeded seeds first-run data.
 */
package com.example.data.repository

import com.example.data.local.*

class ExpenseRepository(
    private val expenseDao: ExpenseDao,
    private val categoryDao: CategoryDao,
    private val userSettingsDao: UserSettingsDao
) {
    // Each flow is created once per repository and runs its query again whenever its table
    // changes.
    val allExpenses = expenseDao.getAllExpenses()
    val allCategories = categoryDao.getAllCategories()
    val userSettings = userSettingsDao.getUserSettings()

    // The two checks are independent, so a database that lacks only the settings row gets just
    // that row. Seeding writes only after an empty read, so existing categories and settings are
    // left as they are.
    suspend fun initializeDefaultsIfNeeded() {
        if (categoryDao.getAllCategoriesList().isEmpty()) {
            categoryDao.insertCategories(AppDatabase.DEFAULT_CATEGORIES)
        }
        if (userSettingsDao.getUserSettingsDirect() == null) {
            // The default row has id 1, the row both settings queries select.
            userSettingsDao.insertUserSettings(UserSettingsEntity())
        }
    }

    suspend fun insertExpense(expense: ExpenseEntity) = expenseDao.insertExpense(expense)

    suspend fun updateExpense(expense: ExpenseEntity) = expenseDao.updateExpense(expense)

    suspend fun deleteExpense(expense: ExpenseEntity) = expenseDao.deleteExpense(expense)

    suspend fun deleteExpenseById(id: Long) = expenseDao.deleteExpenseById(id)

    suspend fun deleteAllExpenses() = expenseDao.deleteAllExpenses()

    suspend fun getUserSettingsDirect() = userSettingsDao.getUserSettingsDirect()

    /** Inserts with REPLACE, so the row is written whether or not it exists yet. */
    suspend fun updateUserSettings(settings: UserSettingsEntity) = userSettingsDao.insertUserSettings(settings)

    // Because the insert uses REPLACE, a category whose id already exists replaces that row.
    suspend fun insertCategory(category: CategoryEntity) = categoryDao.insertCategory(category)

    suspend fun deleteCategory(category: CategoryEntity) = categoryDao.deleteCategory(category)
}
