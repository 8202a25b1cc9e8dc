package com.example.ui.screens

/**
 * Enum representing the main tabs and their titles.
 */
enum class MainTab(val title: String) {
    /**
     * The titles are the displayed tab labels, and they are listed in tab order.
     */
    HOME("الرئيسية"),
    EXPENSES("المصروفات"),
    SETTINGS("الإعدادات")
}
