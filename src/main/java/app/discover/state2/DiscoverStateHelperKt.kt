/*
 * Composable helpers that start from a default value, look up the real one once on the IO
 * dispatcher inside a LaunchedEffect, and store it in remembered state. The first frame shows the
 * default, and the composable recomposes when the value arrives. Every helper except deviceHeight
 * cancels its effect scope after writing.
 */
package app.discover.state2

import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

/**
 * Supplied lambdas run here, off the main thread.
 */
private val dispatcher: CoroutineDispatcher = Dispatchers.IO

@Composable
     fun deviceHeight(): Int {
        val configuration = LocalConfiguration.current
        val heightDp = remember { mutableStateOf(475) }

        // The key is the height itself, so a write such as 475 to 800 relaunches the effect once.
        // That run writes 800 again, and because nothing changes, it stops.
        LaunchedEffect(key1 = heightDp.value) {
            withContext(dispatcher) {
                val screenHeightDp = configuration.screenHeightDp
                heightDp.value = screenHeightDp
            }
        }
        return heightDp.value
    }


    @Composable
    fun <T> getConfigKey(getKey: () -> T?): T? {
        val key = remember { mutableStateOf<T?>(null) }
        LaunchedEffect(Unit) {
            withContext(dispatcher) {
                key.value = getKey()
            }
            // The value is already stored, so cancelling the effect's own scope loses nothing.
            cancel()
        }
        return key.value
    }


    @Composable
    fun getDrawable(getDrawable: () -> Drawable?): Drawable? {
        val drawable = remember { mutableStateOf<Drawable?>(null) }
        LaunchedEffect(Unit) {
            withContext(dispatcher) {
                drawable.value = getDrawable()
            }
            cancel()
        }
        return drawable.value
    }


    @Composable
    fun getSemantics(getSemantics: () -> String): String {
        // The empty string stands until the lambda returns.
        val semantics = remember { mutableStateOf("") }
        LaunchedEffect(key1 = Unit) {
            withContext(dispatcher) {
                semantics.value = getSemantics()
            }
            cancel()
        }
        return semantics.value
    }


    @Composable
    fun getThemeColor(getColor: () -> Int): Color {
        val colorState = remember { mutableStateOf(Color.Unspecified) }

        // Perform the asynchronous operation using coroutines
        LaunchedEffect(Unit) {
            withContext(dispatcher) {
                val color = getColor()
                // Color(Int) reads the int as packed ARGB.
                val value = Color(color)
                colorState.value = value
            }
            cancel()
        }

        // Unspecified until the color loads.
        return colorState.value

    }
