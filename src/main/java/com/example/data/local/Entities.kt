/*
 * Room row types for the expenses, the categories and the single settings row.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each expense keeps its own copy of the category name and icon, so rows can show them without
 * looking up the category. An id of 0 lets Room assign one on insert.
 */
@Entity(tableName = "expenses")
data class ExpenseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val amount: Double,
    val categoryId: String,
    val categoryName: String,
    val categoryIcon: String,
    val note: String = "",
    val timestamp: Long
)

@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: String,
    val name: String,
    val icon: String,
    val colorHex: Long,
    val isCustom: Boolean = false,
    val orderIndex: Int = 0
)

/** The single settings row; its id is always 1. */
@Entity(tableName = "user_settings")
data class UserSettingsEntity(
    @PrimaryKey val id: Int = 1,
    val monthlyBudget: Double = 0.0,
    val currency: String = "ر.س",
    val themeMode: String = "SYSTEM",
    val hasCompletedOnboarding: Boolean = false
)
