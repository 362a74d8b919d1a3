/*
 * Callback for a tapped row, given its position and the car list.
 */
package smf.kupiavto.interfaces

import smf.kupiavto.model.Car

interface ClickListener {
    fun onListClick(position: Int, list: List<Car>)
}
