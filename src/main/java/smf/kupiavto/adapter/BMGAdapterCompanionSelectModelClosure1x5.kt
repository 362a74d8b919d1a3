/*
 * Returns only the Lists entry's own title as the label text.
 */
package smf.kupiavto.adapter

import smf.kupiavto.model.Lists

internal object BMGAdapterCompanionSelectModelClosure1x5 : (Lists) -> CharSequence {
	override fun invoke(lists: Lists): CharSequence {
		return lists.title
	}
}
