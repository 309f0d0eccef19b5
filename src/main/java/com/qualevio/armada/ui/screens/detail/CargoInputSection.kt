package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaOutlinedButton

/**
 * Pickup cargo rows: optional kind, quantity and unit per item; rows can be added and removed
 * (one row always stays), and the last button moves on to the cargo photos.
 */
@Composable
fun CargoInputSection(
    items: List<CargoInput>,
    units: List<String>,
    enabled: Boolean,
    onChange: (Int, CargoInput) -> Unit,
    onAdd: () -> Unit,
    onRemove: (Int) -> Unit,
    onNext: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items.forEachIndexed { index, item ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Barang ${index + 1}", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f))
                    if (items.size > 1) {
                        IconButton(onClick = { onRemove(index) }, enabled = enabled) {
                            Icon(
                                imageVector = Icons.Default.Delete,
                                contentDescription = "Hapus barang",
                                modifier = Modifier.size(20.dp),
                                tint = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = item.jenisBarang,
                    onValueChange = { onChange(index, item.copy(jenisBarang = it)) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    label = { Text("Jenis Barang (Opsional)") },
                    placeholder = { Text("Misal: Sparepart, Filter, Oli") },
                    singleLine = true,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The hint shows that fractional quantities are allowed, written with a comma.
                    OutlinedTextField(
                        value = item.qty,
                        onValueChange = { onChange(index, item.copy(qty = it)) },
                        modifier = Modifier.weight(1f),
                        enabled = enabled,
                        label = { Text("Qty *") },
                        placeholder = { Text("1 atau 0,5") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                    )
                    UnitPicker(item.unit, units, enabled, Modifier.weight(1f)) { onChange(index, item.copy(unit = it)) }
                }
            }
        }
        ArmadaOutlinedButton(onClick = onAdd, modifier = Modifier.fillMaxWidth(), enabled = enabled) {
            Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Tambah Barang", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        }
        ArmadaButton(onClick = onNext, modifier = Modifier.fillMaxWidth(), enabled = enabled) {
            Icon(imageVector = Icons.Filled.CameraAlt, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text("Lanjut: Ambil Foto Muatan", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.width(6.dp))
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(18.dp))
        }
    }
}

@Composable
private fun UnitPicker(unit: String, units: List<String>, enabled: Boolean, modifier: Modifier, onSelect: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded && enabled, onExpandedChange = { expanded = it }, modifier = modifier) {
        OutlinedTextField(
            value = unit,
            onValueChange = {},
            readOnly = true,
            enabled = enabled,
            label = { Text("Satuan *") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        ExposedDropdownMenu(expanded = expanded && enabled, onDismissRequest = { expanded = false }) {
            units.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { onSelect(option); expanded = false })
            }
        }
    }
}
