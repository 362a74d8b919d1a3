/*
 * Groups helpers in a companion object: turning UTC timestamp strings or epoch millis into
 * relative spans, shortening counts with k/M-style suffixes, normalising phone numbers for
 * dialing, editing and WhatsApp, and reading the device id. The loading dialog is shared state:
 * showLoadingDialog stores the dialog it creates in progressDialog and hideLoadingDialog dismisses
 * whatever that field holds, so a second show replaces the reference and only the newest dialog
 * can be hidden.
 */
package smf.kupiavto.utils

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.text.format.DateUtils
import android.util.Log
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.pow
import smf.kupiavto.R

class CommonUtils {


    companion object {

        private const val TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

        var progressDialog: ProgressDialog? = null
        var TAG = "CommonUtils"

        /**
         * True when the current local hour is from 6 through 20 inclusive, so 20:59 gives true and
         * 21:00 gives false.
         */
        fun isNightTime(): Boolean {
            val calendar = Calendar.getInstance()
            val hour = calendar[Calendar.HOUR_OF_DAY]

            return hour in 6..20
        }

        /**
         * The power of a thousand comes from the base-1000 logarithm and the value is divided by
         * it: 1500 gives exp 1 and "1.5k", 2500000 gives exp 2 and "2.5M"; values under 1000 are
         * returned as plain digits.
         */
        private fun coolNumberFormat(value: Long): String {
            if (value < 1000) return "" + value
            val exp =
                (Math.log(value.toDouble()) / Math.log(1000.0)).toInt()
            return String.format(
                "%s%c",
                DecimalFormat("0.#")
                    .format(value / 1000.0.pow(exp.toDouble())),
                "kMBTPE"[exp - 1]
            ) // suffix letter picked by power of thousand
        }

        fun convertTime( // convert timestamp string to relative time span
            timestamp: String
        ): String {
            var convertedDate = timestamp
            // The pattern reads the trailing Z as a literal, so the zone is set to UTC here;
            // otherwise the parsed instant would shift by the device offset.
            val sdf = SimpleDateFormat(
                TIMESTAMP_PATTERN,
                Locale.ENGLISH

            ).apply { timeZone = TimeZone.getTimeZone("UTC") }
            // Rounds to minutes against the current time; on a ParseException the input string is
            // returned unchanged.
            try {
                convertedDate =
                    DateUtils.getRelativeTimeSpanString(
                        sdf.parse(timestamp).time,
                        Calendar.getInstance().timeInMillis,
                        DateUtils.MINUTE_IN_MILLIS
                    )
                        .toString()
            } catch (e: ParseException) {
                Log.e("ParseException", "Unparseable date " + e.message)
            }
            return convertedDate
        }

        fun convertTime( // convert millis to relative time span
            timestamp: Long
        ): String {
            val sdf = Date(timestamp)
            // The fallback result is the raw millis as digits.
            var convertedDate: String = timestamp.toString()
            try {
                convertedDate =
                    DateUtils.getRelativeTimeSpanString(
                        sdf.time,
                        Calendar.getInstance().timeInMillis,
                        DateUtils.MINUTE_IN_MILLIS
                    )
                        .toString()
            } catch (e: ParseException) {
                Log.e("ParseException", "Unparseable date " + e.message)
            }
            return convertedDate
        }

        fun convertTimeDays( // convert millis to relative time span in days
            timestamp: Long
        ): String {
            val sdf = Date(timestamp)
            var convertedDate: String = timestamp.toString()
            try {
                // Same as the millis version above, but with day resolution.
                convertedDate =
                    DateUtils.getRelativeTimeSpanString(
                        sdf.time,
                        Calendar.getInstance().timeInMillis,
                        DateUtils.DAY_IN_MILLIS
                    )
                        .toString()
            } catch (e: ParseException) {
                Log.e("ParseException", "Unparseable date " + e.message)
            }
            return convertedDate
        }

        fun countSuffix(count: Int): String {
            return coolNumberFormat(count.toLong())
        }

        fun countSuffix(count: Long): String {
            return coolNumberFormat(count)
        }

        /**
         * Trace: "89161234567" becomes "+79161234567", "+8916..." becomes "+7916...", "7701..."
         * gets a leading "+", and a number that is 10 characters long once spaces are removed,
         * such as "916 123 45 67", gets "+7 " in front. The 8 rewrite runs first, so its result
         * does not start with "77".
         */
        fun formatPhoneForDial(input: String): String {
            if (input.isEmpty()) {
                return input
            }

            var inputPhone = input

            if (inputPhone[0] == '8') {
                inputPhone = inputPhone.replaceRange(0, 1, "+7")
            }

            if (inputPhone[0] == '+' && inputPhone[1] == '8') {
                inputPhone = inputPhone.replaceRange(1, 2, "7")
            }

            if (inputPhone.startsWith("77")) {
                inputPhone = "+" + inputPhone
            }

            if (inputPhone.replace(" ", "").length == 10) {
                inputPhone = "+7 " + inputPhone
            }

            return inputPhone
        }

        /**
         * Takes the dial form and drops a leading "+" together with the next character, otherwise
         * only the first character: "8 916 123-45-67" becomes "+7 916 123-45-67" and then " 916
         * 123-45-67", with the leading space kept.
         */
        fun formatPhoneForEdit(input: String): String {
            var reformatPhone = formatPhoneForDial(input)
            if (reformatPhone.length > 0) {
                if (reformatPhone.startsWith("+") && reformatPhone.length > 2) {
                    reformatPhone = reformatPhone.substring(2)
                } else {
                    reformatPhone = reformatPhone.substring(1)
                }
            }
            return reformatPhone
        }

        /**
         * Removes parentheses and whitespace but keeps hyphens, and returns the number with a
         * leading 7 and no plus: "+7 (916) 123-45-67" becomes "7916123-45-67", and "8(916)1234567"
         * becomes "79161234567".
         */
        fun formatPhoneForWhatsapp(input: String): String {
            if (input.isEmpty()) {
                return input
            }

            var inputPhone = input

            inputPhone = inputPhone.replace(")", "")
            inputPhone = inputPhone.replace(" ", "")
            inputPhone = inputPhone.replace("(", "")
            inputPhone = inputPhone.replace("\\s+".toRegex(), "")

            if (inputPhone[0] == '8') {
                inputPhone = inputPhone.replaceRange(0, 1, "7")
            }

            if (inputPhone[0] == '+' && inputPhone[1] == '8') {
                inputPhone = inputPhone.replaceRange(1, 2, "7")
            }

            if (inputPhone.startsWith("+")) {
                inputPhone = inputPhone.substring(1)
            }

            if (inputPhone.replace(" ", "").length == 10) {
                inputPhone = "7$inputPhone"
            }

            return inputPhone
        }

        /**
         * Formats the current time with the pattern that convertTime(String) parses.
         */
        fun generateTimestamp(): String {
            return SimpleDateFormat(
                TIMESTAMP_PATTERN, Locale.ENGLISH
            ).format(Date())
        }

        @SuppressLint("all")
        fun getDeviceId(context: Context): String {
            return Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )

        }

        /**
         * Dismisses the dialog last stored by showLoadingDialog; the field is not cleared
         * afterwards.
         */
        fun hideLoadingDialog() {
            if (progressDialog != null) {
                progressDialog?.dismiss()
            }
        }

        fun showLoadingDialog(context: Context): ProgressDialog {
            // Overwrites the shared field, so an earlier dialog still on screen can no longer be
            // reached through hideLoadingDialog.
            progressDialog = ProgressDialog(context)
            progressDialog!!.show()
            if (progressDialog!!.window != null) {
                progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // The custom layout is set after show(), once the dialog has built its own content, so
            // the layout replaces that content.
            progressDialog!!.setContentView(R.layout.progress_dialog)
            progressDialog!!.isIndeterminate = true
            // Neither the back button nor a touch outside closes it, so it stays up until
            // hideLoadingDialog runs or the caller dismisses the returned dialog.
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
            return progressDialog!!
        }
    }
}
