/*
 * Builds a label from the entry's model title, a space, and the entry's own title.
 */
package smf.kupiavto.adapter

import smf.kupiavto.model.Lists

internal object BMGAdapterViewHolderSelectGenerationClosure1x2 : (Lists) -> CharSequence {
	override fun invoke(lists: Lists): CharSequence {
		return "${lists.model.title} ${lists.title}"
	}
}
