/*
 * A float range filter with start and end bounds and a title.
 */
package smf.kupiavto.fragment.tab

data class FilterParamRangeFloatValue(var start:Float,
                                      var end:Float,
                                      var title:String) {}
