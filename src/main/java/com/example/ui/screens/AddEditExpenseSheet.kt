/*
 * Shows a modal bottom sheet where the user enters an amount, picks one category from chips and
 * types an optional note. Small private factories return composable lambdas that fill the sheet's
 * slots. The sheet keeps the amount text, note and chosen category id in remembered state, seeded
 * from the expense or from the stored last used category. On each recomposition it derives the
 * parsed amount and the effective category from that state. Done passes these values to onSave
 * only when both are valid, and close, cancel and dismissal all go to onDismiss.
 */
package com.example.ui.screens

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.local.*
import com.example.ui.components.CategoryIconHelper

/**
 * Each helper returns a lambda rather than drawing directly, so the result can be passed as a slot
 * parameter; the theme is read only when the slot runs the lambda.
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
 * The placeholder is drawn at 30% alpha and appears only while the amount text is empty.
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
 * The RowScope receiver matches the type of a button's content slot.
 */
@Composable
private fun doneButtonText(): @Composable RowScope.() -> Unit = {
    Text("تم", fontWeight = FontWeight.Bold)
}

@Composable
private fun cancelButtonText(): @Composable RowScope.() -> Unit = {
    Text("إلغاء")
}

/**
 * Adds an expense when [expense] is null, else edits it. Done hands back the amount, the category and
 * the note; the caller stores them. A new expense starts on the last used category, else the first.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun AddEditExpenseSheet(
    expense: ExpenseEntity?,
    categories: List<CategoryEntity>,
    currency: String,
    onDismiss: () -> Unit,
    onSave: (amount: Double, category: CategoryEntity, note: String) -> Unit,
    onDelete: () -> Unit = {},
) {
    val context = LocalContext.current
    // An edited amount is seeded through Double.toString, so 12.0 shows as "12.0". The state is
    // remembered without a key, so a different expense passed to the same sheet instance keeps the
    // old values.
    var amountText by remember { mutableStateOf(expense?.amount?.toString() ?: "") }
    var note by remember { mutableStateOf(expense?.note ?: "") }
    var selectedId by remember {
        // Editing keeps the expense's own category, while a new expense starts from the id stored
        // in preferences.
        mutableStateOf(expense?.categoryId ?: PreferencesHelper.getLastUsedCategoryId(context))
    }
    // If the id matches no category in the list, the first category is used instead. With an empty
    // list this is null, which disables Done.
    val selected = categories.find { it.id == selectedId } ?: categories.firstOrNull()
    // This is reparsed on every recomposition. For example, "12.50" gives 12.5, while "", "abc",
    // "0" and "-3" give null.
    val amount = amountText.toDoubleOrNull()?.takeIf { it > 0.0 }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        dragHandle = dragHandle(),
    ) {
        // Scrolling keeps the chips and the note reachable when the keyboard takes space.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row {
                IconButton(onClick = onDismiss, content = closeIcon())
                Spacer(Modifier.weight(1f))
                // The delete action is offered only when editing.
                if (expense != null) IconButton(onClick = onDelete, content = deleteIcon())
            }
            // Any text is accepted here, since the decimal keyboard is only a hint; validity is
            // decided by amount.
            TextField(
                value = amountText,
                onValueChange = { amountText = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.displayMedium.copy(textAlign = TextAlign.Center),
                placeholder = zeroAmountText(),
                suffix = { Text(currency) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                categories.forEach { category ->
                    FilterChip(
                        selected = category.id == selected?.id,
                        onClick = { selectedId = category.id },
                        label = { Text(category.name) },
                        leadingIcon = { Icon(CategoryIconHelper.getIcon(category.icon), contentDescription = null) },
                    )
                }
            }
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                modifier = Modifier.fillMaxWidth(),
                label = noteLabel(),
                placeholder = notePlaceholder(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 24.dp)) {
                // The click handler repeats the enabled check before calling onSave. The note is
                // passed exactly as typed, so it may be empty or contain surrounding spaces.
                Button(
                    onClick = { if (amount != null && selected != null) onSave(amount, selected, note) },
                    enabled = amount != null && selected != null,
                    modifier = Modifier.weight(1f),
                    content = doneButtonText(),
                )
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f), content = cancelButtonText())
            }
        }
    }
}
