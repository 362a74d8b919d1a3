/*
 * Mutable data holder pairing display text with an optional icon string and optional
 * PostHistoryData.
 */
package smf.kupiavto.adapter

import smf.kupiavto.model.PostHistoryData

data class PostsSearchHistoryBtn(var title:String="", var subtitle:String="", var icon:String? = null, var data:PostHistoryData? = null)
