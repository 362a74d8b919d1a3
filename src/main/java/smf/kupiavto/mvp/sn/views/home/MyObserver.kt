/*
 * A three-argument callback that prints its first two arguments to standard output and ignores the
 * third.
 */
package smf.kupiavto.mvp.sn.views.home

import kohii.v1.core.Playback

class MyObserver : (Any, Playback?, Playback?) -> Unit {

    override fun invoke(p1: Any, p2: Playback?, p3: Playback?) {
        println("p1L $p1 $p2")
    }

}
