/*
 * Holds app-wide mutable profile data and currency in companion properties that every caller
 * shares.
 */
package smf.kupiavto.mvp.base

import smf.kupiavto.mvp.sn.models.ProfileData

class Session {
    companion object{
        var profileData: ProfileData = ProfileData()
        var currency: String = ""
    }
}
