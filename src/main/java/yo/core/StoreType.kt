package yo.core

/** The name some callers use for [Store]. */
typealias StoreType = Store
