/*
 * Chooses one of three word forms to follow a count; two wrappers load their three forms from
 * string resources.
 */
package smf.kupiavto.utils

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

fun getFormattedText(
    count: Int,
    strings: ArrayList<String>
): String {


    // Index 2 is used when the last two digits are 11–19, index 0 when the last digit is 1, index
    // 1 when it is 2–4, and index 2 otherwise: 21 gives index 0, 23 index 1, 112 index 2. Negative
    // counts give negative remainders and always take index 2.
    val n = count % 100
    val n1 = count % 10
    return if (n in 11..19)
        count.toString() + " " + strings[2]
    else if (n1 == 1)
        count.toString() + " " + strings[0]
    else if (n1 in 2..4)
        count.toString() + " " + strings[1]
    else
        count.toString() + " " + strings[2]
}

fun getTekst(count: Int): String {

    // The array order matters, because positions 0, 1 and 2 are the indices that getFormattedText
    // picks from.
    val stringArray = arrayOf(
        AvtoVseApplication.cx.resources.getString(R.string.a_obiyavlenie),
        AvtoVseApplication.cx.resources.getString(R.string.a_obiyavleniya),
        AvtoVseApplication.cx.resources.getString(R.string.a_obiyavleniy)
    )
    return getFormattedText(count, arrayListOf(*stringArray))
}

fun getTextCompaies(count: Int): String {

    val stringArray = arrayOf(
        AvtoVseApplication.cx.resources.getString(R.string.a_kompaniyu),
        AvtoVseApplication.cx.resources.getString(R.string.a_kompanii),
        AvtoVseApplication.cx.resources.getString(R.string.a_kompaniy)
    )

    return getFormattedText(count, arrayListOf(*stringArray))
}
