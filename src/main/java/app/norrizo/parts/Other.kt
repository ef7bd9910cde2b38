package app.norrizo.parts

import android.content.Context
import android.content.ContextWrapper

import androidx.activity.ComponentActivity

/**
 * Try to get the activity context from the provided context if it's not an activity yet
 */
fun Context.getActivity(): ComponentActivity? {
    if (this is ComponentActivity) return this
    // Follows the baseContext chain. It returns null once it reaches a context that is neither an
    // activity nor a wrapper.
    if (this is ContextWrapper) return baseContext.getActivity()
    return null
}
