package yo.core

/** The store a build is made for. */
enum class Store {
    PLAY_STORE,
    RUSTORE,
    BETA,
    HUAWEI,
    APPBAZAR
}
