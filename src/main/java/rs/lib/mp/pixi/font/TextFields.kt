package rs.lib.mp.pixi.font

/** Creates text fields (stand-in: plain [TextField]s). */
object TextFields {
    fun create(style: TextStyle): TextField = TextField(style)
}
