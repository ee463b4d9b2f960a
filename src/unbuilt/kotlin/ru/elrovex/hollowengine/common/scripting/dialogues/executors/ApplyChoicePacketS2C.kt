/*
 * Server-to-client packet that delivers the choice strings to the client, which answers by sending
 * the picked index back in ApplyChoicePacketC2S.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.executors

import ru.elrovex.hc.common.network.HollowPacketV2
import ru.elrovex.hc.common.network.Packet
import ru.elrovex.hc.common.network.send

@HollowPacketV2
class ApplyChoicePacketS2C : Packet<ChoicesContainer>({ _, choices ->
    Thread {
        ApplyChoicePacketC2S().send(DIALOGUE_SCREEN.applyChoices(choices.choices))
    }.start()
})
