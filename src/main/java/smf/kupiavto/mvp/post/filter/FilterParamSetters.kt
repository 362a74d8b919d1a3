/*
 * Adds Java-style setter functions to the three filter value types so id, title, start and end can
 * be assigned through method calls; each setter only writes the matching property.
 */
package smf.kupiavto.mvp.post.filter

import smf.kupiavto.fragment.tab.FilterParamRangeFloatValue
import smf.kupiavto.fragment.tab.FilterParamRangeValue
import smf.kupiavto.fragment.tab.FilterParamValue

// PostFilterFragment задаёт значения фильтра сеттерами в стиле Java
fun FilterParamValue.setId(value: Int) { id = value }
fun FilterParamValue.setTitle(value: String) { title = value }
fun FilterParamRangeValue.setStart(value: Int) { start = value }
fun FilterParamRangeValue.setEnd(value: Int) { end = value }
fun FilterParamRangeValue.setTitle(value: String) { title = value }
fun FilterParamRangeFloatValue.setStart(value: Float) { start = value }
fun FilterParamRangeFloatValue.setEnd(value: Float) { end = value }
fun FilterParamRangeFloatValue.setTitle(value: String) { title = value }
