package rs.lib.mp.gl.ui

/** A skin that shows a pressed look. */
interface IPressable {
    fun setPressed(value: Boolean)
}
