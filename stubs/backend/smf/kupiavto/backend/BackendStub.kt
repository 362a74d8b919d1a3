package smf.kupiavto.backend

// A stand-in for the KupiAvto backend (the api, ws, fs and stat hosts), for the start command and tests only.
// It answers the app's `data` = {"command", "params"} posts to /v1.2/app/rest from one table (Commands.kt:
// command -> collection, operation, answer keys), keeps what the app creates in memory, serves dictionaries
// from backend-data.json, stores uploads and serves them back. Sign-in codes are logged (see lastCode);
// payments answer a pay link and stay unpaid until a test calls markPaid. Not the real backend.

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors

class BackendStub private constructor(private val server: HttpServer) {

    private val data: JsonObject = loadData()
    private val store = HashMap<String, MutableList<JsonObject>>()
    private val files = HashMap<String, ByteArray>()
    private val codes = HashMap<String, String>()
    private var nextId = 1000

    /** The newest app version (backend-data.json "appVersion"): an answer to an older app (its "v") says needUpdate. A test may set it. */
    @Volatile var appVersion: String = data.str("appVersion")

    companion object {
        @JvmStatic
        fun start(): BackendStub {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val stub = BackendStub(server)
            server.createContext("/") { ex -> stub.handle(ex) }
            server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
            server.start()
            log("started on ${stub.url()}")
            return stub
        }

        private fun log(s: String) = println("[backend-stub] $s")

        private fun loadData(): JsonObject {
            val name = "stubs/backend/backend-data.json"
            val file = File(name).takeIf { it.exists() } ?: File(System.getProperty("basedir", "."), name)
            return JsonParser.parseString(file.readText(Charsets.UTF_8)).asJsonObject
        }

        private fun login(s: String) = if (s.contains("@")) s.trim().lowercase() else s.filter { it.isDigit() }
    }

    fun url(): String = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    /** The last sign-in code sent to this phone or e-mail. */
    fun lastCode(login: String): String? = synchronized(this) { codes[login(login)] }

    /** A test's own call: marks the invoice with this code (or pay link) paid and what it pays for. */
    fun markPaid(codeOrUrl: String) = synchronized(this) {
        val inv = coll("invoices").firstOrNull { codeOrUrl.substringAfterLast("/") == it.str("code") } ?: return@synchronized
        inv.addProperty("paid", true)
        val owner = coll("users").firstOrNull { it.int("identifier") == inv.int("owner") }
        if (inv.str("command") == "fill_balance" && owner != null)
            owner.addProperty("balance", owner.int("balance") + inv.int("price"))
        // paid fines go into the payer's payments history (get_my_penalty_payments)
        if (inv.has("penalties")) coll("penaltyPayments").add(0, JsonObject().apply {
            addProperty("owner", inv.int("owner")); addProperty("paidDate", java.text.SimpleDateFormat("dd.MM.yyyy").format(java.util.Date())); addProperty("amount", inv.int("price"))
            addProperty("orderId", inv.str("code")); addProperty("finesTransactionId", inv.str("penalties")); addProperty("paidPenaltyCheckUrl", url() + "pay/" + inv.str("code"))
        })
        val target = inv.str("target")
        store.values.flatten().filter { target.isNotEmpty() && (it.str("code") == target || it.str("id") == target) }.forEach {
            it.addProperty("paid", true)
            if (it.get("status")?.asJsonPrimitive?.isString == true) it.addProperty("status", "COMPLETED")
        }
    }

    /** A test's own call: the company with this code answers the request with this code (performers answer from their
     *  own cabinet, which the app does not hold); the request's owner then reads the response (request_get). */
    fun respond(requestCode: String, companyCode: String, descr: String, price: Int) = synchronized(this) {
        val request = coll("requests").first { it.str("code") == requestCode }
        request.getAsJsonArray("responses").add(JsonObject().apply {
            addProperty("code", "resp" + (++nextId)); addProperty("identifier", nextId); addProperty("performerRequest_code", requestCode)
            addProperty("descr", descr); addProperty("price", price); addProperty("priceStr", "$price ₸"); addProperty("canReply", false)
            add("serviceCompany", dict("company").first { it.str("code") == companyCode }); add("images", JsonArray())
        })
        request.addProperty("responsesCount", request.getAsJsonArray("responses").size())
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val query = parseForm(ex.requestURI.rawQuery ?: "")
            val body = ex.requestBody.readBytes()
            when {
                path.startsWith("/socket.io") -> socketIo(ex, query, String(body, Charsets.UTF_8))
                path.startsWith("/files/") && ex.requestMethod == "GET" -> {
                    val bytes = synchronized(this) { files[path.removePrefix("/files/")] }
                    if (bytes == null) send(ex, 404, "text/plain", "not found".toByteArray())
                    else send(ex, 200, "image/jpeg", bytes)
                }
                path.startsWith("/pay/") -> send(ex, 200, "text/html; charset=utf-8",
                    "<html><body>Оплата (заглушка): счёт ${path.removePrefix("/pay/")} не оплачен</body></html>".toByteArray())
                // the agreement page (WebViewActivity, type "license"): a plain licence text
                path == "/license" -> send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>Договор</title></head><body><h1>Пользовательское соглашение</h1>" +
                    "<p>Приложение KupiAvto предоставляется как есть. Пользователь отвечает за достоверность своих объявлений и данных.</p></body></html>").toByteArray())
                path.endsWith("/upload") -> json(ex, synchronized(this) { upload(ex.requestHeaders.getFirst("Content-Type") ?: "", body) })
                path.endsWith("/app/rest") -> {
                    val form = parseForm(String(body, Charsets.UTF_8))
                    val req = JsonParser.parseString(form["data"] ?: "{}").asJsonObject
                    val command = req.str("command")
                    val params = req.get("params")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
                    val answer = synchronized(this) { answer(command, params, query["token"] ?: "") }
                    if (answer.has("needUpdate")) answer.addProperty("needUpdate", older(query["v"] ?: ""))
                    log("$command ${params} -> ${answer.get("status")}")
                    json(ex, answer)
                }
                else -> send(ex, 404, "text/plain", "not found".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            json(ex, JsonObject().apply { addProperty("status", 500); addProperty("message", e.toString()) })
        }
    }

    // an app version before appVersion, number by number
    private fun older(v: String): Boolean {
        val (a, b) = listOf(v, appVersion).map { s -> s.split(".").map { it.toIntOrNull() ?: 0 } }
        return v.isNotEmpty() && (0 until maxOf(a.size, b.size)).map { (a.getOrNull(it) ?: 0) - (b.getOrNull(it) ?: 0) }.firstOrNull { it != 0 }?.let { it < 0 } == true
    }

    private fun parseForm(s: String): Map<String, String> = s.split("&").filter { it.contains("=") }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun json(ex: HttpExchange, o: JsonObject) = send(ex, 200, "application/json; charset=utf-8", o.toString().toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    // socket.io for the chat: Engine.IO 4 long-polling only (no upgrade), the default namespace, events with acks
    private val sockets = java.util.concurrent.ConcurrentHashMap<String, java.util.concurrent.LinkedBlockingQueue<String>>()

    private fun socketIo(ex: HttpExchange, query: Map<String, String>, body: String) {
        val sid = query["sid"]
        val queue = sid?.let { sockets[it] }
        val text = when {
            // The handshake offers no transport upgrades, so the client stays on long-polling; an
            // Engine.IO server normally lists websocket here.
            sid == null -> UUID.randomUUID().toString().also { sockets[it] = java.util.concurrent.LinkedBlockingQueue() }
                .let { "0{\"sid\":\"$it\",\"upgrades\":[],\"pingInterval\":10000,\"pingTimeout\":20000,\"maxPayload\":1000000}" }
            queue == null -> return send(ex, 400, "application/json", "{\"code\":1,\"message\":\"Session ID unknown\"}".toByteArray())
            ex.requestMethod == "GET" -> {
                // A poll waits up to nine seconds for a queued packet and answers a ping when none
                // comes, so pings go out only on idle polls; the client's pongs are ignored and a
                // session that stops polling is never closed, whereas an Engine.IO server pings
                // every pingInterval and drops a client that does not answer within pingTimeout.
                val first = queue.poll(9, java.util.concurrent.TimeUnit.SECONDS) ?: "2"
                (listOf(first) + generateSequence { queue.poll() }).joinToString("\u001e")
            }
            else -> {
                // Any connect packet, whatever namespace follows "40", is answered as a connect to
                // the default namespace; other packets, such as a pong or a namespace disconnect
                // "41", fall through without effect, while a socket.io server disconnects the
                // socket from its namespace on "41".
                for (packet in body.split('\u001e')) when {
                    packet == "1" -> sockets.remove(sid)
                    packet.startsWith("40") -> queue.add("40{\"sid\":\"$sid\"}")
                    packet.startsWith("42") -> {
                        val ack = packet.drop(2).takeWhile { it.isDigit() }
                        val event = JsonParser.parseString(packet.drop(2 + ack.length)).asJsonArray
                        val reply = synchronized(this) { socketEvent(event[0].asString, event.getOrNull(1)?.asJsonObject ?: JsonObject()) }
                        // a chat message goes on to the other connected clients
                        if (event[0].asString == "chatevent") sockets.filterKeys { it != sid }.values.forEach { it.add("42" + event) }
                        if (ack.isNotEmpty()) queue.add("43$ack" + JsonArray().apply { reply?.let { add(it) } })
                    }
                }
                "ok"
            }
        }
        send(ex, 200, "text/plain; charset=UTF-8", text.toByteArray())
    }

    private fun JsonArray.getOrNull(i: Int) = if (i < size()) get(i) else null

    private fun socketEvent(event: String, msg: JsonObject): String? = when (event) {
        "chatevent" -> {
            val room = msg.str("room")
            val now = System.currentTimeMillis()
            coll("messages").add(0, msg.deepCopy().apply {
                addProperty("id", "msg" + (++nextId)); addProperty("conversation_id", room); addProperty("timestamp", now); addProperty("status", 1)
                addProperty("type", if (msg.str("mimetype").startsWith("image")) "IMAGE" else "TEXT")
            })
            coll("conversations").filter { it.str("id") == room }.forEach {
                it.addProperty("last_message_snippet", msg.str("body")); it.addProperty("last_message_timestamp", now)
            }
            null
        }
        "getStatus" -> JsonObject().apply { addProperty("isOnline", false); addProperty("last_activity_timestamp", System.currentTimeMillis()) }.toString()
        else -> null
    }

    // multipart: the part with a filename is the file (an empty one is refused); any other part is a field (fileType)
    private fun upload(contentType: String, body: ByteArray): JsonObject {
        val boundary = "--" + contentType.substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        var fileType = "image"
        var bytes = ByteArray(0)
        var filename = "file"
        for (part in text.split(boundary)) {
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            if (head.contains("filename=")) {
                bytes = content.toByteArray(Charsets.ISO_8859_1)
                filename = head.substringAfter("filename=\"").substringBefore("\"")
            } else if (head.contains("name=\"fileType\"")) fileType = content
        }
        if (bytes.isEmpty()) return err(400, "Пустой файл")
        val code = UUID.randomUUID().toString().replace("-", "").take(16)
        files[code] = bytes
        val image = image(code).apply { addProperty("filename", filename); addProperty("url", fileUrl(code)) }
        coll("uploads").add(image)
        val value = if (contentType.isNotEmpty() && fileType != "image") JsonObject().apply {
            addProperty("type", fileType); add("file", image)
        } else image
        val param = JsonObject().apply { addProperty("name", "file"); add("value", value) }
        if (fileType != "image") value.addProperty("code", code)
        return ok().apply { add("params", JsonArray().apply { add(param) }) }
    }

    private fun fileUrl(code: String) = url() + "files/" + code

    private fun image(code: String) = JsonObject().apply {
        addProperty("code", code)
        for (k in listOf("big", "small", "normal", "filtered", "thumbnail")) addProperty(k, fileUrl(code))
        addProperty("ratioX", 4); addProperty("ratioY", 3)
    }

    // ---- the engine: one operation per row of Commands.TABLE ----

    private fun ok() = JsonObject().apply { addProperty("status", 200); addProperty("message", ""); addProperty("needUpdate", false) }

    private fun err(status: Int, message: String) = JsonObject().apply { addProperty("status", status); addProperty("message", message) }

    // a collection starts with the records backend-data.json "store" holds for it (the companies' reviews)
    private fun coll(name: String) = store.getOrPut(name) { data.getAsJsonObject("store")?.getAsJsonArray(name)?.map { it.asJsonObject }?.toMutableList() ?: ArrayList() }

    private fun answer(command: String, params: JsonObject, token: String): JsonObject {
        val row = Commands.TABLE[command] ?: Commands.guess(command).also { log("not in the table: $command") }
        row.fixed.filterKeys { it != "ans" }.forEach { (k, v) -> if (k.endsWith(">")) params.remove(k.removeSuffix(">"))?.let { params.add(v, it) } else params.add(k, if (v.contains("|")) JsonArray().apply { v.split("|").forEach { add(it) } } else JsonPrimitive(v)) }
        params.get(row.coll.removeSuffix("s"))?.takeIf { it.isJsonObject && (row.op == Op.ADD || row.op == Op.EDIT) }?.asJsonObject?.let { own ->
            params.remove(row.coll.removeSuffix("s")); own.entrySet().forEach { (k, v) -> if (!params.has(k)) params.add(k, v) }
        }
        val user = coll("users").firstOrNull { token.isNotEmpty() && it.str("token") == token }
        if (row.op in Commands.NEEDS_USER && user == null && (token.isNotEmpty() || row.op !in Commands.GUEST_EMPTY))
            return err(401, "Сессия истекла")
        val a = ok()
        a.addProperty("command", command)
        data.getAsJsonObject("answers")?.getAsJsonObject(command)?.entrySet()?.forEach { a.add(it.key, it.value.deepCopy()) }
        if ((params.get("my") ?: params.get("is_my"))?.let { it.isJsonPrimitive && it.asString == "true" } == true) params.addProperty("owner", user?.int("identifier") ?: -1)
        val uid = user?.int("identifier") ?: 0
        if (command == "post_search" && params.str("search") == "true" && user != null) saveSearch(params, uid)
        val result: Any? = when (row.op) {
            Op.OK -> null
            // a check answered from the data file, kept as the user's record of it (one per query)
            Op.LOOKUP -> {
                data.getAsJsonObject(row.fixed["ans"])?.entrySet()?.forEach { a.add(it.key, it.value.deepCopy()) }
                // the fines kept for this IIN, BIN, name or plate (backend-data.json "fines"): all the query's params must match
                val query = params.entrySet().filter { it.key != "force" && it.key != "fingerprint" && it.value.isJsonPrimitive }
                val fines = JsonArray().apply { dict("fines").filter { f -> query.isNotEmpty() && query.all { (k, v) ->
                    (if (k == "iin_bin") listOf("iin", "bin") else listOf(k)).any { f.str(it).equals(v.asString, true) } } }.forEach { addAll(it.getAsJsonArray("Penalties")) } }
                val found = a.getAsJsonObject("penaltyResult")?.apply {
                    add("Penalties", fines); addProperty("penaltiesCount", fines.size()); addProperty("totalSum", fines.sumOf { it.asJsonObject.get("Amount").asDouble })
                }
                if (user == null) null else (coll(row.coll).firstOrNull { it.int("owner") == uid && it.get("query") == params }
                    ?: create(row.coll, params, user, command).apply {
                        add("query", params.deepCopy())
                        // the IIN or BIN searched is kept as what it is: a BIN's fifth digit (the kind of entity) is 4 to 6
                        params.get("iin_bin")?.let { v -> getAsJsonObject("penaltySubscription")?.apply {
                            val bin = v.asString.getOrNull(4) in '4'..'6'; add(if (bin) "bin" else "iin", v); if (bin) addProperty("type", "BIN") } }
                    }).apply { found?.let { add("lastPenaltyResult", it.deepCopy()) } }
            }
            Op.ANS -> { data.getAsJsonObject(row.coll)?.entrySet()?.forEach { a.add(it.key, it.value.deepCopy()) }; null }
            // answers computed from what the stand-in holds and what the app sent
            Op.CALC -> when (command) {
                // the average and the median (recommended) price of the stored sale posts of the model (and year); none: 0, no price
                "car_averagePrice", "car_auctionPrice", "kasko_get_average_price" -> {
                    val prices = coll("posts").filter { p -> p.int("type") != 1 && p.int("price") > 0 && p.obj("car").obj("model").int("identifier") == params.int("modelId")
                        && params.int("year").let { it == 0 || it == p.obj("car").int("year") } }.map { it.int("price").toLong() }.sorted()
                    val avg = if (prices.isEmpty()) 0L else Math.round(prices.average())
                    a.addProperty("averagePrice", avg); a.addProperty("averagePriceStr", if (avg > 0) priceStr(avg) else "")
                    prices.getOrElse(prices.size / 2) { 0L }.let { a.addProperty("recommendedPrice", it); a.addProperty("recommendedPriceStr", if (it > 0) priceStr(it) else "") }
                    null
                }
                // the car (by its code): parts and buy or exchange posts for its generation (else its model), services for its brand, fines for its plate
                "car_stats_by_car" -> {
                    val car = (coll("cars") + dict("cars") + coll("posts").map { it.obj("car") }).firstOrNull { params.str("code").isNotEmpty() && it.str("code") == params.str("code") } ?: JsonObject()
                    val gen = car.obj("generation").int("identifier")
                    fun fits(rec: JsonObject, k: String) = rec.get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.any { g -> g.isJsonObject &&
                        if (gen > 0) g.asJsonObject.int("identifier") == gen else g.asJsonObject.obj("model").int("identifier") == car.obj("model").int("identifier") } == true
                    JsonObject().apply {
                        addProperty("partTotalCount", coll("parts").count { fits(it, "carGenerations") })
                        addProperty("serviceTotalCount", coll("services").count { s -> s.get("brands")?.takeIf { it.isJsonArray }?.asJsonArray
                            ?.any { it.isJsonObject && it.asJsonObject.int("identifier") == car.obj("brand").int("identifier") } == true })
                        addProperty("postBuyAndExchangeTotalCount", coll("posts").count { fits(it, "generations") })
                        addProperty("notPaidPenaltiesCount", dict("fines").filter { car.str("grnz").isNotEmpty() && it.str("gov_number").equals(car.str("grnz"), true) }.sumOf { it.getAsJsonArray("Penalties").size() })
                    }
                }
                // the fines kept for the plates of the user's garage cars, a result for each car that has any
                "car_all_garage_penalties" -> coll("cars").filter { it.int("owner") == uid && it.str("grnz").isNotEmpty() }.mapNotNull { car ->
                    val fines = JsonArray().apply { dict("fines").filter { it.str("gov_number").equals(car.str("grnz"), true) }.forEach { addAll(it.getAsJsonArray("Penalties")) } }
                    data.getAsJsonObject("penalty").getAsJsonObject("penaltyResult").deepCopy().takeIf { fines.size() > 0 }?.apply {
                        add("Penalties", fines); addProperty("penaltiesCount", fines.size()); addProperty("grnz", car.str("grnz")); addProperty("totalSum", fines.sumOf { it.asJsonObject.get("Amount").asDouble })
                    }
                }.ifEmpty { return err(202, "Штрафов не найдено") }
                // the person with this IIN among those the fines are kept for (backend-data.json "fines")
                "kasko_get_fio_by_iin" -> {
                    val person = dict("fines").firstOrNull { it.str("iin").isNotEmpty() && it.str("iin") == params.str("iin") } ?: return err(404, "Не найдено")
                    listOf("iin" to "iin", "fName" to "fname", "lName" to "lname", "mName" to "mname").forEach { (k, f) -> a.addProperty(k, person.str(f)) }; null
                }
                // the saved request's premium: its sum insured by the base rate plus the rates of the options it has on (backend-data.json "kaskoTariff")
                "kasko_calculate_insurance" -> {
                    val request = find("kaskoRequests", params) ?: return err(404, "Не найдено")
                    val rate = data.getAsJsonObject("kaskoTariff").entrySet().filter { it.key == "base" || request.str(it.key) == "true" }.sumOf { it.value.asDouble }
                    val sum = Math.round(request.int("limitSum") * rate)
                    request.apply { addProperty("calculatedSum", sum); addProperty("calculatedSumStr", priceStr(sum)) }
                }
                // the name sent in Latin letters, with a number when another profile holds it
                "sn_suggest_username" -> {
                    val base = params.str("name").lowercase().map { c -> "абвгдеёжзийклмнопрстуфхцчшщъыьэюя".indexOf(c).let { i ->
                        if (i >= 0) LATIN[i] else if (c in 'a'..'z' || c in '0'..'9') "$c" else "_" } }.joinToString("").replace(Regex("_+"), "_").trim('_').take(12)
                    a.addProperty("suggestText", generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base$it" }.first { !taken(it, uid) })
                    a.add("usernames", JsonArray()); null
                }
                "sn_check_username" -> { if (taken(params.str("username"), uid)) return err(409, "Имя пользователя ${params.str("username")} уже занято"); null }
                "getUsersCount" -> { a.addProperty("totalCount", coll("users").size); null }
                else -> null
            }
            Op.DICT -> page(formStep(command, params, filter(dict(row.coll), params)), params, a).map { forUser(it, uid) }
            Op.LIST -> page(sorted(filter(coll(row.coll), params, true), params.str("sortBy")).onEach { p -> // a part the user has not favoured yet can be
                if (row.coll == "parts") p.addProperty("canLike", coll("favorites").none { it.int("owner") == uid && it.str("code") == p.str("code") }) }, params, a)
            Op.MY -> page(filter(coll(row.coll).filter { it.int("owner") == uid || it.getAsJsonArray("participant_ids")?.contains(JsonPrimitive(uid)) == true }, params), params, a)
            Op.COUNT -> { a.addProperty("totalCount", filter(coll(row.coll).filter { it.int("owner") == uid }, params).size); null }
            Op.GET -> find(row.coll, params) ?: dict(row.coll).firstOrNull { matches(it, params) } ?: return err(404, "Не найдено")
            Op.ADD -> create(row.coll, params, user!!, command)
            Op.EDIT -> find(row.coll, params, uid)?.also { merge(it, params) } ?: create(row.coll, params, user!!, command)
            Op.DEL -> { find(row.coll, params)?.let { coll(row.coll).remove(it) }; null }
            Op.FAV, Op.UNFAV -> {
                val code = ref(params)
                coll("favorites").removeIf { it.int("owner") == uid && it.str("code") == code && it.str("kind") == row.coll }
                if (row.op == Op.FAV) coll("favorites").add(JsonObject().apply {
                    addProperty("owner", uid); addProperty("code", code); addProperty("kind", row.coll); addProperty("identifier", ++nextId)
                    add("post", coll(row.coll).firstOrNull { it.str("code") == code } ?: dict(row.coll).firstOrNull { it.str("code") == code } ?: coll("parts").firstOrNull { it.str("code") == code }
                        ?: JsonObject().apply { addProperty("code", code) })
                })
                a.addProperty("isFavorite", row.op == Op.FAV); null
            }
            Op.ISFAV -> { a.addProperty("isFavorite", coll("favorites").any { it.int("owner") == uid && it.str("code") == ref(params) }); null }
            Op.FAVS -> page(coll("favorites").filter { it.int("owner") == uid && (row.coll == "all" || it.str("kind") == row.coll) }.map { forUser(it.getAsJsonObject("post"), uid) }, params, a)
            Op.LIKE, Op.UNLIKE -> {
                val target = find(row.coll, params) ?: return err(404, "Не найдено")
                val likes = target.getAsJsonArray("likes") ?: JsonArray().also { target.add("likes", it) }
                likes.remove(JsonPrimitive(uid)); if (row.op == Op.LIKE) likes.add(uid)
                listOf("like_count", "voteUpCount").forEach { target.addProperty(it, likes.size()) }; target.addProperty("canLike", row.op == Op.UNLIKE); target
            }
            Op.LIKES -> page((find(row.coll, params)?.getAsJsonArray("likes") ?: JsonArray()).map { id ->
                JsonObject().apply { addProperty("id", id.asInt); add("profile", profileOf(id.asInt)); addProperty("canSubscribe", true) }
            }, params, a)
            Op.PAY -> {
                val target = if (row.coll == "invoices") ref(params)
                    else (find(row.coll, params)?.also { merge(it, params) } ?: create(row.coll, params, user!!, command)).str("code")
                // fines are paid by their numbers (pay_penalties): the invoice is for what they cost
                val fines = dict("fines").flatMap { it.getAsJsonArray("Penalties").map { p -> p.asJsonObject } }
                    .filter { p -> params.get("penalties")?.takeIf { it.isJsonArray }?.asJsonArray?.contains(JsonPrimitive(p.str("PenaltyNum"))) == true }
                val inv = JsonObject().apply {
                    addProperty("code", "inv" + (++nextId)); addProperty("id", nextId); addProperty("owner", uid)
                    addProperty("command", command); addProperty("paid", false); addProperty("byCard", true); addProperty("byBalance", false)
                    addProperty("price", listOf("price", "amount", "sum").map { params.int(it) }.firstOrNull { it > 0 } ?: fines.sumOf { it.int("toPay") }.takeIf { it > 0 }
                        ?: data.int("upgradePrice").takeIf { command == "sn_upgrade_business_profile" } ?: 1000)
                    if (fines.isNotEmpty()) addProperty("penalties", fines.joinToString(", ") { it.str("PenaltyNum") })
                    addProperty("title", "Оплата: $command"); addProperty("target", target)
                    add("currency", data.getAsJsonObject("currency"))
                }
                coll("invoices").add(inv)
                val link = url() + "pay/" + inv.str("code")
                listOf("formUrl", "paymentURL", "payLink", "url").forEach { a.addProperty(it, link) }
                a.add("paymentUrls", JsonArray().apply { add(JsonObject().apply { addProperty("provider", "card"); addProperty("title", "Банковская карта"); addProperty("url", link) }) })
                inv.deepCopy().apply { addProperty("url", link); addProperty("formUrl", link) }
            }
            Op.CODE -> {
                val to = login(listOf("phone", "email", "genericID").map { params.str(it) }.firstOrNull { it.isNotEmpty() } ?: "")
                val code = (1000 + (Math.random() * 9000).toInt()).toString()
                codes[to] = code
                log("sign-in code for $to: $code")
                if (command == "sn_generic_sign_up") users(to).addProperty("name", params.str("name"))
                a.addProperty("otpType", "sms")
                a.add("restoreStatus", JsonObject().apply {
                    addProperty("type", if (to.contains("@")) "email" else "phone"); addProperty("uuid", UUID.randomUUID().toString()); addProperty("sentTo", to)
                })
                null
            }
            Op.CHECK -> {
                val to = login(listOf("phone", "email", "genericID").map { params.str(it) }.firstOrNull { it.isNotEmpty() } ?: "")
                if (codes[to] == null || codes[to] != params.str("code")) return err(404, "Неверный код").apply { add("object", JsonObject()) } // the app reads the user before the status
                signedIn(users(to), a)
            }
            Op.SIGNIN -> {
                val id = login(params.str("genericID").ifEmpty { params.str("token") + params.str("type") })
                val u = coll("users").firstOrNull { it.str("login") == id }
                if (params.str("type") == "genericID" && (u == null || u.str("password") != params.str("password")))
                    return err(404, "Неверный логин или пароль")
                signedIn(u ?: users(id), a)
            }
            Op.SET_PASSWORD -> {
                val u = coll("users").firstOrNull { it.str("restoreCode") == params.str("restoreCode") } ?: return err(404, "Неверный код")
                u.addProperty("password", params.str("password")); signedIn(u, a)
            }
            Op.GUEST -> signedIn(users("guest" + (nextId + 1)).apply { addProperty("guest", true) }, a)
            Op.USER -> { if (command == "saveUser") merge(user!!, params); page(listOf(user!!), params, a) }
            Op.PROFILE -> when {
                command == "sn_save_profile" || command == "sn_create_profile" -> {
                    if (user == null) return err(401, "Сессия истекла")
                    val p = profileOf(uid).also { merge(it, params) }
                    if (params.has("nickName")) p.addProperty("nickname", params.str("nickName"))
                    // a business profile starts as a basic account (accountType 0) until its upgrade is paid, at the price
                    // the upgrade's invoice is made for (backend-data.json "upgradePrice")
                    if (p.str("type") == "BUSINESS" && !p.has("accountType")) { p.addProperty("accountType", 0); p.addProperty("accountStatus", "Базовый")
                        p.addProperty("upgradePriceStr", priceStr(data.int("upgradePrice").toLong())) }
                    user.add("profile", p); coll("profiles").removeIf { it.int("user_id") == uid }; coll("profiles").add(p); p
                }
                user == null && !params.has("nickName") -> return if (token.isEmpty()) err(404, "Профиль не найден") else err(401, "Сессия истекла")
                params.has("nickName") -> coll("profiles").firstOrNull { it.str("nickName") == params.str("nickName") } ?: return err(404, "Профиль не найден")
                else -> profileOf(uid)
            }
            Op.SUB, Op.UNSUB -> {
                val to = coll("profiles").firstOrNull { it.str("nickName") == params.str("nickName") || it.str("code") == params.str("code") }
                coll("subscriptions").removeIf { it.int("owner") == uid && it.getAsJsonObject("subscribedTo")?.str("code") == to?.str("code") }
                if (row.op == Op.SUB && to != null) coll("subscriptions").add(JsonObject().apply {
                    addProperty("id", ++nextId); addProperty("owner", uid); addProperty("type", "PROFILE")
                    add("subscriber", profileOf(uid)); add("subscribedTo", to)
                })
                to ?: profileOf(uid)
            }
            // the home feed's blocks (backend-data.json "blocks"), each filled with the newest records of its collection
            Op.BLOCKS -> { a.add("suggestItems", blocks(params) { params.str("key").isEmpty() || it.str("key") == params.str("key") }); null }
            // the universal search: the search examples of backend-data.json and what the app created, as results of their kind
            Op.SEARCH -> {
                val found = dict(row.coll) + coll("profiles").map { result("USERS", it.str("nickName"), it.str("name"), it.str("nickName")) } +
                    coll("feed").map { result("FEED_POST", it.str("text"), it.str("title"), it.str("code")) } +
                    coll("posts").map { result("POSTS", it.str("title"), it.str("priceStr"), it.str("code"), "{\"type\":${it.int("type")}}") } +
                    coll("parts").map { result("PARTS", it.str("title"), it.str("priceStr"), it.str("code")) } +
                    coll("services").map { result("COMPANIES", it.str("title"), it.str("descr"), it.str("code")) }
                val text = params.str("searchText").lowercase()
                page(found.filter { (text.isNotEmpty() && it.str("title").lowercase().contains(text)) && (params.str("type").isEmpty() || it.str("type") == params.str("type")) }, params, a)
            }
            Op.CONV -> {
                val other = params.int("profile_id").takeIf { it > 0 } ?: params.int("user_id")
                coll(row.coll).firstOrNull { c -> c.getAsJsonArray("participant_ids").let { it.contains(JsonPrimitive(uid)) && it.contains(JsonPrimitive(other)) } }
                    ?: JsonObject().apply {
                        val p = profileOf(other)
                        addProperty("id", ++nextId); addProperty("owner", uid); addProperty("title", p.str("name").ifEmpty { p.str("nickName") })
                        add("participant_ids", JsonArray().apply { add(uid); add(other) })
                        add("participant_names", JsonArray().apply { add(profileOf(uid).str("name")); add(p.str("name")) })
                        addProperty("last_message_snippet", ""); addProperty("last_message_timestamp", System.currentTimeMillis()); addProperty("unread", 0)
                        coll(row.coll).add(0, this)
                    }
            }
        }
        // a user's notification switch is kept and read back over the dictionary's default (sn_get_notification_settings)
        if (command == "sn_set_notification_setting") coll("notificationSwitches").run {
            removeIf { it.int("owner") == uid && it.str("key") == params.str("key") }; add(params.deepCopy().apply { addProperty("owner", uid) }) }
        // a like or a comment on another's feed post, an offer on another's post, is told to its author (myNotifications), in its group
        val bid = command == "createResponse"
        if (command == "sn_like_feed_post" || command == "sn_create_feed_post_comment" || bid) find(if (bid) "posts" else "feed", params)?.takeIf { it.int("owner") != uid }?.let { p ->
            coll("notifications").add(0, JsonObject().apply {
                addProperty("owner", p.int("owner")); addProperty("code", p.str("code")); addProperty("timestamp", System.currentTimeMillis()); addProperty("viewed", false); addProperty("tab", "main")
                addProperty("type", if (bid) "postResponse" else if (command == "sn_like_feed_post") "sn_like" else "sn_comment")
                addProperty("notificationGroup", if (bid) "posts" else "feed")
                addProperty("title", if (bid) p.str("title") else profileOf(uid).str("nickName") + ": " + params.str("message").ifEmpty { "понравилась ваша запись" })
                if (bid) add("post", JsonObject().apply { addProperty("code", p.str("code")) })
                if (bid) add("postResponse", JsonObject().apply { addProperty("post_code", p.str("code")); addProperty("price", p.int("maxResponse"))
                    addProperty("priceStr", priceStr(p.int("maxResponse").toLong())); addProperty("created", "только что"); add("creator", user!!.deepCopy().apply { remove("token"); remove("password") }) })
            })
        }
        // the feed's own suggestions: the blocks that backend-data.json "feedSuggest" names
        if (command == "sn_get_my_feed_posts") a.add("suggestItems", blocks(params) { data.getAsJsonArray("feedSuggest")?.contains(it.get("key")) == true })
        when (result) {
            is List<*> -> row.keys.forEach { k -> a.add(k, JsonArray().apply { result.forEach { add(if (k == "favorites") favorite(it as JsonObject) else it as JsonElement) } }) }
            is JsonObject -> row.keys.forEach { k -> a.add(k.removeSuffix("[]"), if (k.endsWith("[]")) JsonArray().apply { add(result) } else result) }
        }
        countReviews(a)
        return a
    }

    // a company's reviewsCount is the number of its reviews, those that getPlaceReviews lists
    private fun countReviews(e: JsonElement) {
        if (e.isJsonArray) e.asJsonArray.forEach { countReviews(it) }
        if (!e.isJsonObject) return
        val o = e.asJsonObject
        if (o.has("reviewsCount") && o.str("code").isNotEmpty())
            o.addProperty("reviewsCount", coll("reviews").count { r -> r.get("toProfile")?.let { same(it, JsonPrimitive(o.str("code"))) } == true })
        o.entrySet().forEach { countReviews(it.value) }
    }

    // a dictionary record as this user sees it: whether it can still be added to favourites (news), a notification switch as set
    private fun forUser(p: JsonObject, uid: Int): JsonObject {
        val switch = coll("notificationSwitches").firstOrNull { p.has("isOn") && it.int("owner") == uid && it.str("key") == p.str("key") }
        if (!p.has("canAddToFavorite") && switch == null) return p
        return p.deepCopy().apply {
            if (has("canAddToFavorite")) addProperty("canAddToFavorite", coll("favorites").none { it.int("owner") == uid && it.str("code") == p.str("code") })
            switch?.let { add("isOn", it.get("isOn")) }
        }
    }

    // the chosen blocks of backend-data.json "blocks" that have records, each filled with the newest of its collection
    private fun blocks(params: JsonObject, chosen: (JsonObject) -> Boolean) = JsonArray().apply {
        dict("blocks").filter(chosen).forEach { b ->
            // a FEED_POST block shows each post by its first photo or video, a block of cars for sale, exchange or auction
            // each car by its first photo: only posts with files or photos
            val items = page(filter(coll(b.str("from")), b.getAsJsonObject("where") ?: JsonObject())
                .filter { (b.str("type") != "FEED_POST" || (it.getAsJsonArray("files")?.size() ?: 0) > 0) &&
                    (b.str("type") !in setOf("POST", "POST_EXCHANGE", "POST_AUCTION") || (it.getAsJsonArray("images")?.size() ?: 0) > 0) }, params, JsonObject())
            if (items.isNotEmpty()) add(b.deepCopy().apply {
                listOf("from", "where", "field").forEach { remove(it) }
                // a new car (type 4 or 5) counts the new-car posts of its generation
                fun gen(p: JsonObject) = p.obj("car").obj("generation").int("identifier")
                add(b.str("field"), JsonArray().apply { items.forEach { p -> add(if (b.str("from") != "posts" || p.int("type") < 4) p
                    else p.deepCopy().apply { addProperty("count", coll("posts").count { it.int("type") in 4..5 && gen(it) == gen(p) }) }) } })
                addProperty("page", params.int("page").coerceAtLeast(1)); addProperty("loaded", true)
            })
        }
    }

    // a favourite wraps a post, or a part read as a post (whose "type" is a word)
    private fun favorite(p: JsonObject) = JsonObject().apply {
        addProperty("identifier", p.int("identifier")); add("post", p.deepCopy().apply { if (get("type")?.asJsonPrimitive?.isNumber != true) remove("type") }); addProperty("price", p.int("price")); add("creator", p.get("creator"))
    }

    private fun result(type: String, title: String, subtitle: String, url: String, json: String = "{}") = JsonObject().apply {
        addProperty("type", type); addProperty("title", title); addProperty("subtitle", subtitle); addProperty("url", url); addProperty("code", url)
        addProperty("json", json); addProperty("verifiedUser", false); addProperty("count", 0)
        add("image", JsonObject().apply { listOf("code", "big", "small", "normal", "filtered").forEach { addProperty(it, "") } })
    }

    private fun users(login: String): JsonObject = coll("users").firstOrNull { it.str("login") == login } ?: JsonObject().apply {
        val id = ++nextId
        addProperty("identifier", id); addProperty("login", login); addProperty("code", "u$id")
        addProperty("name", ""); addProperty("username", login); addProperty("phone", if (login.contains("@")) "" else login)
        addProperty("token", UUID.randomUUID().toString()); addProperty("balance", 0)
        add("country", data.getAsJsonObject("country")); add("avatar", JsonObject())
        coll("users").add(this)
    }

    private fun signedIn(u: JsonObject, a: JsonObject): JsonObject {
        val restore = UUID.randomUUID().toString()
        u.addProperty("restoreCode", restore)
        a.addProperty("restoreCode", restore)
        a.addProperty("hasProfile", u.has("profile"))
        return u.deepCopy().apply { remove("password") }
    }

    private fun profileOf(uid: Int): JsonObject = coll("profiles").firstOrNull { it.int("user_id") == uid } ?: JsonObject().apply {
        val u = coll("users").firstOrNull { it.int("identifier") == uid }
        addProperty("id", uid); addProperty("user_id", uid); addProperty("code", "p$uid")
        addProperty("type", if (u?.has("guest") == true) "GUEST" else "PERSONAL")
        addProperty("name", u?.str("name") ?: ""); addProperty("nickName", "user$uid"); addProperty("nickname", "user$uid")
        add("city", dict("city").first()); add("topMenu", data.get("topMenu")); add("garageMenu", JsonArray())
    }

    private val LATIN = "a b v g d e e zh z i y k l m n o p r s t u f kh ts ch sh sch  y  e yu ya".split(" ")

    // a nickname another user's profile holds
    private fun taken(nick: String, uid: Int) = coll("profiles").any { it.int("user_id") != uid && it.str("nickName").equals(nick, true) }

    private fun dict(name: String): List<JsonObject> = data.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()

    // a new record from the app's params: ids become the dictionary objects they name, codes of cars and uploads
    // become those objects; the record gets a code, an owner and its creator
    private fun create(name: String, params: JsonObject, user: JsonObject, command: String): JsonObject {
        val id = ++nextId
        val rec = JsonObject()
        listOf(name, command).forEach { d -> data.getAsJsonObject("defaults")?.getAsJsonObject(d)?.let { merge(rec, it.deepCopy()) } }
        rec.addProperty("code", "${name.take(4)}$id"); rec.addProperty("identifier", id); rec.addProperty("id", id); rec.addProperty("objectId", "${name.take(4)}$id")
        rec.addProperty("owner", user.int("identifier")); rec.addProperty("command", command)
        rec.addProperty("created", java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(java.util.Date())); rec.addProperty("time", "только что"); rec.addProperty("timestamp", System.currentTimeMillis())
        val profile = profileOf(user.int("identifier"))
        rec.add("creator", user.deepCopy().apply { remove("token"); remove("password"); remove("profile"); profile.entrySet().forEach { add(it.key, it.value) } })
        rec.add("profile", profile)
        rec.add("city", dict("city").first())
        rec.entrySet().filter { it.value.isJsonPrimitive && it.value.asString == "\$code" }.forEach { it.setValue(rec.get("code")) }
        rec.entrySet().filter { it.value.isJsonPrimitive && it.value.asString == "\$owner" }.forEach { it.setValue(rec.get("owner")) }
        merge(rec, params)
        if (params.has("code")) rec.addProperty("post_code", params.str("code"))
        // a record that wraps its own kind (penaltySubscriptions' "penaltySubscription") gets the params and id there too
        rec.get(name.removeSuffix("s"))?.takeIf { it.isJsonObject }?.asJsonObject?.let { merge(it, params); it.addProperty("id", id) }
        coll(name).add(0, rec)
        return rec
    }

    private fun merge(rec: JsonObject, params: JsonObject) {
        for ((k, v) in params.entrySet()) {
            if (k == "code" && rec.has("code")) continue
            rec.add(k, v)
            val n = k.removeSuffix("_id").removeSuffix("Id").removeSuffix("_code")
            when {
                // saveUser's avatar: the uploaded file's code
                k == "avatar" && v.isJsonPrimitive -> rec.add(k, if (files.containsKey(v.asString)) image(v.asString) else JsonObject().apply { addProperty("code", v.asString) })
                // an empty code (a car typed in, not one of the garage) leaves the object sent
                v.isJsonPrimitive && n != k && k.endsWith("_code") && v.asString.isNotEmpty() -> rec.add(n, coll(n + "s").firstOrNull { it.str("code") == v.asString && it !== rec }?.deepCopy()
                    ?: dict(n).firstOrNull { it.str("code") == v.asString } ?: JsonObject().apply { addProperty("code", v.asString) })
                v.isJsonPrimitive && n != k -> dict(n).firstOrNull { it.int("identifier") == v.asNumOr0() }?.let { rec.add(n, it) }
                v.isJsonPrimitive && k.endsWith("Code") && files.containsKey(v.asString) -> rec.add(k.removeSuffix("Code"), image(v.asString))
                v.isJsonPrimitive && dict(k).isNotEmpty() -> { rec.remove(k); dict(k).firstOrNull { it.int("identifier") == v.asNumOr0() }?.let { rec.add(k, it) } }
                // a nested object: the stored record with its code, or the object with its ids resolved
                v.isJsonObject -> rec.add(k, coll(k + "s").firstOrNull { it.str("code").isNotEmpty() && it.str("code") == v.asJsonObject.str("code") && it !== rec }
                    ?.deepCopy() ?: JsonObject().also { merge(it, v.asJsonObject) })
                // arrays: image codes become images, ids the dictionary items they name
                v.isJsonArray -> rec.add(k, JsonArray().apply {
                    val d = dict(Commands.dictName(k))
                    v.asJsonArray.forEach { e ->
                        when {
                            e.isJsonPrimitive && (k in Commands.IMAGES || files.containsKey(e.asString)) -> add(image(e.asString))
                            e.isJsonPrimitive && k == "phones" -> add(JsonObject().apply { addProperty("phone", e.asString) })
                            e.isJsonPrimitive && d.isNotEmpty() -> (d.firstOrNull { it.int("identifier") == e.asNumOr0() }
                                ?: JsonObject().apply { addProperty("title", e.asString) }.takeIf { k == "tags" })?.let { add(it) } // a tag named by its text
                            // an uploaded file named by its code in an object (a post's media) gets the file itself
                            e.isJsonObject -> add(JsonObject().also { merge(it, e.asJsonObject); if (files.containsKey(it.str("code"))) it.add("file", image(it.str("code"))) })
                            else -> add(e)
                        }
                    }
                })
            }
            Commands.ALIASES[k]?.let { rec.add(it, rec.get(if (n != k) n else k)) }
            if ((k == "lat" || k == "lon") && v.isJsonPrimitive) rec.get("location")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.addProperty(if (k == "lat") "latitude" else "longitude", v.asString.toDoubleOrNull() ?: 0.0)
        }
        // a price sent gives the record its priceStr
        params.get("price")?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.let { rec.addProperty("priceStr", priceStr(it.toLong())) }
        if (rec.has("car") && rec.get("car").isJsonObject) rec.addProperty("title", carTitle(rec.getAsJsonObject("car")).ifEmpty { rec.str("title") })
        else if (rec.has("brand")) rec.addProperty("title", carTitle(rec).ifEmpty { rec.str("title") })
    }

    // a price as the app shows it: "9 100 000 ₸"
    private fun priceStr(price: Long) = "%,d".format(java.util.Locale.ROOT, price).replace(",", " ") + " " + data.getAsJsonObject("currency").str("symbol")

    private fun carTitle(car: JsonObject) = listOf("brand", "model").mapNotNull { car.get(it)?.takeIf { e -> e.isJsonObject }?.asJsonObject?.str("title") }
        .joinToString(" ") + (if (car.int("year") > 0) ", ${car.int("year")}" else "")

    // the record a command names: its code, else the first "..._code" param, else its id
    private fun ref(params: JsonObject) = (listOf("code", "objectId") + params.keySet().filter { it.endsWith("_code") || it.endsWith("Code") || it.endsWith("Id") })
        .map { params.str(it) }.firstOrNull { it.isNotEmpty() } ?: params.str("id")

    // a record by its code, else by its plate (when editing, only among the owner's records)
    private fun find(name: String, params: JsonObject, owner: Int? = null): JsonObject? {
        val code = ref(params)
        return coll(name).firstOrNull { code.isNotEmpty() && (it.str("code") == code || it.str("identifier") == code) }
            ?: coll(name).firstOrNull { params.has("grnz") && it.str("grnz") == params.str("grnz") && (owner == null || it.int("owner") == owner) }
    }

    // ---- filters and pages ----

    private val skip = setOf("page", "perPage", "search", "is_my", "lat", "lon", "radius", "refresh", "feed_id", "sortBy", "sort", "limit", "offset", "my", "d_id", "fingerprint", "referrer", "force", "carType")

    // in a list the "code" param names the parent (the post of comments); ids select when the record has that field, ranges only records that have it
    private fun filter(items: List<JsonObject>, params: JsonObject, parent: Boolean = false) = items.filter { matches(it, params, parent) }

    // getCarModificationForm: a step of the form (CAR_BODY, GASOLINE_TYPE, ...) lists the distinct kinds of the matching modifications
    private fun formStep(command: String, params: JsonObject, mods: List<JsonObject>): List<JsonObject> {
        val kind = mapOf("CAR_BODY" to "carBody", "GASOLINE_TYPE" to "gasolineType", "WHEEL_TYPE" to "wheelType", "TRANSMISSION_TYPE" to "transmissionType")[params.str("type")]
        if (command != "getCarModificationForm" || kind == null) return mods
        return mods.mapNotNull { it.getAsJsonObject(kind) }.distinctBy { it.int("identifier") }
    }

    private fun matches(rec: JsonObject, params: JsonObject, parent: Boolean = false): Boolean {
        if (parent && params.has("code") && rec.str("post_code") != params.str("code")) return false
        if (params.has("carType") && rec.has("carType") && rec.str("carType") != params.str("carType")) return false
        for ((k, v) in params.entrySet()) {
            if (k in skip || (parent && k == "code") || v.isJsonNull || v.isJsonObject) continue
            when {
                k.endsWith("_start") || k.endsWith("_end") -> {
                    val bound = (if (v.isJsonPrimitive) v.asString.toDoubleOrNull() else null) ?: continue
                    if (bound == 0.0) continue
                    val f = field(rec, k.substringBeforeLast("_")) ?: return false
                    val x = (if (f.isJsonPrimitive) f.asString.toDoubleOrNull() else null) ?: return false
                    if (if (k.endsWith("_start")) x < bound else x > bound) return false
                }
                v.isJsonArray -> {
                    if (v.asJsonArray.size() == 0) continue
                    val f = field(rec, Commands.PLURALS[k] ?: k.removeSuffix("s")) ?: continue
                    if (v.asJsonArray.none { same(f, it) }) return false
                }
                k in setOf("query", "text", "searchText", "q", "search_text", "name") && v.isJsonPrimitive -> {
                    if (!rec.toString().lowercase().contains(v.asString.lowercase())) return false
                }
                else -> {
                    if ((k.endsWith("_id") || k.endsWith("Id")) && v.isJsonPrimitive && v.asString == "0") continue
                    if (k == "type" && v.isJsonPrimitive && v.asJsonPrimitive.isNumber && rec.str("type").isNotEmpty() && rec.str("type").toIntOrNull() == null) continue // a post-type number asked of records typed by name (parts: SELL)
                    val f = field(rec, k.removeSuffix("_id").removeSuffix("Id").removeSuffix("_code")) ?: field(rec, k) ?: if (k in Commands.STRICT) return false else continue
                    if (!same(f, v)) return false
                }
            }
        }
        return true
    }

    private fun field(rec: JsonObject, name: String): JsonElement? =
        rec.get(name) ?: Commands.ALIASES[name]?.let { rec.get(it) } ?: rec.get("car")?.takeIf { it.isJsonObject }?.asJsonObject?.let { it.get(name) ?: it.get(name.removePrefix("car_")) }
            ?: rec.get("brand_id")?.takeIf { name == "brand" } ?: rec.get("model_id")?.takeIf { name == "model" }

    private fun same(f: JsonElement, v: JsonElement): Boolean {
        if (!v.isJsonPrimitive || v.asString.isEmpty()) return true
        if (f.isJsonObject) return listOf("identifier", "id", "code", "nickName").any { f.asJsonObject.get(it)?.let { x -> x.isJsonPrimitive && x.asString == v.asString } == true }
        if (f.isJsonArray) return f.asJsonArray.any { same(it, v) }
        return f.isJsonPrimitive && (f.asString == v.asString || (f.asJsonPrimitive.isNumber && v.asJsonPrimitive.isNumber && f.asDouble == v.asDouble))
    }

    // the list's order (sortBy): by price, year or date up or down, the least mileage, the newest year then the lowest price
    private fun sorted(items: List<JsonObject>, by: String): List<JsonObject> {
        fun num(r: JsonObject, f: String) = field(r, f)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull() ?: 0.0
        val order = when {
            by == "MILEAGE" -> compareBy<JsonObject> { num(it, "mileage") }
            by == "PRICE_YEAR" -> compareByDescending<JsonObject> { num(it, "year") }.thenBy { num(it, "price") }
            Regex("(PRICE|YEAR|DATE)_(ASC|DESC)").matches(by) -> compareBy<JsonObject> { num(it, by.substringBefore("_").lowercase().replace("date", "timestamp")) }
                .let { if (by.endsWith("DESC")) it.reversed() else it }
            else -> return items
        }
        return items.sortedWith(order)
    }

    // a search with criteria (post_search, search=true) is kept, once, in the user's search history with the objects its ids name
    private fun saveSearch(params: JsonObject, uid: Int) {
        if (params.keySet().all { it in setOf("page", "perPage", "search", "types", "sortBy", "carType") }) return
        val d = params.deepCopy().apply { listOf("page", "perPage", "search").forEach { remove(it) } }
        for ((k, v) in params.entrySet()) when {
            v.isJsonArray && k != "types" -> d.add(k.removeSuffix("s") + "Objects", JsonArray().apply { dict(Commands.dictName(k)).filter { v.asJsonArray.contains(it.get("identifier")) }.forEach { add(it) } })
            k.endsWith("_id") -> dict(k.removeSuffix("_id")).firstOrNull { it.int("identifier") == v.asNumOr0() }?.let { d.add(k.removeSuffix("_id") + "Object", it) }
        }
        coll("searchHistory").removeIf { it.int("owner") == uid && it.get("data") == d }
        coll("searchHistory").add(0, JsonObject().apply { addProperty("id", ++nextId); addProperty("identifier", nextId); addProperty("owner", uid); add("data", d) })
    }

    private fun page(items: List<JsonObject>, params: JsonObject, a: JsonObject): List<JsonObject> {
        val perPage = params.int("perPage").takeIf { it > 0 } ?: 20
        val page = params.int("page").takeIf { it > 0 } ?: 1
        a.addProperty("totalCount", items.size); a.addProperty("currentPage", page); a.addProperty("perPage", perPage)
        return items.drop((page - 1) * perPage).take(perPage)
    }
}

private fun JsonElement.asNumOr0(): Int = try { asInt } catch (e: Exception) { 0 }
internal fun JsonObject.str(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
internal fun JsonObject.int(k: String): Int = get(k)?.takeIf { it.isJsonPrimitive }?.asNumOr0() ?: 0
internal fun JsonObject.obj(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
