/*
 * Room database holding the expenses, categories and settings tables. It also defines the eight
 * default categories and keeps one lazily opened instance for the process.
 */
package com.example.data.local

import android.content.Context
import androidx.room.*
import kotlinx.coroutines.CoroutineScope

@Database(
    entities = [ExpenseEntity::class, CategoryEntity::class, UserSettingsEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun expenseDao(): ExpenseDao
    abstract fun categoryDao(): CategoryDao
    abstract fun userSettingsDao(): UserSettingsDao

    companion object {
        /**
         * Seeded when the categories table is empty. The ids are fixed strings that expenses store
         * as categoryId, and orderIndex 0 to 7 sets the list order. The settings screen also takes
         * its color choices from these entries.
         */
        val DEFAULT_CATEGORIES = listOf(
            CategoryEntity("food", "طعام", "restaurant", 0xFFEF4444, orderIndex = 0),
            CategoryEntity("fuel", "وقود", "local_gas_station", 0xFFF59E0B, orderIndex = 1),
            CategoryEntity("car", "سيارة", "directions_car", 0xFF3B82F6, orderIndex = 2),
            CategoryEntity("bills", "فواتير", "receipt_long", 0xFF8B5CF6, orderIndex = 3),
            CategoryEntity("shopping", "مشتريات", "shopping_bag", 0xFFEC4899, orderIndex = 4),
            CategoryEntity("coffee", "قهوة", "coffee", 0xFF92400E, orderIndex = 5),
            CategoryEntity("health", "صحة", "medical_services", 0xFF10B981, orderIndex = 6),
            CategoryEntity("other", "أخرى", "more_horiz", 0xFF64748B, orderIndex = 7)
        )

        @Volatile
        internal var INSTANCE: AppDatabase? = null

        /** One database for the whole process; the scope of a caller is not needed to open it. */
        fun getDatabase(context: Context, scope: CoroutineScope? = null): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock, so two threads that both saw null build only one
                // database. The application context lets the instance outlive any activity.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "masroufi.db")
                    .build().also { INSTANCE = it }
            }
    }
}
