/*
 * Supplies four weighted idle animations for the grandpa coffee break, with sniffing weighted far
 * below the others.
 */
package yo.nativeland.village.grandpa

class CoffeeScene : CoffeeBreakBase("grandpa_coffee") {
	override val choices: Array<Pair<Float, String>>
		get() = arrayOf(
			0.5f to "coffee/idle",
			0.5f to "coffee/idle2",
			0.1f to "coffee/idle_sniff",
			0.5f to "coffee/idle_eat_snack")

	companion object {
	}
}
