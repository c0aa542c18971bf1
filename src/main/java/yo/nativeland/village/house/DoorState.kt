package yo.nativeland.village.house

/** Whether the house door is open; set by the door scene from its animation events. */
class DoorState {
    private var open = false

    fun isOpen(): Boolean = open

    fun setOpen(value: Boolean) {
        open = value
    }
}
