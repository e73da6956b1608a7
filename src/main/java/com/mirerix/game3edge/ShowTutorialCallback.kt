/*
 * A tutorial callback that has no effect when invoked.
 */
package com.mirerix.game3edge

internal val ShowTutorialCallback: () -> Unit = {}
