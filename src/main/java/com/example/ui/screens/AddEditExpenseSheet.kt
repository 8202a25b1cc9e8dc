package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Padding comes before the size, so the pill stays 36x4 dp and the slot is 24 dp tall (4 + 10 +
 * 10). Clipping comes before the background so the fill gets round ends.
 */
@Composable
private fun dragHandle(): @Composable () -> Unit = {
    Box(
        modifier =
            Modifier
                .padding(vertical = 10.dp)
                .width(36.dp)
                .height(4.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.outlineVariant),
    )
}

/**
 * The error tint marks deletion as destructive. The content description is what screen readers
 * announce.
 */
@Composable
private fun deleteIcon(): @Composable () -> Unit = {
    Icon(
        Icons.Default.Delete,
        contentDescription = "حذف المصروف",
        tint = MaterialTheme.colorScheme.error,
    )
}

@Composable
private fun closeIcon(): @Composable () -> Unit = {
    Icon(
        Icons.Default.Close,
        contentDescription = "إغلاق",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Drawn at 30% alpha so it reads as a hint, not an entered amount.
 */
@Composable
private fun zeroAmountText(): @Composable () -> Unit = {
    Text(
        text = "0.00",
        modifier = Modifier.fillMaxWidth(),
        style =
            MaterialTheme.typography.displayMedium.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            ),
    )
}

@Composable
private fun noteLabel(): @Composable () -> Unit = {
    Text("ملاحظة (اختياري)")
}

@Composable
private fun notePlaceholder(): @Composable () -> Unit = {
    Text("مثال: قهوة مع الأصدقاء، صيانة دورية...")
}

/**
 * The RowScope receiver matches the content slot of Material 3 buttons, so this can be passed
 * straight in.
 */
@Composable
private fun doneButtonText(): @Composable RowScope.() -> Unit = {
    Text("تم", fontWeight = FontWeight.Bold)
}

@Composable
private fun cancelButtonText(): @Composable RowScope.() -> Unit = {
    Text("إلغاء")
}
