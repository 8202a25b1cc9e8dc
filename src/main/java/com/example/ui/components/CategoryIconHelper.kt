/*
 * Turns a stored category icon key into a Material ImageVector and lists the keys a picker can
 * offer. getIcon lowercases its input and matches English icon keys, plain English words and
 * Arabic names against the same icon, so a category saved under any of these spellings gets the
 * same icon. AVAILABLE_ICONS holds key and label pairs, and each key can be passed back into
 * getIcon.
 */
package com.example.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Coffee
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material.icons.filled.LocalLaundryService
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Work
import androidx.compose.ui.graphics.vector.ImageVector

object CategoryIconHelper {
    /**
     * Matching is exact after lowercase(): "Food" becomes "food" and returns Restaurant, but "
     * food" with a leading space, or an empty string, falls through to MoreHoriz. Kotlin's
     * lowercase() uses the root locale, so the result does not change with device language.
     */
    fun getIcon(iconName: String): ImageVector {
        return when (iconName.lowercase()) {
            "restaurant", "طعام", "food" -> Icons.Default.Restaurant
            "local_gas_station", "وقود", "fuel", "gas" -> Icons.Default.LocalGasStation
            "directions_car", "سيارة", "car" -> Icons.Default.DirectionsCar
            "receipt_long", "فواتير", "bills", "bill" -> Icons.Default.ReceiptLong
            "shopping_bag", "مشتريات", "shopping" -> Icons.Default.ShoppingBag
            "shopping_cart", "سوق" -> Icons.Default.ShoppingCart
            "home", "منزل", "بيت" -> Icons.Default.Home
            "sports_esports", "ترفيه", "entertainment", "game" -> Icons.Default.SportsEsports
            "coffee", "قهوة", "cafe" -> Icons.Default.Coffee
            "medical_services", "صحة", "health" -> Icons.Default.MedicalServices
            "flight", "سفر", "travel" -> Icons.Default.Flight
            "school", "تعليم", "education" -> Icons.Default.School
            "fitness_center", "رياضة", "gym" -> Icons.Default.FitnessCenter
            "local_laundry_service", "تنظيف" -> Icons.Default.LocalLaundryService
            "brush", "هواية" -> Icons.Default.Brush
            "work", "عمل" -> Icons.Default.Work
            "pets", "حيوانات" -> Icons.Default.Pets
            else -> Icons.Default.MoreHoriz
        }
    }
    
    /**
     * Every key here except more_horiz has its own branch in getIcon, and more_horiz reaches the
     * else branch, so it still shows MoreHoriz. Icons getIcon knows, such as pets, work, brush and
     * local_laundry_service, are not offered in this list.
     */
    val AVAILABLE_ICONS = listOf(
        "restaurant" to "مطعم/طعام",
        "local_gas_station" to "وقود",
        "directions_car" to "سيارة",
        "receipt_long" to "فواتير",
        "shopping_bag" to "مشتريات",
        "shopping_cart" to "تسوق",
        "home" to "منزل",
        "sports_esports" to "ترفيه",
        "coffee" to "قهوة",
        "medical_services" to "صحة",
        "flight" to "سفر",
        "school" to "تعليم",
        "fitness_center" to "رياضة",
        "more_horiz" to "أخرى"
    )
}
