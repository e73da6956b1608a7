package com.mirerix.game3edge

import android.content.Context

/**
 * The verification build works on the pending levels in the database, the normal build on the
 * bundled ones.
 */
object LevelServiceProvider {
    /**
     * The return type is LevelService, so LevelServiceDebug has to be a subclass of it.
     */
    fun getLevelService(context: Context, repository: Repository): LevelService =
        if (BuildUtils.isVerificationMode()) LevelServiceDebug(context, repository)
        else LevelService(context, repository)
}
