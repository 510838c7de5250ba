/*
 * Runs a script of exported-function calls and component mounts against the module, playing the
 * host's part. run seeds ChatServer with two users, Ann's login and one message from Bob, and
 * seeds EngineServer with a live's qualities and layout, a room holding both users and an incoming
 * audio call. It then hands each script line to mount, unmount or call in file order. mount and
 * unmount share the mounted field. mount and call idle the main looper, so work queued there runs
 * before the next line.
 */
package uts.sdk.modules.tuikitAtomicX

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.cloud.tuikit.engine.EngineServer
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.component.UTSComponent
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Does uni-app's part: sets the host's context and activity, then makes the calls of a file (one a
 * line: an exported function's name and its arguments as JSON, $callback for a callback; or
 * "mount" with a component's name and its props as JSON, or "unmount" for the last one mounted)
 * and prints every callback's arguments as they arrive, and each mounted component's views and the
 * engine's streams. The file is -Dcalls, else examples/calls.txt.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    private fun callback(label: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?) = println("  <- $label(${args.joinToString()})")
    }

    /** A JSON argument as the exported function's parameter type. */
    private fun convert(value: Any?, type: Class<*>, label: String): Any? = when {
        // Any argument equal to the string "$callback" becomes a printing callback, labelled with
        // the function name and the argument index, as in name#2.
        value == "\$callback" -> callback(label)
        type == String::class.java -> value.toString()
        // JSONTokener yields a Boolean only for a bare true or false; a quoted "true" fails the
        // cast.
        type == Boolean::class.javaPrimitiveType -> value as Boolean
        // An option type is built with its no-argument constructor and then filled key by key from
        // the argument's JSON text.
        UTSJSONObject::class.java.isAssignableFrom(type) -> (type.getDeclaredConstructor().newInstance() as UTSJSONObject).also { options ->
            val fields = JSON.parseAny(value.toString()) as UTSJSONObject
            fields.toMap().forEach { (key, field) -> options[key] = field }
        }
        else -> value
    }

    /** A view and its children, one line each, indented by depth. */
    private fun describe(view: View, depth: Int = 1): String =
        "  ".repeat(depth) + view.javaClass.simpleName + ((view as? TextView)?.let { " \"${it.text}\"" } ?: "") +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).joinToString("") { "\n" + describe(group.getChildAt(it), depth + 1) } } ?: "")

    /**
     * Holds the latest component that mount made, and unmount acts on it. Before any mount it is
     * null, so unmount only swaps the screen and prints the engine.
     */
    private var mounted: UTSComponent<*>? = null

    /** The streams that the engine plays and the view that previews the local camera. */
    private fun engine() = println("  engine: playing=${EngineServer.devices.playing} local=${EngineServer.devices.localVideoView?.javaClass?.simpleName}")

    /** Unmounts the last component mounted, as uni-app does: its view leaves the screen, then unmount. */
    private fun unmount(activity: Activity) {
        println("-> unmount")
        activity.setContentView(View(activity))
        mounted?.unmount()
        engine()
    }

    /** mounts a component with props, as uni-app does: the props, then NVLoad, then the view on screen. */
    private fun mount(activity: Activity, line: String) {
        // A line such as mount Name {"a":1} splits at the first space after the prefix; a line
        // without props throws on destructuring.
        val (name, propsJson) = line.removePrefix("mount ").split(' ', limit = 2)
        // The class must have exactly one public constructor, or single throws.
        val component = Class.forName("uts.sdk.modules.tuikitAtomicX.$name").constructors.single()
            .newInstance(UniSDKInstance(activity), AbsVContainer<ViewGroup>(), AbsComponentData<Any>()) as UTSComponent<*>
        println("-> $line")
        (JSON.parseAny(propsJson) as UTSJSONObject).toMap().forEach { (prop, value) -> component.setProp(prop, value) }
        val view = component.mount()
        activity.setContentView(view)
        // Runs work queued on the main looper before the view tree is printed.
        shadowOf(Looper.getMainLooper()).idle()
        println(describe(view))
        engine()
        mounted = component
    }

    private fun call(line: String) {
        val name = line.substringBefore(' ')
        // The rest of the line is read as JSON values separated by whitespace. "a" 3 "$callback"
        // gives a String, an Integer and the callback marker; a line with no space gives no
        // arguments.
        val tokens = JSONTokener(line.substringAfter(' ', ""))
        val values = generateSequence { if (tokens.more()) tokens.nextValue() else null }.toList()
        val method = Class.forName("uts.sdk.modules.tuikitAtomicX.IndexKt").methods
            .first { it.name == name && it.parameterCount == values.size }
        println("-> $line")
        val args = values.mapIndexed { i, v -> convert(v, method.parameterTypes[i], "$name#$i") }
        val result = method.invoke(null, *args.toTypedArray())
        if (result != null && result != Unit) println("  = $result")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setHostContext(RuntimeEnvironment.getApplication(), activity)
        ChatServer.addUser("ann", "Ann", null)
        ChatServer.addUser("bob", "Bob", null)
        V2TIMManager.getInstance().login("ann", "sig", object : V2TIMCallback {
            override fun onSuccess() = Unit
            override fun onError(code: Int, desc: String) = Unit
        })
        ChatServer.sendMessage("bob", "ann", null, V2TIMManager.getMessageManager().createTextMessage("Hi Ann, ready?"))
        EngineServer.room("live1").playbackQualities.addAll(listOf(1080, 720))
        EngineServer.enterRoom("room1", "ann", "Ann")
        EngineServer.enterRoom("room1", "bob", "Bob")
        EngineServer.setLiveLayout("live1", TUIRoomDefine.LiveLayout().apply {
            // Two 720 by 640 seats stacked, with Ann at y 0 and Bob from y 640, 1280 high
            // together.
            seats.add(TUIRoomDefine.LayoutSeat().apply { userId = "ann"; width = 720; height = 640 })
            seats.add(TUIRoomDefine.LayoutSeat().apply { userId = "bob"; y = 640; width = 720; height = 640 })
        })
        // Reading shared creates the lazy call store before receiveCall runs.
        CallStore.shared
        EngineServer.receiveCall("bob", listOf("ann"), TUICommonDefine.MediaType.Audio)
        val file = File(System.getProperty("calls") ?: "examples/calls.txt")
        // Lines are trimmed, and blank lines and lines starting with # are skipped.
        file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { if (it.startsWith("mount ")) mount(activity, it) else if (it == "unmount") unmount(activity) else call(it) }
    }
}
