/*
 * Checks, under Robolectric, how PurgeAppdataFilesTask moves files from files/appdata into
 * files/trash/appdata according to the AppdataFileDatabase records. Each test points
 * AppContext.context at the Robolectric application, writes real files, and inserts records of a
 * path relative to appdata and a timestamp. It then starts the task and checks isFinished right
 * away, followed by the files on disk and the rows left. A record may name a single file or a
 * whole directory.
 */
package yo.lib.mp.model.appdata

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.core.AppContext
import rs.core.service.CrashReporter
import yo.sqldelight.AppdataFileEntity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PurgeAppdataFilesTaskTest {
    @Test
    fun expiredAndUnknownFilesGoToTrash() {
        val context = RuntimeEnvironment.getApplication()
        AppContext.context = context
        val appdata = File(context.filesDir, "appdata")
        val trash = File(context.filesDir, "trash/appdata")
        // Two files sit under the directory old, one file will get a live record, and stray.txt
        // gets no record at all.
        for (path in listOf("old/a.png", "old/b.png", "new.png", "stray.txt")) {
            File(appdata, path).apply { parentFile!!.mkdirs() }.writeText(path)
        }
        // One record for the directory old, with a timestamp long past, covers both files under
        // it; new.png's far-future timestamp keeps it in place.
        AppdataFileDatabase.insert(AppdataFileEntity("old", "2000-01-01T00:00:00Z"))
        AppdataFileDatabase.insert(AppdataFileEntity("new.png", "2999-01-01T00:00:00Z"))

        val task = PurgeAppdataFilesTask()
        task.start()

        assertTrue(task.isFinished)
        // The expired dir moves whole, the file with no record moves, the live one stays.
        assertEquals("old/b.png", File(trash, "old/b.png").readText())
        assertTrue(File(trash, "stray.txt").exists())
        assertFalse(File(appdata, "old").exists())
        assertFalse(File(appdata, "stray.txt").exists())
        assertTrue(File(appdata, "new.png").exists())
        // The expired row goes with its files, and stray.txt never had a row, so only new.png's
        // row is left.
        assertEquals(listOf("new.png"), AppdataFileDatabase.selectAll().map { it.path })
    }

    @Test
    fun failedCopyKeepsFilesAndRecords() {
        val context = RuntimeEnvironment.getApplication()
        AppContext.context = context
        File(context.filesDir, "appdata/old.png").apply { parentFile!!.mkdirs() }.writeText("x")
        // A plain file at files/trash stands where the trash directory would have to be, so
        // copying into trash fails.
        File(context.filesDir, "trash").writeText("not a dir")
        AppdataFileDatabase.insert(AppdataFileEntity("old.png", "2000-01-01T00:00:00Z"))

        val task = PurgeAppdataFilesTask()
        task.start()

        assertTrue(task.isFinished)
        assertTrue(File(context.filesDir, "appdata/old.png").exists())
        assertEquals(listOf("old.png"), AppdataFileDatabase.selectAll().map { it.path })
        // On that failure an exception with this message is reported, and neither the file nor its
        // record is removed.
        assertEquals("java.lang.Exception: Failed to copy files", CrashReporter.reports.last())
    }

    @Test
    fun aFileIsMatchedToItsOwnRecordNotToAShorterNameItStartsWith() {
        val context = RuntimeEnvironment.getApplication()
        AppContext.context = context
        val appdata = File(context.filesDir, "appdata")
        File(appdata, "older.png").apply { parentFile!!.mkdirs() }.writeText("x")
        // The expired record old is a text prefix of older.png; older.png must follow its own
        // far-future record, and even the expired old row is expected to stay.
        AppdataFileDatabase.insert(AppdataFileEntity("old", "2000-01-01T00:00:00Z"))
        AppdataFileDatabase.insert(AppdataFileEntity("older.png", "2999-01-01T00:00:00Z"))

        val task = PurgeAppdataFilesTask()
        task.start()

        assertTrue(task.isFinished)
        assertTrue(File(appdata, "older.png").exists())
        assertEquals(setOf("old", "older.png"), AppdataFileDatabase.selectAll().map { it.path }.toSet())
    }
}
