/*
 * Maps a command class to its creator functions, which are tried in registration order. create
 * passes the arguments to each creator and returns the first command built without throwing, with
 * its type set to the requested class.
 */
package yo.lib.mp.gl.landscape.arena.command

import kotlin.reflect.KClass

class CommandFactory {

    private val creators = LinkedHashMap<KClass<*>, MutableList<(Array<out Any?>) -> ArenaCommand>>()

    fun register(id: KClass<*>, creatorFunc: (Array<out Any?>) -> ArenaCommand){
        // Registering the same class again appends another creator rather than replacing the
        // existing one.
        val list = creators.getOrPut(id, {
            mutableListOf()
        })
        list.add(creatorFunc)
    }

    fun create(id: KClass<*>, vararg args: Any?): ArenaCommand {
        val creator = creators[id] ?: throw NoSuchElementException("Unregistered type: $id")

        // Any Exception or Error from a creator is swallowed and the next creator is tried. If
        // every creator fails, NoSuchElementException is thrown.
        for (creatorFunc in creator){
            try {
                return creatorFunc(args)
                    .apply { this.type = id }
            } catch (e: Exception){
                // constructor mismatched
            } catch (e: Error){
                // constructor mismatched
            }
        }

        throw NoSuchElementException("Unregistered constructor for $id")
    }
}
