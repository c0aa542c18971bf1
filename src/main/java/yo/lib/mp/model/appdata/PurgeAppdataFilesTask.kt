/*
 * Moves application data files whose records have expired, or that have no record at all, out of
 * the app's appdata folder into a trash folder, then deletes the expired records. Starting the
 * task loads the file records asynchronously. When they arrive, onFileEntitiesReady walks every
 * file on disk, matches its relative path against the record paths and builds the list of paths to
 * move. A SafeMoveFilesTask does the move, and its finish callback deletes the records kept in
 * expiredEntities and then finishes this task; with nothing to purge the task finishes at once.
 */
package yo.lib.mp.model.appdata

import rs.core.AppContext
import rs.core.p
import rs.core.file.StorageDirs
import rs.core.service.CrashReporter
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.core.time.TimeUtil
import rs.lib.file.SafeMoveFilesTask
import yo.core.options.AppOptions
import yo.sqldelight.AppdataFileEntity
import java.io.File

class PurgeAppdataFilesTask : Task() {
    /**
     * Filled by onFileEntitiesReady before the move starts and read by cleanExpiredEntities after
     * it; while null, no records are deleted.
     */
    private var expiredEntities: ArrayList<AppdataFileEntity>? = null
    private val onMoveFiles = object : Task.Callback {
        override fun onFinish(event: TaskEvent) {
            val moveTask = event.getTask() as SafeMoveFilesTask
            val okCopyFiles = moveTask.isCopyOk()
            // If copying failed, the task ends without deleting any records, so the expired
            // records stay in the database.
            if (!okCopyFiles) {
                CrashReporter.setString("copiedFiles", moveTask.getPaths().contentToString())
                CrashReporter.recordException(Exception("Failed to copy files"))
                done()
            } else {
                val ok = moveTask.isSuccess()
                val srcDir = moveTask.getSrcDir()
                val dstDir = moveTask.getDstDir()

                val paths = moveTask.getPaths().joinToString(separator = "\n")
                rs.core.p(
                    """
    PurgeAppdataFilesTask. Files moved, okCopyFiles=$okCopyFiles, ok=$ok
    srcDir=$srcDir
    dstDir=$dstDir
    paths=$paths
    """.trimIndent()
                )
                cleanExpiredEntities()
                done()
            }
        }
    }

    /**
     * Treats every matched record as expired so that all recorded files are moved; records are
     * still deleted only if their time has really passed, see cleanExpiredEntities.
     */
    var debugPurgeAll: Boolean = false

    override fun doStart() {
        loadAppdataFileEntities()
    }

    private fun loadAppdataFileEntities() {
        val task = LoadAppdataFileEntities()
        task.onFinishCallback = object : Task.Callback {
            override fun onFinish(event: TaskEvent) {
                onFileEntitiesReady(task.entities)
            }
        }
        task.start()
    }


    /**
     * Called by [LoadAppdataFileEntities] when the file entity list is ready
     * @param entities File entity list.
     */
    internal fun onFileEntitiesReady(entities: List<AppdataFileEntity>) {
        val context = AppContext.getContext()
        val now = TimeUtil.currentTimeMillis()
        val appDataDir = File(context.filesDir, "appdata")

        val files = ArrayList<File>()
        deepCollectFiles(appDataDir, files)

        val purgePaths = ArrayList<String>()

        rs.core.p("Purging AppData files...")
        val parentPath = appDataDir.path

        // Expired entities of all files are gathered, for cleanExpiredEntities().
        val expiredEntities = ArrayList<AppdataFileEntity>()
        var i = 0
        while (i < files.size) {
            val file = files[i]
            val path = file.path
            // Each collected file comes from walking appDataDir, so this guards the substring
            // below; the crash keys are set before throwing so the report carries both paths.
            if (!path.startsWith(parentPath)) {
                CrashReporter.setString("path", path)
                CrashReporter.setString("parentPath", parentPath)
                throw IllegalStateException("path doesn't start with parentPath")
            }
            // Strips the folder and its separator: for parentPath /x/appdata and file
            // /x/appdata/a/b.json, relPath is a/b.json, the same form as entity paths.
            val relPath = file.path.substring(appDataDir.path.length + 1)

            var isRecordExists = false
            for (i in entities.indices) {
                val entity = entities[i]
                val entityPath = entity.path

                // A match works in both directions: the file is or sits under the entity path, or the
                // entity path sits under the file, at a path separator. Only the first matching
                // entity counts, because of the break.
                val isUnderEntity = relPath == entityPath || relPath.startsWith("$entityPath/")
                if (isUnderEntity || entityPath.startsWith("$relPath/")) {
                    isRecordExists = true
                    val entityTime = TimeUtil.toTimeMillis(entity.expirationTime)
                    val isExpired = now > entityTime || debugPurgeAll
                    if (isUnderEntity) {
                        if (isExpired) {
                            expiredEntities.add(entity)
                            rs.core.p("$relPath expired")
                            // A file inside an expired folder record moves the whole folder once:
                            // files a/1 and a/2 under entity a add only a.
                            if (relPath.startsWith("$entityPath/")) {
                                if (!purgePaths.contains(entityPath)) purgePaths.add(entityPath)
                            } else {
                                purgePaths.add(relPath)
                            }
                        } else {
                            // Milliseconds to days as a float, for the log only: 36 hours left
                            // gives 1.5.
                            val days = (entityTime - now).toFloat() / (24 * 60 * 60 * 1000)
                            rs.core.p("$relPath expires in $days days")
                        }
                    }

                    break
                }
            }

            // A file with no matching record is reported and moved as well.
            if (!isRecordExists && !purgePaths.contains(relPath)) {
                CrashReporter.setString("relativePath", relPath)
                CrashReporter.setInt("installVersionCode", AppOptions.getInstallVersionCode())
                CrashReporter.recordException(Exception("file entity not found"))
                rs.core.p("$relPath file missing in records")
                purgePaths.add(relPath)
            }
            i++
        }
        this.expiredEntities = expiredEntities

        if (purgePaths.size == 0) {
            rs.core.p("No files to purge. Done.")
            done()
            return
        }

        val srcDir = File(context.filesDir, "appdata")
        val dstDir = File(StorageDirs.getTrashDir(), "appdata")
        val task = SafeMoveFilesTask(srcDir, dstDir, purgePaths.toTypedArray())
        task.onFinishCallback = onMoveFiles
        task.start()
    }

    private fun cleanExpiredEntities() {
        val now = TimeUtil.currentTimeMillis()
        // Expiry is checked again against the current time, so under debugPurgeAll the records
        // that have not expired are kept.
        val expiredEntities = expiredEntities ?: return
        val it = expiredEntities.iterator()
        while (it.hasNext()) {
            val entity = it.next()
            val entityTime = TimeUtil.toTimeMillis(entity.expirationTime)
            if (now > entityTime) {
                it.remove()
                AppdataFileDatabase.delete(entity.path)
            }
        }
    }

    private fun deepCollectFiles(dir: File, files: ArrayList<File>) {
        // The filter only visits entries: it always returns false, so listFiles returns nothing
        // and results go into files. Directories are recursed into and never added, so empty
        // directories contribute nothing.
        dir.listFiles { dir, name ->
            if (name == null) return@listFiles false
            val file = File(dir, name)
            if (file.isDirectory) {
                deepCollectFiles(file, files)
                return@listFiles false
            }
            files.add(file)
            return@listFiles false
        }
    }
}
