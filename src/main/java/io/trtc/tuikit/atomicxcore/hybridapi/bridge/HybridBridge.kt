/*
 * Gives the hybrid side three entry points that take JSON strings parsed by sharedGson. callAPI
 * answers through a callback with HybridResponse JSON, either by calling a public DeviceAPI method
 * or by finding a store method by name and filling its arguments by parameter name. addListener
 * and removeListener track listened fields per store instance and keep a Dispatcher running only
 * while some remain. Nothing here removes a store, so a later listener or call reaches the same
 * instance.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.content.Context
import com.google.gson.JsonObject
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.hybridapi.api.DeviceAPI
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.BarrageDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ContactDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ConversationGroupDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ConversationListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.Dispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.MessageActionDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.MessageListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.SearchDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.cancelChildren
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * The plug-in's hybrid calls and listeners. A store is made once per store name and
 * createStoreParams, and its api calls and its dispatcher share it; events go to emit under the
 * listened field's key.
 */
class HybridBridge(context: Context, private val emit: (key: String, data: String) -> Unit) {
    private val deviceAPI = DeviceAPI(context)
    /**
     * Keyed by store name, "_" and createStoreParams; entries are never removed in this class.
     */
    private val stores = HashMap<String, Any>()
    private val dispatchers = HashMap<String, Dispatcher>()

    /**
     * getOrPut builds a store only on the first use of a key: "BarrageStore" with "live1" is kept
     * under "BarrageStore_live1", and stores that ignore params still get one instance per
     * distinct params string.
     */
    private fun store(name: String, params: String): Any = stores.getOrPut(name + "_" + params) {
        // An unknown name throws IllegalArgumentException and a MessageActionStore needs
        // MessageInfo JSON as params or the parse throws; callAPI turns both into failure answers,
        // while addListener lets them propagate.
        when (name) {
            "BarrageStore" -> BarrageStore.create(params)
            "ContactStore" -> ContactStore.create()
            "ConversationListStore" -> ConversationListStore.create()
            "ConversationGroupStore" -> ConversationGroupStore.create()
            "MessageListStore" -> MessageListStore.create(params)
            "MessageActionStore" -> MessageActionStore.create(sharedGson.fromJson(params, MessageInfo::class.java))
            "SearchStore" -> SearchStore.create()
            else -> throw IllegalArgumentException("unknown store: $name")
        }
    }

    private fun dispatcher(name: String, params: String): Dispatcher {
        val template = HybridListenerKey("state", name, "", params, null)
        // store() already rejects unknown names, so the else branch only receives a SearchStore;
        // BarrageDispatcher is given the params rather than the store.
        return when (val store = store(name, params)) {
            is BarrageStore -> BarrageDispatcher(params, emit)
            is ContactStore -> ContactDispatcher(store, template, emit)
            is ConversationListStore -> ConversationListDispatcher(store, template, emit)
            is ConversationGroupStore -> ConversationGroupDispatcher(store, template, emit)
            is MessageListStore -> MessageListDispatcher(store, template, emit)
            is MessageActionStore -> MessageActionDispatcher(store, template, emit)
            else -> SearchDispatcher(store as SearchStore, template, emit)
        }
    }

    /** The key of HybridListenerOptions' JSON: {store, name, listenerID, params: {createStoreParams} or null}. */
    private fun listenerKey(json: String): HybridListenerKey {
        val options = sharedGson.fromJson(json, JsonObject::class.java)
        // createStoreParams is optional: a missing params object or a JSON null gives an empty
        // string.
        val params = (options.get("params") as? JsonObject)?.get("createStoreParams")
        // store and name are required, since get returns null for a missing one and asString then
        // throws; listenerID becomes null when missing or JSON null.
        return HybridListenerKey(
            "state",
            options.get("store").asString,
            options.get("name").asString,
            if (params == null || params.isJsonNull) "" else params.asString,
            options.get("listenerID")?.takeIf { !it.isJsonNull }?.asString,
        )
    }

    /** The first listener of a store starts its dispatcher; each listener gets its field's value at once. */
    fun addListener(json: String) {
        val key = listenerKey(json)
        val storeKey = key.store + "_" + key.createStoreParams
        // The dispatcher is put in the map and started only when no dispatcher exists yet for this
        // store key.
        val dispatcher = dispatchers[storeKey] ?: dispatcher(key.store, key.createStoreParams ?: "").also {
            dispatchers[storeKey] = it
            it.startObserving()
        }
        // The listener ID is dropped, so two listeners of one field share a single key and the set
        // holds fields, not listeners.
        dispatcher.keys.add(key.copy(listenerID = null))
        // Runs after the key is added because dispatchEvent only sends names already in keys; the
        // full key, listener ID included, is passed on.
        dispatcher.dispatchCurrentState(key)
    }

    /** The last listener of a store stops its dispatcher. */
    fun removeListener(json: String) {
        val key = listenerKey(json)
        val storeKey = key.store + "_" + key.createStoreParams
        val dispatcher = dispatchers[storeKey] ?: return
        dispatcher.keys.remove(key.copy(listenerID = null))
        if (dispatcher.keys.isEmpty()) {
            dispatcher.stopObserving()
            // cancelChildren ends the collecting coroutines but keeps the scope, which goes away
            // with the dispatcher on the next line.
            dispatcher.observerScope.coroutineContext.cancelChildren()
            dispatchers.remove(storeKey)
        }
    }

    /**
     * A DeviceAPI method, or, where the request names a store, that store's method: its
     * parameters are read from params by name, and its CompletionHandler answers the callback.
     */
    fun callAPI(json: String, callback: (String) -> Unit) {
        // Gson throws a RuntimeException on malformed JSON and returns null for empty input; both
        // end as a bad request just below.
        val request = try {
            sharedGson.fromJson(json, HybridRequest::class.java)
        } catch (e: RuntimeException) {
            null
        }
        if (request == null || request.api.isNullOrEmpty()) {
            callback(HybridResponse.failure(request?.api ?: "", ERR_BAD_REQUEST, "invalid request: $json"))
            return
        }
        try {
            if (request.store == null) {
                // Only a public DeviceAPI method taking the request and a one-argument callback
                // matches, and it is handed the callback to answer.
                DeviceAPI::class.java.getMethod(request.api, HybridRequest::class.java, Function1::class.java)
                    .invoke(deviceAPI, request, callback)
            } else {
                callStore(request, callback)
            }
        } catch (e: NoSuchMethodException) {
            // For example, api "foo" with no match answers
            // {"api":"foo","code":-1,"message":"unknown api: foo"}.
            callback(HybridResponse.failure(request.api, ERR_UNKNOWN_API, "unknown api: ${request.api}"))
        } catch (e: InvocationTargetException) {
            // Exceptions thrown inside the invoked method arrive wrapped, so the message shows the
            // cause.
            callback(HybridResponse.failure(request.api, ERR_BAD_REQUEST, "${request.api} failed: ${e.cause}"))
        } catch (e: RuntimeException) {
            callback(HybridResponse.failure(request.api, ERR_BAD_REQUEST, "${request.api} failed: $e"))
        }
    }

    private fun callStore(request: HybridRequest, callback: (String) -> Unit) {
        val store = store(request.store!!, request.createStoreParams ?: "")
        // The first public method, inherited ones included, whose name matches and whose last
        // parameter is exactly CompletionHandler is used; overloads are not told apart beyond
        // that.
        val method: Method = store.javaClass.methods.firstOrNull {
            it.name == request.api && it.parameterTypes.lastOrNull() == CompletionHandler::class.java
        } ?: throw NoSuchMethodException(request.api)
        val params = sharedGson.toJsonTree(request.params ?: emptyMap<String, Any?>()).asJsonObject
        // Arguments are matched by parameter name, not position, and read with their declared
        // generic type; a name missing from params yields null.
        val args = method.parameters.dropLast(1).map { sharedGson.fromJson<Any?>(params.get(it.name), it.parameterizedType) }
        // The handler turns the store's success or failure into the response JSON for the same
        // api.
        method.invoke(store, *args.toTypedArray(), object : CompletionHandler {
            override fun onSuccess() = callback(HybridResponse.success(request.api))

            override fun onFailure(code: Int, desc: String) = callback(HybridResponse.failure(request.api, code, desc))
        })
    }

    private companion object {
        /**
         * Negative codes stay apart from 0, which HybridResponse uses for success.
         */
        const val ERR_UNKNOWN_API = -1
        const val ERR_BAD_REQUEST = -2
    }
}
