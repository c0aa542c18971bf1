package rs.core.file

import rs.core.AppContext
import java.io.File

object StorageDirs {
    /**
     * Where files go that the app no longer needs: filesDir/trash.
     */
    @JvmStatic
    fun getTrashDir(): File = File(AppContext.getContext().filesDir, "trash")
}
