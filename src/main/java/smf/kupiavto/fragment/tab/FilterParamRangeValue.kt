/*
 * An integer range filter with start and end bounds and a title.
 */
package smf.kupiavto.fragment.tab

data class FilterParamRangeValue(var start:Int,
                                 var end:Int,
                                 var title:String) {}
