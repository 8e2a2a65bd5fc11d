/*
 * Walks denied permissions one at a time and offers each one that warrants a rationale to the
 * handler. A handler returning true takes over and must later call next on the passed chain, or
 * cancel. Otherwise the walk continues, and an exhausted iterator reports true.
 */
package com.common.game.utils

class PermissionRequestChain(private val denies: Iterator<String>, private val fragment: PermissionFragment,
                             private val handler: ((String, PermissionRequestChain) -> Boolean)?, private val result: (Boolean) -> Unit)
{

    public fun next () {
        if (!denies.hasNext()) {
            finish(true)
            return
        }

        val permission = denies.next()
        val chain = PermissionRequestChain(denies, fragment, handler, result)

        if (!fragment.shouldShowRequestPermissionRationale(permission)) {
            chain.next()
        } else if (handler == null) {
            chain.next()
        } else if (!handler.invoke(permission, chain)) {
            chain.next()
        }
    }

    public fun cancel () {
        finish(false)
    }

    private fun finish (granted: Boolean) {
        result.invoke(granted)
    }
}
