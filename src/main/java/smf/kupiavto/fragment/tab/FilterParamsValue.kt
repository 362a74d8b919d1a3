/*
 * Pairs a list of integer ids and a title with Lists values, empty unless given.
 */
package smf.kupiavto.fragment.tab

import smf.kupiavto.model.Lists

data class FilterParamsValue(var ids: ArrayList<Int>, var title: String, var values: ArrayList<Lists> = arrayListOf())
