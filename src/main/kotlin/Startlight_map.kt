/*
 * On construction, gives every player currently on the server a starlight forest biome map through
 * the maps script imported from lost_in_space/maps.kts, and main runs this class as a compiled
 * script.
 */
import kotlin.script.experimental.jvm.runCompiledScript
import ru.elrovex.hollowengine.common.scripting.annotations.Import
import ru.elrovex.hollowengine.common.utils.getCurrentServer

@Import(file = ["lost_in_space/maps.kts"])
class Startlight_map(private val maps: Maps) {

    init {
        // Only players online when the instance is created get the map.
        getCurrentServer().playerList.players.forEach { player ->
            maps.giveBiomeMap(
                player,
                "eternal_starlight:starlight_forest",
                "Карта: звездосветный лес"
            )
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            runCompiledScript(Startlight_map::class.java, *args)
        }
    }
}
