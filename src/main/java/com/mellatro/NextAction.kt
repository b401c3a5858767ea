/*
 * Callback that MainActivity's launch steps receive and call to start the following step once they
 * finish.
 */
package com.mellatro

fun interface NextAction {
    fun run()
}
