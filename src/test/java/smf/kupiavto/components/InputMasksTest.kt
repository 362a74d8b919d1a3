/*
 * Attaches each input mask's text watcher to a bare EditText with the filters its screen uses,
 * types text into it and reads back what the screen would read. One test covers plate numbers,
 * which are grouped by format and handed to a callback; Kazakh individual and company plates are
 * told apart, and a non-Kazakh format is also checked. Other tests check that a tech passport
 * keeps series and digits without spaces, that phone and custom masks insert separators callers
 * strip back out, and that the two amount watchers group thousands.
 */
package smf.kupiavto.components

import android.text.InputFilter
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.utils.currencyEditText.NumberTextWatcherForThousand
import smf.kupiavto.TestBackend

/**
 * The masks as their screens attach them: typed text in, the value the screen reads back out.
 */
@RunWith(RobolectricTestRunner::class)
class InputMasksTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Builds an EditText with only the given input filters, in the given order.
     */
    private fun field(vararg filters: InputFilter) = EditText(RuntimeEnvironment.getApplication()).apply {
        this.filters = arrayOf(*filters)
    }

    /**
     * Appends one character at a time, so filters and watchers act on each keystroke as they would
     * while typing, not on a pasted string.
     */
    private fun EditText.type(chars: String) = chars.forEach { text.append(it.toString()) }

    @Test
    fun govNumberIsGroupedByPlateFormatAndHandedToTheCallback() {
        val et = field(InputFilter.AllCaps())
        var handed: Any? = null
        // The `true` argument selects the Kazakh formats used in this block. The callback stores
        // whatever the mask hands back, so the test can check the partial value and the finished
        // one.
        et.addTextChangedListener(EditTextGovNumberMask.insert(et, true, MyCallback { handed = it }))

        // Seven characters, "123ABC0", are one short of the eight-character individual plate, so
        // the handed value, with spaces removed, is not complete yet.
        et.type("123abc0")
        assertFalse(EditTextGovNumberMask.isComplete((handed as String).replace(" ", ""), true))
        // The eighth character completes the plate, and the text is grouped as 3 digits, 3
        // letters, 2 digits.
        et.type("2")
        assertEquals("123 ABC 02", et.text.toString())
        assertEquals("123 ABC 02", handed)
        assertTrue(EditTextGovNumberMask.isComplete("123ABC02", true))
        assertEquals(EditTextGovNumberMask.GRNZTYPE.KZ_INDIVIDUAL, EditTextGovNumberMask.detectGrnzType("123 ABC 02", true))

        // a company plate has two letters; characters that fit no plate are not taken
        et.setText("")
        // Letters are uppercased by AllCaps, and the "x" after the region digits fits no plate and
        // is dropped. The result, "123AB12", is the two-letter company form.
        et.type("123ab1x2")
        assertEquals("123 AB 12", et.text.toString())
        assertEquals(EditTextGovNumberMask.GRNZTYPE.KZ_COMPANY, EditTextGovNumberMask.detectGrnzType("123AB12", true))
        // A null input formats to an empty string.
        assertEquals("", EditTextGovNumberMask.formatGrnz(null, true, ""))

        // outside Kazakhstan the Uzbek format
        val uz = field(InputFilter.AllCaps())
        // `false` selects the non-Kazakh format and no callback is passed.
        uz.addTextChangedListener(EditTextGovNumberMask.insert(uz, false))
        uz.type("01a123bc")
        assertEquals("01 A 123 BC", uz.text.toString())
    }

    @Test
    fun techPassportKeepsSeriesThenDigitsWithoutSpaces() {
        // An input filter returning "" rejects the typed chunk and returning null accepts it
        // unchanged, so any chunk containing whitespace is dropped.
        val noSpaces = InputFilter { source, start, end, _, _, _ ->
            if ((start until end).any { Character.isWhitespace(source[it]) }) "" else null
        }
        // The filters run in array order: whitespace is rejected first, then input is capped at 11
        // characters and uppercased.
        val et = field(noSpaces, InputFilter.LengthFilter(11), InputFilter.AllCaps())
        et.addTextChangedListener(EditTextTechNumberMask.insert(et))

        // Eleven characters go in and ten come out: the "b" inside the digits is dropped, leaving
        // series "AA" and eight digits.
        et.type("aa1234b5678")
        val tp = et.text.toString()
        assertEquals("AA12345678", tp)
        // KaskoWizardActivity: series and number
        assertEquals("AA", tp.substring(0, 2))
        assertEquals("12345678", tp.substring(2))
    }

    @Test
    fun phoneAndCustomMasksPutSeparatorsThatCallersRemove() {
        val phone = field()
        phone.addTextChangedListener(EditTextPhoneNumberMask.insert(phone, "### ### ## ##"))
        // The mask has ten # slots, so of the eleven digits typed the last one, "9", is not taken.
        phone.type("70112345679")
        assertEquals("701 123 45 67", phone.text.toString())
        assertEquals("7011234567", phone.text.toString().replace(" ", ""))

        val iin = field()
        iin.addTextChangedListener(EditTextCustomMask.insert(iin, "###-###-###-###"))
        // setText delivers the whole string in one change, and the mask still fills its four
        // groups of three.
        iin.setText("900101300123")
        assertEquals("900-101-300-123", iin.text.toString())
        assertEquals("900101300123", iin.text.toString().replace("-", ""))
    }

    @Test
    fun amountsAreGroupedByThousands() {
        val balance = field()
        balance.addTextChangedListener(NumberTextWatcherForThousand(balance))
        balance.type("1500000")
        assertEquals("1,500,000", balance.text.toString())
        assertEquals(1500000, NumberTextWatcherForThousand.trimCommaOfString(balance.text.toString()).toInt())
        balance.setText("")
        // An empty field reads back as 0, not as an error.
        assertEquals(0, NumberTextWatcherForThousand.trimCommaOfString(balance.text.toString()).toInt())

        // AddPostFromGarageActivity reads the digit runs back
        val price = field()
        // This watcher groups with spaces, where NumberTextWatcherForThousand above uses commas.
        price.addTextChangedListener(NumberTextWatcher(price))
        price.type("2500000")
        assertEquals("2 500 000", price.text.toString())
        // Joins every run of digits, with an optional minus sign, so the separators drop out: "2
        // 500 000" becomes "2500000".
        assertEquals("2500000", Regex("-?\\d+").findAll(price.text.toString()).joinToString("") { it.value })
    }
}
