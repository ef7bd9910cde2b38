/*
 * Empty Application subclass; it adds no state or behavior.
 */
package app.norrizo

import android.app.Application

class MyApplication : Application()
