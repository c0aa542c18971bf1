package rs.lib.file

import rs.core.RsError
import rs.core.task.Task
import java.io.File
import java.io.IOException

/**
 * Moves [paths] (files or dirs, relative to [srcDir]) to the same relative places under [dstDir]: every path is
 * copied first, and the sources are deleted only when all copies succeeded. It succeeds when every source is gone.
 */
class SafeMoveFilesTask(
    private val srcDir: File,
    private val dstDir: File,
    private val paths: Array<String>,
) : Task() {
    private var copyOk = false

    fun isCopyOk(): Boolean = copyOk

    fun getPaths(): Array<String> = paths

    fun getSrcDir(): File = srcDir

    fun getDstDir(): File = dstDir

    override fun doStart() {
        copyOk = try {
            paths.all { File(srcDir, it).copyRecursively(File(dstDir, it), overwrite = true) }
        } catch (e: IOException) {
            false
        }
        when {
            !copyOk -> errorFinish(RsError("copyFailed", "Failed to copy files"))
            // Every source is deleted even when one fails.
            !paths.map { File(srcDir, it).deleteRecursively() }.all { it } ->
                errorFinish(RsError("deleteFailed", "Failed to delete moved files"))
            else -> done()
        }
    }
}
