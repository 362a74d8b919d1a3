/*
 * Pairs a penalty title and amount text with optional detail strings.
 */
package smf.kupiavto.model

import java.util.ArrayList

data class PenaltyParentModel(
	val title: String,
	val amountPenalty: String,
	val penaltyObject: ArrayList<String>?
)
