/*
 * Turns landscape actions on or off by the current season and culture. start() records the season
 * id and culture, subscribes to context changes and runs a first pass. After that, onContextChange
 * re-runs the pass only when the season or culture really differs. Each pass walks every action of
 * every manifest category and sets its availability. Listeners learn of the result through
 * landscape.onActionsChange. dispose() removes the subscription that start() added.
 */
package yo.nativeland.village

import rs.core.event.DeltaEvent
import rs.core.event.Event
import yo.core.location.moment.MomentModel
import yo.lib.mp.gl.landscape.context.Culture
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.model.landscape.LandscapeActions

class SeasonalActionController(private val landscape: VillageLandscape) {
    /**
     * Safe to call before start(), since removing a handler that was never added touches neither
     * lateinit field.
     */
    fun dispose() {
        landscape.getContext().onChange.remove(::onContextChange)
    }

    private val winterActionIds = arrayOf("sled", "figure_skate", "pair_figure_skate", "ski", "snowman", "snowball", "snow_angels", "cow_figure_skate", "pig_ski", "sled_ride")
    private val summerActionIds = arrayOf("sunbathe", "swim", "duck", "spade", "mushroom", "butterfly", "firefly", "bug", "dragonfly", "stork")

    lateinit var currentSeasonId: String
    lateinit var currentCulture: Culture

    val moment: MomentModel
        get() = landscape.getContext().location.moment

    val landscapeActions: LandscapeActions
        get() = landscape.getLandscapeInfo().getManifest().requireActions

    fun start() {
        // Both fields must be set before updateActions() reads them, which is why they are
        // assigned ahead of the subscription and the first pass.
        currentSeasonId = moment.getSeasonId()
        currentCulture = landscape.context.getCulture()
        landscape.context.onChange.add(::onContextChange)
        updateActions()
    }

    private fun onContextChange(e: Event?) {
        val delta = (e as DeltaEvent).delta as LandscapeContextDelta
        // Only a full change or a location change can bring a new season or culture, so other
        // deltas are ignored.
        val isSeasonChange =
            delta.all || delta.locationChanged

        if (isSeasonChange) {
            val seasonId = moment.getSeasonId()
            val newCulture = landscape.context.getCulture()
            // Cultures are compared by identity. A location change that keeps both the season and
            // the culture triggers no pass and no onActionsChange dispatch.
            if (currentSeasonId != seasonId || currentCulture !== newCulture) {
                currentSeasonId = seasonId
                currentCulture = newCulture
                updateActions()
            }
        }
    }

    /**
     * Every path through the loop calls setAvailable, so a later pass turns an action back on once
     * its restriction no longer holds.
     */
    private fun updateActions() {
        val actionCategories = landscapeActions.getCategories()
        var categoryIndex = 0
        val n = actionCategories.size
        while (categoryIndex < n) {
            val actions = actionCategories[categoryIndex].getActions()
            for (action in actions) {

                // && binds tighter than ||. Winter actions are off in any season but "winter", and
                // summer actions are off only in "winter". For example, "ski" in "summer" is off,
                // while "swim" in "naked" stays on.
                if (winterActionIds.contains(action.getId()) && currentSeasonId != "winter" || summerActionIds.contains(action.getId()) && currentSeasonId == "winter") {
                    action.setAvailable(false)
                    continue
                }

                // The scythe is available only in "summer" and "autumn"; continue skips the
                // culture rules below.
                if (action.getId() == "scythe" && currentSeasonId != "summer" && currentSeasonId != "autumn") {
                    action.setAvailable(false)
                    continue
                }

                // Culture restrictions disable the culture's visitors; season restrictions only the
                // New Year actions
                val isRestricted = action.getId() == "baba_yaga" && currentCulture !== Culture.RUSSIA ||
                            action.getId() == "witch" && currentCulture === Culture.RUSSIA ||
                            action.getId() == "gorynych" && currentCulture !== Culture.RUSSIA ||
                            action.getId() == "dragon" && currentCulture === Culture.RUSSIA ||
                            action.getId() == "moroz" && currentCulture !== Culture.RUSSIA
                // Only "winter" and "naked" count as New Year seasons.
                val isOutOfSeason = currentSeasonId != "winter" && currentSeasonId != "naked"

                val isNewYearAction = action.getId() == "moroz" || action.getId() == "santa"
                // For example, "moroz" in "spring" under RUSSIA is not restricted but is out of
                // season and a New Year action, so it ends up unavailable.
                action.setAvailable(!(isRestricted || isOutOfSeason && isNewYearAction))
            }
            ++categoryIndex
        }
        // Dispatched once per pass, after all categories are updated, even if no availability
        // changed.
        landscape.onActionsChange.dispatch()
    }
}
