package yo.host

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.IdentityHashMap
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.core.Clock
import rs.core.DebugFlags
import rs.core.MpLogger
import rs.core.p
import rs.core.event.ObservableValue
import rs.core.time.Ticker
import rs.lib.mp.math.Vector2
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.pixi.font.TextField
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.ui.Tooltip
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ScriptCommand
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeWeather
import yo.lib.mp.gl.ui.landscape.LandscapeActionButton
import yo.lib.mp.gl.ui.landscape.LandscapeActionsPanel
import yo.lib.mp.gl.view.screen.YoWindowScreen
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.ui.LandscapeActionsJson
import yo.host.billing.HostBillingServiceFactory
import yo.nativeland.village.VillageLandscape

/**
 * The console start: does what the app around the village landscape does. It creates the landscape
 * context from [args] (`[yyyy-MM-dd[THH:mm]] [country code] [no|rain|snow] [temperature °C]`; by
 * default noon today, no country, fine weather), creates, loads, attaches and plays the village
 * with its actions panel, and hands it typed lines (see [handle]).
 */
class VillageConsole(args: Array<String>) {
    val time: Long = args.getOrNull(0)?.let { parseTime(it) }
        ?: LocalDate.now().atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli()
    val context = LandscapeContext(time, args.getOrNull(1)?.ifEmpty { null })
    val info = LandscapeInfo("village", loadManifest())
    val landscape = VillageLandscape()
    private val stage = Stage()
    private val screen = YoWindowScreen()
    val billingController = BillingController()
    lateinit var panel: LandscapeActionsPanel
        private set

    /**
     * The actors' scripts that have started and not ended yet, each with its depth in its actor's
     * chain: 0 is the actor's own script, deeper ones are the scenes and behaviours it runs.
     */
    val runningScripts = IdentityHashMap<ScriptRunnable, Int>()

    var isQuit = false
        private set

    init {
        args.getOrNull(2)?.let { context.setWeather(LandscapeWeather(args.getOrNull(3)?.toFloatOrNull() ?: Float.NaN, it)) }
        Clock.setTime(time)
    }

    /**
     * Creates the landscape, runs its load task to its end, attaches it, plays it, starts billing
     * (which finds the licence that the panel's lock reads), adds the panel.
     */
    fun start() {
        landscape.init(context, info, Renderer(), stage, "assets://landscape/village")
        info.onChange.add { delta -> landscape.applyInfoChange(delta) }
        val task = landscape.createLoadTask()
        task.start()
        while (!task.isFinished()) Ticker.main.tick(TICK_MS)
        landscape.attach()
        landscape.setPlay(true)
        YoModel.billingServiceFactory = HostBillingServiceFactory()
        billingController.start()
        panel = LandscapeActionsPanel(landscape, screen)
        stage.addChild(screen)
        screen.addChild(panel)
        p("village started: ${context.moment.getSeasonId()}, culture ${context.getCulture()}")
    }

    /** Advances the one clock by [ms], then reports the actors' scripts that have started since. */
    fun advance(ms: Long) {
        Ticker.main.tick(ms)
        if (landscape.isAttached) traceScripts(stage)
    }

    private fun traceScripts(dob: DisplayObject) {
        if (dob is LandscapeActor) {
            var script = dob.script
            var depth = 0
            while (script != null) {
                if (script.isRunning) trace(script, depth, "${dob.name ?: dob::class.simpleName}: ${script::class.simpleName}")
                script = script.subScript ?: ((script as? ScriptArenaActor)?.commandProcessor?.currentCommand as? ScriptCommand)?.child
                depth++
            }
        }
        if (dob is DisplayContainer) dob.children.toList().forEach { traceScripts(it) }
    }

    private fun trace(script: ScriptRunnable, depth: Int, line: String) {
        if (runningScripts.containsKey(script)) return
        runningScripts[script] = depth
        p("$line started")
        script.onFinishSignal.add { _: ScriptRunnable ->
            runningScripts.remove(script)
            p("$line ended")
        }
    }

    /**
     * One typed line: `actions` lists the panel's buttons, `tap <id>` clicks one; `shot <id>`,
     * `track <id>`, `stop_tracks`, `play`, `pause`, the switches `foreground`, `nav_graph`,
     * `actor_trace` (show_foreground, show_nav_graph, show_actor_trace of the landscape's info),
     * `ignore_actors` and `coordinates` (the debug flags), `touch <x> <y>` or `touch <actor name>`,
     * `quit`;
     * anything else is an action or command id with an optional argument: one that the panel holds
     * goes the way a tap on its button goes (the panel's lock decides), any other is handed to the
     * landscape as a chosen action is. Returns false for an id that the landscape does not know.
     */
    fun handle(line: String): Boolean {
        val words = line.trim().split(Regex("\\s+"))
        val word = words[0]
        val argument = words.getOrNull(1)
        when (word) {
            "" -> {}
            "quit", "exit" -> isQuit = true
            "play" -> landscape.setPlay(true)
            "pause" -> landscape.setPlay(false)
            "shot" -> landscape.makeShot(argument ?: "") { p("shot ${argument}: done") }
            "track" -> landscape.playTrack(argument ?: "")
            "stop_tracks" -> landscape.stopTracks()
            "foreground" -> toggleInfoSwitch("show_foreground", !landscape.isForegroundShown)
            "nav_graph" -> toggleInfoSwitch("show_nav_graph", !info.getBoolean("show_nav_graph"))
            "actor_trace" -> toggleInfoSwitch("show_actor_trace", !info.getBoolean("show_actor_trace"))
            "ignore_actors" -> toggle(word, DebugFlags.ignoreActors)
            "coordinates" -> toggle(word, DebugFlags.showCoordinatesTooltip)
            "actions" -> listActions()
            "tap" -> tap(argument ?: "", words.getOrNull(2))
            "touch" -> touch(argument, words.getOrNull(2))
            else -> if (isPanelAction(word)) tap(word, argument) else if (!landscape.runAction(word, argument)) {
                p("unknown command: $word")
                return false
            }
        }
        // What the line started is reported at once: a script may end within the next tick.
        if (landscape.isAttached) traceScripts(stage)
        return true
    }

    /** Sets the switch [key] of the landscape's custom settings to [on], keeping the other switches. */
    private fun toggleInfoSwitch(key: String, on: Boolean) {
        info.setCustomJson(JsonObject((info.getCustomJson() ?: JsonObject(emptyMap())) + (key to JsonPrimitive(on))))
        info.apply()
        p("$key: $on")
    }

    private fun toggle(word: String, flag: ObservableValue<Boolean>) {
        flag.value = !flag.value
        p("$word: ${flag.value}")
    }

    private fun listActions() {
        val selected = panel.selectedCategoryId
        for (category in panel.actionsModel.categories) {
            panel.selectedCategoryId = category.id
            for (action in category.actions) {
                if (action.isDevelopment && !MpLogger.rd) continue
                val button = findButton(action.id)
                p("${category.id} ${action.id} available=${action.isAvailable} paid=${button?.paid ?: action.isPaid}")
            }
        }
        panel.selectedCategoryId = selected
    }

    /** Whether the panel holds the action [id] for the user to tap (development ones only when shown). */
    private fun isPanelAction(id: String): Boolean =
        panel.actionsModel.categories.any { category -> category.actions.any { it.id == id && (!it.isDevelopment || MpLogger.rd) } }

    /** Clicks the button of the action [id], in the first category that shows it with [argument], else with any. */
    private fun tap(id: String, argument: String?) {
        val categories = panel.actionsModel.categories.filter { category -> category.actions.any { it.id == id } }
        for (category in categories.sortedBy { category -> category.actions.none { it.id == id && it.argument == argument } }) {
            panel.selectedCategoryId = category.id
            val button = findButton(id) ?: continue
            button.clicked.dispatch(button)
            return
        }
        p("no button: $id")
    }

    /**
     * Touches the landscape at the stage point ([x], [y]), or, given a name alone, a unit above where
     * the first actor of that name stands (the hit areas end at the feet): a press, a move with the
     * pointer down and a release, as the app's screen hands them, to the stage's onMotion and to the
     * onMotion of each interactive object of the landscape that the point hits, the release to their
     * onTap too. Prints the point and what it hit, then the tooltip's text when the touch set it.
     */
    private fun touch(x: String?, y: String?) {
        val named = if (y == null) descendants(landscape.nest).filter { it is LandscapeActor && it.name == x } else emptyList()
        val actor = named.firstOrNull()?.apply { updateWorldTransform() }
        val px = actor?._worldTransform?.get(4) ?: x?.toFloatOrNull()
        val py = actor?.let { it._worldTransform[5] - 1f } ?: y?.toFloatOrNull()
        if (px == null || py == null) {
            p(if (y == null && x != null) "touch: no actor $x" else "touch: give <x> <y> or an actor's name")
            return
        }
        val hits = descendants(landscape.nest).filter { it.isInteractive && it.hitTest(px, py) }
        p("touch $px $py${actor?.let { " ($x, the first of ${named.size})" } ?: ""}: " +
            hits.joinToString { it.name ?: it::class.simpleName.toString() }.ifEmpty { "nothing" })
        val tooltip = tooltipText()
        for (type in listOf(TouchEvent.DOWN, TouchEvent.MOVE, TouchEvent.UP)) {
            val e = TouchEvent(type, px, py)
            hits.forEach { it.onMotion.dispatch(e) }
            stage.onMotion.dispatch(e)
            if (e.isUp) hits.forEach { it.onTap.dispatch(e) }
        }
        // The tooltip takes a new text each time it is shown.
        tooltipText()?.let { if (it !== tooltip) p("tooltip: $it") }
    }

    private fun tooltipText(): String? = (descendants(landscape.nest).firstOrNull { it.parent is Tooltip } as TextField?)?.getText()

    private fun descendants(dob: DisplayObject): List<DisplayObject> =
        listOf(dob) + ((dob as? DisplayContainer)?.children?.flatMap { descendants(it) } ?: emptyList())

    private fun findButton(id: String): LandscapeActionButton? =
        panel.actionsContainer.contentContainer.children.firstOrNull { it.name == id } as LandscapeActionButton?

    companion object {
        const val TICK_MS = 16L

        private fun parseTime(s: String): Long =
            (if ('T' in s) LocalDateTime.parse(s) else LocalDate.parse(s).atTime(12, 0)).toInstant(ZoneOffset.UTC).toEpochMilli()

        /** The village's manifest, shipped as a resource: its orientations and actions go into the landscape's info. */
        fun loadManifest(): LandscapeManifest {
            val text = checkNotNull(VillageConsole::class.java.getResource("/landscape/village/manifest.json")).readText()
            val root = Json.parseToJsonElement(text).jsonObject
            val orientations = root.getValue("orientations").jsonArray.map { orientation ->
                val (x, y) = orientation.jsonObject.getValue("pivot").jsonArray.map { it.jsonPrimitive.float }
                val (width, height) = orientation.jsonObject.getValue("undisclosedSize").jsonArray.map { it.jsonPrimitive.float }
                LandscapeManifest.OrientationInfo(Vector2(x, y), LandscapeManifest.Size(width, height))
            }
            return LandscapeManifest(LandscapeActionsJson.read(root.getValue("actions").jsonObject), orientations)
        }
    }
}

/** Starts the village and reads commands from standard input, advancing the clock in real time. */
fun main(args: Array<String>) {
    val console = VillageConsole(args)
    console.start()
    val lines = LinkedBlockingQueue<String>()
    thread(isDaemon = true) {
        System.`in`.bufferedReader().forEachLine { lines.put(it) }
        lines.put("quit")
    }
    var last = System.currentTimeMillis()
    while (!console.isQuit) {
        while (true) console.handle(lines.poll() ?: break)
        val now = System.currentTimeMillis()
        console.advance(now - last)
        last = now
        Thread.sleep(VillageConsole.TICK_MS)
    }
    console.landscape.dispose()
}
