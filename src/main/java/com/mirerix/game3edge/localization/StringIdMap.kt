/*
 * Maps each SID to its Android string resource id. The map is filled once, in init, when the
 * object is first used, and a lookup for an unlisted SID throws instead of returning null.
 */
package com.mirerix.game3edge.localization

import com.mirerix.game3edge.R

object StringIdMap : HashMap<SID, Int>() {
    /**
     * Every SID that StringProviderImpl is asked for must appear here. A SID added without a line
     * here still compiles but fails at runtime when that string is requested. If a SID were listed
     * twice, mapOf would keep the later resource id.
     */
    init {
        putAll(
            mapOf(
                SID.LOADING_SCENE_LOADING to R.string.loading,
                SID.PRODUCT_TYPE_X1 to R.string.product_type_x1,
                SID.PRODUCT_TYPE_X5 to R.string.product_type_x5,
                SID.PRODUCT_TYPE_X20 to R.string.product_type_x20,
                SID.ABOUT_MENU to R.string.about_menu,
                SID.ABOUT_HELP to R.string.about_help,
                SID.ABOUT_EXIT to R.string.about_exit,
                SID.GET_PROMO to R.string.get_promo_btn,
                SID.PROMO_LABEL to R.string.get_promo_label,
                SID.HINT_CTA_NO to R.string.hint_cta_no_btn,
                SID.HINT_CTA_APPLY to R.string.hint_cta_apply_btn,
                SID.HINT_CTA_MESSAGE to R.string.hint_cta_message,
                SID.HINT_UPSELL_TITLE to R.string.hint_upsell_title,
                SID.HUD_LEVEL to R.string.hud_level,
                SID.HUD_SCORE to R.string.hud_score,
                SID.LEVEL_COMPLETE_TITLE to R.string.level_complete_title,
                SID.LEVEL_COMPLETE_MOVES to R.string.level_complete_moves,
                SID.LEVEL_COMPLETE_SCORE to R.string.level_complete_score,
                SID.LEVEL_COMPLETE_TIME to R.string.level_complete_time,
                SID.LEVEL_COMPLETE_OK to R.string.level_complete_ok,
                SID.TUTORIAL_CLOSE_BTN to R.string.tutorial_close_btn,
                SID.TUTORIAL_NEXT_BTN to R.string.tutorial_next_btn,
                SID.TUTORIAL_HOW_TO_DRAG to R.string.tutorial_how_to_drag,
                SID.TUTORIAL_HOW_TO_ROTATE to R.string.tutorial_how_to_rotate,
                SID.TUTORIAL_HOW_TO_FLIP to R.string.tutorial_how_to_flip,
                SID.CHOOSE_PAYMENT_METHOD to R.string.choose_payment_method,
                SID.NEW_LEVELS_SOON_CONGRATS to R.string.new_levels_soon_congrats,
                SID.NEW_LEVELS_SOON_MESSAGE_YOU_REACHED to R.string.new_levels_soon_message_you_reached,
                SID.NEW_LEVELS_SOON_MESSAGE_YOU_REACHED_2 to R.string.new_levels_soon_message_you_reached_2,
                SID.NEW_LEVELS_SOON_MESSAGE_SOON to R.string.new_levels_soon_message_soon,
            )
        )
    }

    /**
     * Narrows the HashMap lookup to a non-null Int. For example, SID.HUD_LEVEL gives
     * R.string.hud_level, while an unlisted key raises RuntimeException naming that key. Only this
     * get overload throws; other HashMap reads such as getOrDefault or containsKey keep plain map
     * behaviour.
     */
    override fun get(key: SID): Int =
        super.get(key) ?: throw RuntimeException("String mapping for '$key' is not defined")

}
