package app.norrizo

import android.app.Application

/**
 * Plain Application subclass with no startup behaviour of its own.
 */
public class MyApplication : Application()
