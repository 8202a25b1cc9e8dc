/*
 * Fixed colors for a light and a dark theme, each grouped into primary, secondary and tertiary
 * roles with on-color and container pairs, plus background, surface and outline tones, and three
 * status colors shared by both themes.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each Long is 0xAARRGGBB, and the leading FF makes every color here fully opaque.
 */
val EmeraldPrimaryLight = Color(0xFF047857)
val EmeraldOnPrimaryLight = Color(0xFFFFFFFF)
val EmeraldPrimaryContainerLight = Color(0xFFD1FAE5)
val EmeraldOnPrimaryContainerLight = Color(0xFF064E3B)

val SlateSecondaryLight = Color(0xFF475569)
val SlateOnSecondaryLight = Color(0xFFFFFFFF)
val SlateSecondaryContainerLight = Color(0xFFF1F5F9)
val SlateOnSecondaryContainerLight = Color(0xFF1E293B)

val AmberTertiaryLight = Color(0xFFD97706)
val AmberOnTertiaryLight = Color(0xFFFFFFFF)
val AmberTertiaryContainerLight = Color(0xFFFEF3C7)
val AmberOnTertiaryContainerLight = Color(0xFF78350F)

val BackgroundLight = Color(0xFFF8FAFC)
val SurfaceLight = Color(0xFFFFFFFF)
val SurfaceVariantLight = Color(0xFFF1F5F9)
val OutlineLight = Color(0xFFCBD5E1)
val OutlineVariantLight = Color(0xFFE2E8F0)

/**
 * Each Light constant above has a Dark counterpart with the same role name.
 */
val EmeraldPrimaryDark = Color(0xFF34D399)
val EmeraldOnPrimaryDark = Color(0xFF064E3B)
val EmeraldPrimaryContainerDark = Color(0xFF065F46)
val EmeraldOnPrimaryContainerDark = Color(0xFFA7F3D0)

val SlateSecondaryDark = Color(0xFF94A3B8)
val SlateOnSecondaryDark = Color(0xFF0F172A)
val SlateSecondaryContainerDark = Color(0xFF1E293B)
val SlateOnSecondaryContainerDark = Color(0xFFE2E8F0)

val AmberTertiaryDark = Color(0xFFFBBF24)
val AmberOnTertiaryDark = Color(0xFF78350F)
/**
 * This equals AmberOnTertiaryDark, and OutlineVariantDark below equals SurfaceVariantDark.
 */
val AmberTertiaryContainerDark = Color(0xFF78350F)
val AmberOnTertiaryContainerDark = Color(0xFFFDE68A)

val BackgroundDark = Color(0xFF0B1120)
val SurfaceDark = Color(0xFF131D31)
val SurfaceVariantDark = Color(0xFF1E293B)
val OutlineDark = Color(0xFF334155)
val OutlineVariantDark = Color(0xFF1E293B)

// Semantic status colors
val IncomeGreen = Color(0xFF10B981)
/**
 * These status colors have no Light or Dark variant.
 */
val ExpenseRed = Color(0xFFEF4444)
val WarningAmber = Color(0xFFF59E0B)
