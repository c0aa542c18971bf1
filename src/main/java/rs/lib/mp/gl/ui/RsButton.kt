package rs.lib.mp.gl.ui

/** [Button] under the name the landscape UI uses (its skin name is "RsButton"). */
typealias RsButton = Button
