/*
 * Hosts the game in one GameFragment, added only on a first creation so a restored activity keeps
 * the fragment the system brings back; exit() finishes the activity.
 */
package com.mirerix.game3edge

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.badlogic.gdx.backends.android.AndroidFragmentApplication

class MainActivity : FragmentActivity(), AndroidFragmentApplication.Callbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, GameFragment())
                .commit()
        }
    }

    override fun exit() {
        finish()
    }
}
