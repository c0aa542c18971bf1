package yo.lib.mp.gl.landscape.context

import java.util.TimeZone
import rs.core.event.DeltaEvent
import rs.core.event.TypedSignal
import rs.core.task.Task
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel

/**
 * What the landscape shows depends on: the moment (date, so season), the location (so culture),
 * the weather, and the light. Each change is sent on [onChange] as a DeltaEvent whose delta is a
 * LandscapeContextDelta.
 */
class LandscapeContext(timeMs: Long, countryCode: String? = null, timeZone: TimeZone = TimeZone.getTimeZone("UTC")) {
    val onChange = TypedSignal<DeltaEvent>()

    val moment = LandscapeMoment(timeMs, timeZone)

    /** The moment under the name scripts read it by. */
    val timeContext: LandscapeMoment
        get() = moment

    var countryCode: String? = countryCode
        private set

    var weather = LandscapeWeather()
        private set

    /** Colour (0xRRGGBB) of the scene's ambient light and of the direct light. */
    var ambientColor = 0xffffff
        private set
    var lightColor = 0xffffff
        private set

    var isProjectionReady = true

    private var uiLoadTask: Task? = null

    /** The context under the name actors read it by. */
    val landscapeContext: LandscapeContext
        get() = this

    val viewContext = ViewContext()

    /** The location: its moment. */
    val location = Location(moment)

    val cultureController = CultureController(this)

    /** How strongly the light falls (0 to 1) and the tint of the scene (0xRRGGBB). */
    val lighting = Lighting()
    val tintColor = Value(0xffffff) { dispatch(LandscapeContextDelta().apply { light = true }) }

    @JvmField
    var eggHuntModel = EggHuntModel()

    /** The context under the name that scenes refresh it by. */
    val eventHub: LandscapeContext
        get() = this

    /** Sends a change of everything, so every listener reads the context anew. */
    fun refresh() = invalidateAll()

    fun getCulture(): Culture = Culture.forCountry(countryCode)

    /** The one season value (the moment's), under the names the callers read it by. */
    val seasonId: String
        get() = moment.getSeasonId()

    fun getSeasonModel(): LandscapeMoment = moment

    fun getSeasonState(): LandscapeMoment = moment

    fun getSeasonContext(): LandscapeMoment = moment

    val astro = Astro()

    /** The landscape is never shown mirrored here. */
    fun isFlipped(): Boolean = false

    fun getUiLoadTask(): Task? = uiLoadTask

    fun setUiLoadTask(task: Task?) {
        uiLoadTask = task
    }

    fun setTime(ms: Long) {
        moment.timeMs = ms
        dispatch(LandscapeContextDelta().apply { time = true; light = true })
    }

    fun setLocation(locationId: String, countryCode: String?, timeZone: TimeZone) {
        moment.locationId = locationId
        moment.timeZone = timeZone
        val cultureBefore = getCulture()
        this.countryCode = countryCode
        dispatch(LandscapeContextDelta().apply { locationChanged = true; time = true; light = true })
        if (getCulture() != cultureBefore) cultureController.onChange.dispatch(cultureController)
    }

    fun setWeather(weather: LandscapeWeather) {
        this.weather = weather
        dispatch(LandscapeContextDelta().apply { this.weather = true })
    }

    fun setLight(ambientColor: Int, lightColor: Int) {
        this.ambientColor = ambientColor
        this.lightColor = lightColor
        dispatch(LandscapeContextDelta().apply { light = true })
    }

    /** Sends a change of everything (after the host has set the context up). */
    fun invalidateAll() {
        dispatch(LandscapeContextDelta().apply { all = true })
    }

    private fun dispatch(delta: LandscapeContextDelta) {
        onChange.dispatch(DeltaEvent(delta))
    }

    /** The wind's speed in m/s (signed by its direction), of the weather. */
    val windSpeed: Float
        get() = weather.windSpeed

    /**
     * A counting lock the host holds while the landscape must not start things (e.g. while a shot
     * is made): parts that spawn actors wait while it is held.
     */
    val lock = Lock()

    class Lock {
        private var count = 0

        fun lock() {
            count++
        }

        fun unlock() {
            check(count > 0) { "not locked" }
            count--
        }

        fun isLocked(): Boolean = count > 0
    }

    /** The location (its moment) under the call form. */
    @JvmName("getLocationFun") fun getLocation(): Location = location

    /** Content options of the landscape: its restrictions (none in force unless set). */
    private val options = Options()

    fun getOptions(): Options = options

    class Options {
        private val restrictions = Restrictions()

        fun getRestrictions(): Restrictions = restrictions
    }

    class Restrictions {
        private var active = false

        fun isActive(): Boolean = active

        fun setActive(value: Boolean) {
            active = value
        }
    }

    /** The light under the call form. */
    fun getLight(): Lighting = lighting

    /** The sounds of the landscape (what sound loops are made for; the stand-in sounds play nothing). */
    val soundManager: Any? = null

    /** A tap on an actor of [kind] ("animal" ...): an analytics line, here a log line. */
    fun reportTap(kind: String) {
        rs.core.p("tap: $kind")
    }

    inner class Location(val moment: LandscapeMoment) {
        private val info = LocationInfo()

        fun getInfo(): LocationInfo = info

        /** The tradition of the context's country. */
        fun getRegion(): Region = getCulture()
    }

    /** What is known of the location: its climate (the calendar's seasons). */
    class LocationInfo {
        private val climate = yo.core.location.climate.Climate()

        fun getClimate(): yo.core.location.climate.Climate? = climate
    }

    /**
     * Stand-in for the sun's place at the location and moment: night is from 21:00 to 6:00 local
     * time, and the sun's elevation follows a plain day curve of the local hour.
     */
    inner class Astro {
        fun isNight(): Boolean = moment.localHour >= 21 || moment.localHour < 6

        /**
         * The sun's elevation in degrees: a day curve of the local hour, 0 at 6:00 and 18:00,
         * 50 at noon, -50 at midnight (below -6 it is night).
         */
        fun getSunElevation(): Double = 50.0 * kotlin.math.sin(2.0 * Math.PI * (moment.localHour - 6) / 24.0)
    }

    inner class Lighting {
        val intensity = Value(1.0) { dispatch(LandscapeContextDelta().apply { light = true }) }

        /** Whether it is dark: night at the location. */
        val darkness = Darkness()
    }

    inner class Darkness {
        fun isDark(): Boolean = astro.isNight()
    }

    /** A value of the context; setting another one sends a change. */
    class Value<T>(initial: T, private val onSet: () -> Unit) {
        var value: T = initial
            private set

        fun setValue(v: T) {
            if (value == v) return
            value = v
            onSet()
        }
    }

    /** The view the landscape is seen through; only the camera height is read. */
    class ViewContext {
        val camera = ViewCamera()
    }

    class ViewCamera {
        val position = CameraPosition()
    }

    class CameraPosition {
        var height = 0.0
    }
}
