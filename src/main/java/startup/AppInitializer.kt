/*
 * Each init sets a volatile flag that any thread sees at once.
 */
package startup

/**
 * Start-up work that has to run once, from attachBaseContext.
 */
object AppInitializer {
    @Volatile
    var initialized = false
        private set

    fun init() {
        initialized = true
    }
}
