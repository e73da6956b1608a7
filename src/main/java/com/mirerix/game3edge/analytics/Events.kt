/*
 * String constants for analytics event names, in the companion object, and for parameter keys, in
 * Attributes. Placing them in an interface lets callers write Events.X and Events.Attributes.X.
 */
package com.mirerix.game3edge.analytics

interface Events {

    /**
     * Parameter keys are kept apart from the event names so the two kinds of string are not mixed
     * up at a call site.
     */
    object Attributes {
        const val LEVEL_NUM = "level"
        const val LEVELS_COMPLETED = "levels_completed"
    }

    companion object {
        /**
         * Price and method events each come as a pair split by entry point, a _from_cta and a
         * _from_ui variant.
         */
        const val SHOW_PRICE_FROM_CTA = "show_price_from_cta"
        const val SHOW_PRICE_FROM_UI = "show_price_from_ui"
        const val SHOW_METHOD_FROM_CTA = "show_method_from_cta"
        const val SHOW_METHOD_FROM_UI = "show_method_from_ui"
        /**
         * Level, figure, hint and tutorial events carry no entry-point suffix.
         */
        const val LEVEL_COMPLETED = "level_completed"
        const val LAST_LEVEL_COMPLETED = "last_level_completed"
        const val HINT_CTA_SHOW = "hint_cta_show"
        const val FIGURE_FLIP = "figure_flip"
        const val FIGURE_ROTATED = "figure_rotated"
        const val FIGURE_PLACED = "figure_placed"
        const val FIGURE_REMOVED = "figure_removed"
        const val HINT_APPLIED = "hint_applied"
        const val HINT_CLICKED = "hint_clicked"
        const val TUTORIAL_OPEN = "tutorial_open"
        /**
         * Successful transactions are split two ways, by payment route (carrier or Google) and by
         * entry point, which gives four constants.
         */
        const val CARRIER_TRANSACTION_SUCCESSFUL_FROM_UI = "carrier_transaction_successful_from_ui"
        const val GOOGLE_TRANSACTION_SUCCESSFUL_FROM_UI = "google_transaction_successful_from_ui"
        const val CARRIER_TRANSACTION_SUCCESSFUL_FROM_CTA =
            "carrier_transaction_successful_from_cta"
        const val GOOGLE_TRANSACTION_SUCCESSFUL_FROM_CTA = "google_transaction_successful_from_cta"
    }
}
