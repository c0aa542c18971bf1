package rs.lib.mp.gl.ui

/** The first commit's [Button] under the name the landscape UI uses (its skin name is "RsButton"). */
typealias RsButton = Button
