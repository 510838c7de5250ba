// Stand-in for the uni-app host that loads the plug-in: the app context and current activity that
// the host sets, its "main" dispatcher posting to the main looper, and activity-result dispatch.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

class UTSDispatcher internal constructor(private val handler: Handler) {
    fun async(action: (Any?) -> Unit, param: Any?) {
        handler.post { action(param) }
    }
}

object UTSAndroid {
    private var appContext: Context? = null
    private var uniActivity: Activity? = null

    private val resultListeners = mutableListOf<(Int, Int, Intent?) -> Unit>()

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = uniActivity

    /** The host sets its app context before it loads the plug-in, and the activity on screen. */
    fun setHostContext(context: Context, activity: Activity?) {
        appContext = context
        uniActivity = activity
    }

    /** "main" posts to the main looper; the host runs no other dispatcher. */
    fun getDispatcher(name: String): UTSDispatcher = UTSDispatcher(Handler(Looper.getMainLooper()))

    fun onAppActivityResult(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultListeners.add(listener)
    }

    fun offAppActivityResult(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultListeners.remove(listener)
    }

    /** The host hands an activity result to every registered listener. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultListeners.toList().forEach { it(requestCode, resultCode, data) }
    }
}
