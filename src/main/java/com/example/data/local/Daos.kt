/*
 * Room DAOs for the three tables. The Flow queries feed the UI and emit again whenever their table
 * changes, while the suspend one-shot reads and writes serve seeding and edits.
 */
package com.example.data.local

import androidx.room.*
import kotlinx.coroutines.flow.Flow

@Dao
interface ExpenseDao {
    /**
     * Newest first; for equal timestamps the higher id, the later insert, comes first.
     */
    @Query("SELECT * FROM expenses ORDER BY timestamp DESC, id DESC")
    fun getAllExpenses(): Flow<List<ExpenseEntity>>
    /**
     * Returns the generated row id; an entity id of 0 lets Room assign one.
     */
    @Insert suspend fun insertExpense(expense: ExpenseEntity): Long
    @Update suspend fun updateExpense(expense: ExpenseEntity)
    @Delete suspend fun deleteExpense(expense: ExpenseEntity)

    @Query("DELETE FROM expenses WHERE id = :id")
    suspend fun deleteExpenseById(id: Long)

    @Query("DELETE FROM expenses")
    suspend fun deleteAllExpenses()
}

@Dao
interface CategoryDao {
    @Query("SELECT * FROM categories ORDER BY orderIndex")
    fun getAllCategories(): Flow<List<CategoryEntity>>

    /**
     * One-shot snapshot of the same query, for callers that need a single read rather than a
     * stream.
     */
    @Query("SELECT * FROM categories ORDER BY orderIndex")
    suspend fun getAllCategoriesList(): List<CategoryEntity>

    /**
     * REPLACE overwrites a category that has the same id instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertCategories(categories: List<CategoryEntity>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertCategory(category: CategoryEntity)
    @Delete suspend fun deleteCategory(category: CategoryEntity)
}

@Dao
interface UserSettingsDao {
    /**
     * Emits null until the settings row with id 1 exists.
     */
    @Query("SELECT * FROM user_settings WHERE id = 1")
    fun getUserSettings(): Flow<UserSettingsEntity?>

    @Query("SELECT * FROM user_settings WHERE id = 1")
    suspend fun getUserSettingsDirect(): UserSettingsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertUserSettings(settings: UserSettingsEntity)
}
