package app.zendavo

import app.action.Action as ActionModel
import discover.deeplink.ZendaVo

sealed class ZendaVoIntent {
    data class Load(
        val zendaVo: ZendaVo,
    ) : ZendaVoIntent()

    data class Action(
        val actionModel: ActionModel,
    ) : ZendaVoIntent()

    /**
     * Carries the take-over action that was handled and the action to go on with; both may be the
     * same action.
     */
    data class ConsumeTakeOverAction(
        val takeOverAction: ActionModel,
        val nextAction: ActionModel,
    ) : ZendaVoIntent()
}
