/*
 * Keeps one OkHttp WebSocket to a fixed address open and passes its events to the subclass hooks.
 * connect() moves the state from DISCONNECT to CONNECTING and opens the socket. On open, the
 * listener sets CONNECTED, resets the retry policy and starts a fixed-rate heartbeat on a
 * single-thread scheduler. On close or failure it sets DISCONNECT and gives the retry policy two
 * actions: connect() again, or onClose, which stops the heartbeat. A connectivity broadcast
 * receiver, registered during construction, also calls connect() when the network is up and the
 * state is DISCONNECT.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.bralavia.jiaoyihu.app.utils.Network
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * timeout (5000 ms by default) applies to connect, read and write on each client, interval (30000
 * ms) is the heartbeat period, and retryCount goes to the retry policy.
 */
abstract class WebSocketImpl(
    private val context: Context,
    private val address: String,
    private val retryCount: Int = 3,
    private val timeout: Long = 5000,
    internal val interval: Long = 30000
) {

    enum class ConnectStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECT
    }

    private var webSocket: WebSocket? = null
    /**
     * Starting at DISCONNECT lets the first connect() pass its guard.
     */
    private var currentState = ConnectStatus.DISCONNECT
    private val receiver = NetworkStateReceiver()
    private val retryPolicy = RetryPolicyImpl(retryCount)
    /**
     * connect() replaces this and stopHeartAction sets it to null; both heartbeat actions do
     * nothing while it is null.
     */
    internal var executors: ScheduledExecutorService? = null

    // Sends a heartbeat at a fixed rate on the current executor.
    private val sendHeartAction: () -> ScheduledFuture<*>? = {
        executors?.scheduleAtFixedRate({
            // With an initial delay of 0, the first heartbeat goes out as soon as the socket
            // opens, then one every interval ms on the executor's thread.
            onSendHeartMsg()
        }, 0, interval, TimeUnit.MILLISECONDS)
    }

    private val stopHeartAction = {
        executors?.shutdownNow()
        executors = null
    }

    /**
     * The listener has already set DISCONNECT before the retry policy can run this, so this
     * connect() passes its guard.
     */
    private val retryAction: () -> Unit = {
        connect()
    }

    /**
     * This is the other action handed to the retry policy; onClose reports the disconnect and
     * stops the heartbeat.
     */
    private val rejectAction: () -> Unit = {
        onClose()
    }

    init {
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        // The receiver is live as soon as the object exists, so it may call connect() before the
        // owner does.
        context.registerReceiver(receiver, filter)
    }

    @Synchronized
    fun connect() {
        // This runs only from DISCONNECT, so repeated calls while connecting or connected never
        // open a second socket; calls from several threads take turns.
        if (currentState == ConnectStatus.DISCONNECT) {
            currentState = ConnectStatus.CONNECTING
            // Each attempt first stops the previous heartbeat, whose executor stopHeartAction shuts
            // down, and then makes a fresh executor.
            stopHeartAction.invoke()
            executors = Executors.newSingleThreadScheduledExecutor()
            val request = Request.Builder()
                .url(address)
                .build()
            val wsListener = object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    // This is set on OkHttp's callback thread, outside the lock that connect()
                    // holds.
                    currentState = ConnectStatus.CONNECTED
                    retryPolicy.reset()
                    this@WebSocketImpl.onOpen()
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    onReceiveMsg(text)
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    currentState = ConnectStatus.DISCONNECT
                    // Answering the close lets onClosed run.
                    webSocket.close(1000, null)
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    currentState = ConnectStatus.DISCONNECT
                    retryPolicy.retry(retryAction, rejectAction)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    currentState = ConnectStatus.DISCONNECT
                    retryPolicy.retry(retryAction, rejectAction)
                }
            }
            // Each attempt builds a new client with the same three timeouts.
            val client = createClient()
            webSocket = client.newWebSocket(request, wsListener)
        }
    }

    fun sendMessage(message: String) {
        // This does nothing until connect() has created a socket, and it always targets the socket
        // the latest connect() created.
        webSocket?.send(message)
    }

    private fun onOpen() {
        // The subclass is told about the connection before the first heartbeat is scheduled.
        onConnect()
        sendHeartAction.invoke()
    }

    private fun onClose() {
        onDisconnect()
        stopHeartAction.invoke()
    }

    private fun createClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
            .build()
    }

    abstract fun onConnect()

    abstract fun onDisconnect()

    abstract fun onSendHeartMsg()
    abstract fun onReceiveMsg(msg: String)

    // Reconnects once the network comes back while disconnected.
    inner class NetworkStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Both checks are needed, because a connectivity broadcast that arrives while
            // connecting or connected must not start another attempt.
            if (Network.isConnected() && currentState == ConnectStatus.DISCONNECT) {
                connect()
            }
        }
    }
}
