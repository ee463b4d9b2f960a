/*
 * Forwards a mod id's display name to ClientEvents only on the physical client; on any other side
 * the call does nothing.
 */
package ru.elrovex.hollowengine.common.scripting.content

import ru.elrovex.hc.client.utils.isPhysicalClient
import ru.elrovex.hollowengine.client.ClientEvents

object Mods {
    fun set(modid: String, name: String) {
        if(isPhysicalClient()) {
            ClientEvents.setModName(modid, name)
        }
    }
}
