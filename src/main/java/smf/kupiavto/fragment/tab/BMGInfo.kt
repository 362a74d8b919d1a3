/*
 * Holds a vehicle type and its brand, model and generation filter choices; default titles come
 * from app string resources, so the application context must be set first.
 */
package smf.kupiavto.fragment.tab

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

data class BMGInfo(var carType: String = "AUTOMOBILE",
                   var brand: FilterParamValue = FilterParamValue(0, AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki)),
                   var models: FilterParamsValue = FilterParamsValue(ArrayList(), AvtoVseApplication.cx.resources.getString(R.string.a_vse_modeli)),
                   var generations: FilterParamsValue = FilterParamsValue(ArrayList(), AvtoVseApplication.cx.resources.getString(R.string.a_vse_pokoleniya)),
                   var forceOpen:Boolean = false) {}
