// Stand-in for Anko's async helpers (org.jetbrains.anko), which no registry serves: background work
// on a small thread pool, and posts to the main thread.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The receiver of a background block: a weak reference to the object that started it. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

/** Runs task on a background thread; an exception it throws is logged. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(WeakReference(this))
    executor.execute {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.e("anko", "background task failed", e)
        }
    }
}

/** The older name of doAsync. */
fun <T> T.async(task: AnkoAsyncContext<T>.() -> Unit) = doAsync(task)

/** Runs f on the main thread: at once when called there, else posted to it. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f()
    } else {
        Handler(Looper.getMainLooper()).post { f() }
    }
}

val Context.ctx: Context
    get() = this
