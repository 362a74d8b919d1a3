/*
 * Callback for a tapped garage row, given its position and the Car.
 */
package smf.kupiavto.interfaces

import smf.kupiavto.model.Car

interface GarageClickListener {
    fun onListClick(position: Int, car: Car)
}
