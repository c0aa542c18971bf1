/*
 * Loads every stored app-data file record into entities synchronously in doStart; entities stays
 * empty until the task starts.
 */
package yo.lib.mp.model.appdata

import rs.core.task.Task
import yo.sqldelight.AppdataFileEntity

/**
 * Reads all app-data file records.
 */
class LoadAppdataFileEntities : Task() {
    var entities: List<AppdataFileEntity> = emptyList()
        private set

    override fun doStart() {
        entities = AppdataFileDatabase.selectAll()
        done()
    }
}
