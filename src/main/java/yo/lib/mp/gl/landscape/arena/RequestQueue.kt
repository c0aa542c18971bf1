package yo.lib.mp.gl.landscape.arena

/**
 * Requests that scripts post to their arena ("appear" when a script starts): each is kept, in
 * order, and handed to the arena's [handler].
 */
class RequestQueue(private val handler: (Request) -> Unit = {}) {
    val requests = ArrayList<Request>()

    fun add(request: Request) {
        requests.add(request)
        handler(request)
    }

    open class Request(val type: String, val script: ScriptArenaActor, val isExclusive: Boolean = false)
}
