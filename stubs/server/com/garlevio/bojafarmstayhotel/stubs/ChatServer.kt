/*
 * STAND-IN for the hotel's socket.io chat server (Constants.BASE_URL_CHAT, and the host
 * BookFragment connects to), which can't be had here. It is a small working chat server on
 * loopback, built on netty-socketio (com.corundumstudio.socketio, a served socket.io server that
 * speaks Engine.IO v4 / Socket.IO v5, the protocol of the app's io.socket:socket.io-client 2.1.0).
 *
 * It keeps, per user room (the `room` of "joinRoom", which the app sets to its user id), the
 * messages of that room with a read flag, and answers the app's four events:
 *   "joinRoom"     {sender, room, accessToken}             the socket joins room `room`
 *   "sendmessage"  {content, sender, room, tipe, accessToken}
 *                  stores the guest's message and emits "message.<room>" to the room's sockets
 *                  (and the sender's): the app does not add its own message to the list, it waits
 *                  for this echo.
 *   "chat.history" {limit, pageNumber, userId, accessToken}
 *                  emits "chat.history.<userId>" to the asking socket with one page of the room's
 *                  messages, and marks those read. pageNumber counts from 0; page 0 holds the
 *                  newest `limit` messages; each page lists oldest first (the app appends in array
 *                  order). limit and pageNumber may come as strings ("20", "0", as the app sends
 *                  them) or numbers.
 *   "chat.unread"  {userId, accessToken}
 *                  emits "chat.unread.<userId>" to the asking socket with the number of unread
 *                  messages from the front desk.
 * The front desk is played by [reply] (a test, or the start): it stores a message whose sender is
 * [FRONT_DESK] ("Admin", the name MessageAdapter draws as the other side's bubble) and emits
 * "message.<userId>". A front-desk message counts as read once a chat.history reply has carried it,
 * or when it is delivered live to a socket that has asked for chat.history on its connection (the
 * chat screen is open); BookFragment's socket only asks chat.unread, so there it stays unread.
 *
 * JSON emitted:
 *   message.<uid>       {id, room, sender, content, tipe, dtm}
 *   chat.history.<uid>  {userId, pageNumber, limit, total, chatHistory: [{id, room, username,
 *                        message, tipe, cdate}, ...]}
 *   chat.unread.<uid>   {userId, totalUnread}                        (totalUnread is a number)
 * Times are "yyyy-MM-dd HH:mm:ss" in the clock's zone (MessageAdapter cuts them at fixed places).
 *
 * [accepts] decides whether a request's (user id, access token) pair is let through; by default
 * every pair is, and the start may wire it to the REST stand-in's tokens. A refused request gets
 * no answer.
 */
package com.garlevio.bojafarmstayhotel.stubs

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import io.netty.channel.EventLoopGroup
import java.net.BindException
import java.net.ServerSocket
import java.time.Clock
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit

class ChatServer private constructor(
    private val clock: Clock,
    private val accepts: (userId: String, accessToken: String) -> Boolean,
) {

    /** One stored chat message of a user's room. */
    data class Message(
        val id: Long,
        val room: String,
        val sender: String,
        val content: String,
        val tipe: String,
        val time: String,
        val fromFrontDesk: Boolean,
        val read: Boolean,
    )

    private class Stored(
        val id: Long,
        val room: String,
        val sender: String,
        val content: String,
        val tipe: String,
        val time: String,
        val fromFrontDesk: Boolean,
        var read: Boolean,
    ) {
        fun snapshot() = Message(id, room, sender, content, tipe, time, fromFrontDesk, read)
        fun live(): Map<String, Any> =
            linkedMapOf("id" to id, "room" to room, "sender" to sender, "content" to content,
                "tipe" to tipe, "dtm" to time)
        fun history(): Map<String, Any> =
            linkedMapOf("id" to id, "room" to room, "username" to sender, "message" to content,
                "tipe" to tipe, "cdate" to time)
    }

    private val lock = Any()
    private val rooms = HashMap<String, MutableList<Stored>>()
    /** Sockets that asked for chat.history on their connection: a chat screen is showing. */
    private val readers: MutableSet<UUID> = Collections.synchronizedSet(HashSet())
    private var nextId = 1L
    private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(clock.zone)

    private lateinit var server: SocketIOServer

    /** The port this server listens on (127.0.0.1). */
    var port: Int = 0
        private set

    /** The base URL to hand to IO.socket, e.g. "http://127.0.0.1:PORT/". */
    val url: String get() = "http://127.0.0.1:$port/"

    private fun listen() {
        var lastError: Exception? = null
        repeat(5) {
            val candidate = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
            val config = Configuration().apply {
                hostname = "127.0.0.1"
                port = candidate
                bossThreads = 1
                workerThreads = 2
                socketConfig.isReuseAddress = true
            }
            val s = SocketIOServer(config)
            wire(s)
            try {
                s.start()
                server = s
                port = candidate
                return
            } catch (e: Exception) {
                // The port was taken between probing and binding: try another.
                lastError = e
                runCatching { s.stop() }
                if (e !is BindException && e.cause !is BindException) throw e
            }
        }
        throw IllegalStateException("ChatServer: no free loopback port", lastError)
    }

    @Suppress("UNCHECKED_CAST")
    private fun wire(s: SocketIOServer) {
        s.addDisconnectListener { client -> readers.remove(client.sessionId) }

        s.addEventListener("joinRoom", Map::class.java) { client, data, _ ->
            val req = data as Map<String, Any?>
            val room = text(req["room"]) ?: return@addEventListener
            if (!accepts(room, text(req["accessToken"]) ?: "")) return@addEventListener
            client.joinRoom(room)
        }

        s.addEventListener("sendmessage", Map::class.java) { client, data, _ ->
            val req = data as Map<String, Any?>
            val room = text(req["room"]) ?: return@addEventListener
            if (!accepts(room, text(req["accessToken"]) ?: "")) return@addEventListener
            val content = text(req["content"]) ?: ""
            val stored = store(room, text(req["sender"]) ?: "", content, text(req["tipe"]) ?: "chat", false)
            deliver(room, stored, client)
        }

        s.addEventListener("chat.history", Map::class.java) { client, data, _ ->
            val req = data as Map<String, Any?>
            val userId = text(req["userId"]) ?: return@addEventListener
            if (!accepts(userId, text(req["accessToken"]) ?: "")) return@addEventListener
            val limit = (text(req["limit"])?.trim()?.toIntOrNull() ?: 20).coerceAtLeast(0)
            val page = (text(req["pageNumber"])?.trim()?.toIntOrNull() ?: 0).coerceAtLeast(0)
            readers.add(client.sessionId)
            val answer = synchronized(lock) {
                val all = rooms[userId].orEmpty()
                val end = (all.size - page.toLong() * limit).coerceIn(0, all.size.toLong()).toInt()
                val start = (end - limit).coerceAtLeast(0)
                val pageItems = all.subList(start, end)
                pageItems.forEach { it.read = true }
                linkedMapOf<String, Any>(
                    "userId" to userId, "pageNumber" to page, "limit" to limit, "total" to all.size,
                    "chatHistory" to pageItems.map { it.history() })
            }
            client.sendEvent("chat.history.$userId", answer)
        }

        s.addEventListener("chat.unread", Map::class.java) { client, data, _ ->
            val req = data as Map<String, Any?>
            val userId = text(req["userId"]) ?: return@addEventListener
            if (!accepts(userId, text(req["accessToken"]) ?: "")) return@addEventListener
            client.sendEvent("chat.unread.$userId",
                linkedMapOf("userId" to userId, "totalUnread" to unreadCount(userId)))
        }
    }

    private fun text(v: Any?): String? = when (v) {
        null -> null
        is String -> v
        is Number, is Boolean -> v.toString()
        else -> null
    }

    private fun store(room: String, sender: String, content: String, tipe: String, fromFrontDesk: Boolean): Stored =
        synchronized(lock) {
            val m = Stored(nextId++, room, sender, content, tipe, timeFormat.format(clock.instant()),
                fromFrontDesk, read = !fromFrontDesk)
            rooms.getOrPut(room) { ArrayList() }.add(m)
            m
        }

    /** Emits "message.<room>" to every socket in the room, and to [also] if it is not in it. */
    private fun deliver(room: String, m: Stored, also: SocketIOClient?) {
        val targets = LinkedHashMap<UUID, SocketIOClient>()
        server.getRoomOperations(room).clients.forEach { targets[it.sessionId] = it }
        if (also != null) targets[also.sessionId] = also
        if (m.fromFrontDesk && targets.keys.any { it in readers }) synchronized(lock) { m.read = true }
        val payload = m.live()
        targets.values.forEach { it.sendEvent("message.$room", payload) }
    }

    /** Plays the front desk: stores [text] from [FRONT_DESK] in [userId]'s room and emits it. */
    fun reply(userId: String, text: String, tipe: String = "chat"): Message {
        val m = store(userId, FRONT_DESK, text, tipe, true)
        deliver(userId, m, null)
        return synchronized(lock) { m.snapshot() }
    }

    /** The messages stored in [userId]'s room, oldest first, both sides. */
    fun messages(userId: String): List<Message> =
        synchronized(lock) { rooms[userId].orEmpty().map { it.snapshot() } }

    /** Front-desk messages in [userId]'s room not yet read (what "chat.unread" answers). */
    fun unreadCount(userId: String): Int =
        synchronized(lock) { rooms[userId].orEmpty().count { it.fromFrontDesk && !it.read } }

    /** Forgets every room's messages and drops the connected sockets (a test's fresh start). */
    fun reset() = synchronized(lock) {
        rooms.clear()
        readers.clear()
        server.allClients.forEach { it.disconnect() }
    }

    /** How many connected sockets have joined [userId]'s room. */
    fun sockets(userId: String): Int = server.getRoomOperations(userId).clients.size

    /**
     * Stops listening and ends the server's threads. SocketIOServer.stop() alone waits out Netty's
     * 2 s quiet period per thread group; the groups are asked first to shut down without one.
     */
    fun stop() {
        for (name in listOf("bossGroup", "workerGroup")) runCatching {
            val f = SocketIOServer::class.java.getDeclaredField(name).apply { isAccessible = true }
            (f.get(server) as? EventLoopGroup)?.shutdownGracefully(0, 2, TimeUnit.SECONDS)
        }
        server.stop()
    }

    companion object {
        /** The sender name of front-desk messages; MessageAdapter shows "Admin" on the left. */
        const val FRONT_DESK = "Admin"

        fun start(
            clock: Clock = Clock.systemDefaultZone(),
            accepts: (userId: String, accessToken: String) -> Boolean = { _, _ -> true },
        ): ChatServer = ChatServer(clock, accepts).also { it.listen() }
    }
}
