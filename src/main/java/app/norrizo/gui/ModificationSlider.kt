/*
 * Provides a Compose row for adjusting one layer's value in the range 0..1 with three controls: a
 * reset icon, a slider, and a text field that shows the value as a percentage. All three write the
 * shared sliderPosition state and report to the caller through callbacks: beginEditing before a
 * change, tempEdit while dragging, and concludeEdit with the final value. The text state is
 * rebuilt whenever the position changes, so it follows the slider. Typed text takes effect only on
 * a keyboard action, which parses and clamps it and then commits it.
 */
package app.norrizo.gui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp


import java.util.Locale

/**
 * The function reads currentlyEditedLayerIndex but never writes it; it is compared with index only
 * to decide whether a drag must call beginEditing first.
 */
@Composable
fun ModificationSlider(
    icon: Int,
    enabled: Boolean,
    label: String,
    stepsInSlider: Int,
    value: Float,
    index: Int,
    currentlyEditedLayerIndex: MutableIntState,
    beginEditing: () -> Unit = {},
    tempEdit: (Float) -> Unit = {},
    concludeEdit: (Float) -> Unit = {}
) {
    // Not keyed on value, so later changes to it are ignored after the first composition.
    val sliderPosition = remember { mutableFloatStateOf(value) }
    // Tapping the icon restores this value, which the text field shows as "50.0".
    val defaultValue = 0.5f
    // Keyed on the position, so each slider move replaces the text and drops any unfinished
    // typing, e.g. 0.257 becomes "25.7".
    val editableText = remember(sliderPosition.floatValue) {
        mutableStateOf(String.format(Locale.US, "%.1f", sliderPosition.floatValue * 100))
    }


    Row(
        modifier = Modifier
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            modifier = Modifier
                .clickable(enabled = enabled) {
                    // A reset skips beginEditing and reports the default straight to concludeEdit
                    // before updating the local state.
                    concludeEdit(defaultValue)
                    sliderPosition.floatValue = defaultValue
                    // Set explicitly because if the position was already 0.5 the remember key does
                    // not change, and typed but uncommitted text would otherwise stay.
                    editableText.value = String.format(Locale.US, "%.1f", defaultValue * 100)
                }
                .padding(5.dp),
            painter = painterResource(icon),
            contentDescription = label,
        )

        // The weight lets the slider fill the width left over by the icon and the fixed 80dp text
        // field.
        Slider(
            modifier = Modifier
                .weight(5f)
                .padding(end = 15.dp),
            enabled = enabled,
            value = sliderPosition.floatValue,
            steps = stepsInSlider,
            onValueChange = {
                if (currentlyEditedLayerIndex.intValue != index) {
                    // During a drag, beginEditing fires only while another layer is marked as
                    // edited, tempEdit runs on every move, and concludeEdit runs once on release.
                    beginEditing()
                }
                sliderPosition.floatValue = it
                tempEdit(sliderPosition.floatValue)
            },
            onValueChangeFinished = {
                concludeEdit(sliderPosition.floatValue)
            },
            colors = SliderDefaults.colors(
                inactiveTrackColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.3f)
            ),
        )

        // Focus is cleared after a commit so the field stops editing.
        val focusManager = LocalFocusManager.current

        // Yields null for text that is not a number, such as "" or "abc". In that case commit
        // makes no callbacks and only rewrites the text from the current position, which reverts
        // the field.
        val parsedValue = {
            editableText.value.toFloatOrNull()
        }

        // The text holds a percentage, the slider works in 0..1
        val commit = {
            val parsed = parsedValue()
            if (parsed != null) {
                // Unlike slider drags, a typed commit calls beginEditing even when this layer is
                // already the edited one.
                beginEditing()

                // Out-of-range input is clamped, e.g. "150" gives 1, "-3" gives 0 and "42.5" gives
                // 0.425.
                val normalized = when {
                    parsed > 100f -> 1f
                    parsed < 0f -> 0f
                    else -> parsed / 100f
                }

                concludeEdit(normalized)
                sliderPosition.floatValue = normalized
            }
            editableText.value = String.format(
                Locale.US,
                "%.1f",
                sliderPosition.floatValue * 100
            )

            focusManager.clearFocus()
        }
        // Typing only stores the raw string; any keyboard action, not only Done, runs commit.
        BasicTextField(
            modifier = Modifier.width(80.dp),
            value = editableText.value,
            onValueChange = { editableText.value = it },
            enabled = enabled,
            textStyle = LocalTextStyle.current.copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = FontFamily.Monospace,
                fontFeatureSettings = "zero",
            ),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            keyboardActions = KeyboardActions(
                onAny = { commit() }
            ),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.onSurface),
        )
    }
}
