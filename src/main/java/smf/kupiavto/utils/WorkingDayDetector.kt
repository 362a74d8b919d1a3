/*
 * Builds a WorkingState for a service company from its seven WorkingDay schedules and the device
 * clock. The current day of week picks today's WorkingDay, whose flags and "HH:mm" strings decide
 * whether the company is open right now and which status text to show. The whole week is then
 * scanned to build a title line and a dinner line. Texts come from string resources through
 * AvtoVseApplication.cx, while the status color is resolved through the passed context. An
 * exception at any step ends the build, and the state filled in up to that point is returned.
 */
package smf.kupiavto.utils

import android.content.Context

import androidx.core.content.ContextCompat

import java.util.Calendar

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.model.WorkingDay

class WorkingDayDetector {
    companion object {
        /**
         * Reads the fields of mServiceCompany and compares them with the current time, then
         * returns a new WorkingState. All work sits inside one try, so exceptions from parsing or
         * lookups are caught here. WorkingState fields are assigned only from the title step
         * onward, so a parse failure in today's hours or dinner times yields a state with all
         * default values.
         */
        fun detect(mServiceCompany: ServiceCompany, context: Context): WorkingState{
            // Created with defaults before any work, so there is always something to return, even
            // after the catch.
            var WorkingState = WorkingState()
            try {

                var day: WorkingDay? = null
                var dayWeek = ""
                var dinnerStr = ""
                var status = ""

                var calendar =  Calendar.getInstance()
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is why the
                // when below maps 1 to sunday and 7 to saturday; this calendar is used only for
                // that lookup.
                val dayWeekId = calendar.get(Calendar.DAY_OF_WEEK);

                // Every time comparison below is made against this single instant.
                val now  = Calendar.getInstance()

                when (dayWeekId) {
                    1 -> {
                        day = mServiceCompany!!.sunday
                        dayWeek = AvtoVseApplication.cx.resources.getString(R.string.a_voskresenie)
                    }
                    2 -> {
                        day =  mServiceCompany!!.monday
                        dayWeek = AvtoVseApplication.cx.resources.getString(R.string.a_ponedelinik)
                    }
                    3 -> {
                        day =  mServiceCompany!!.tuesday
                        dayWeek = AvtoVseApplication.cx.resources.getString(R.string.a_vtornik)
                    }
                    4 -> {
                        day =  mServiceCompany!!.wednesday
                        dayWeek = AvtoVseApplication.cx.resources.getString(R.string.a_sreda)
                    }
                    5 -> {
                        day =  mServiceCompany!!.thursday
                        dayWeek = AvtoVseApplication.cx.resources.getString(R.string.a_chetverg)
                    }
                    6 -> {
                        day =  mServiceCompany!!.friday
                        dayWeek = AvtoVseApplication.cx.resources.getString(R.string.a_pyatnitsa)
                    }
                    7 -> {
                        day =  mServiceCompany!!.saturday
                        dayWeek = AvtoVseApplication.cx.resources.getString(R.string.a_subbota)
                    }
                }

                // work_day starts true, so whole-day schedules, open days without dinner and a
                // null day all end with the open color; only the dayOff, closed-hours and
                // in-dinner branches set it to false.
                var work_day = true
                if (day != null) {
                    if(day.dayOff) {
                        // The day-off status is the only one that includes the weekday name.
                        status = dayWeek+AvtoVseApplication.cx.resources.getString(R.string.a__vyhodnoy)
                        work_day = false
                    } else if (day.wholeDay) status = AvtoVseApplication.cx.resources.getString(R.string.a_otkryto_kruglosutochno)
                    else {
                        // Times are parsed as "HH:mm" by splitting on the colon; a string with no
                        // colon or with non-numeric parts throws, and the outer catch absorbs it.
                        val hour_start = Integer.parseInt(day!!.start.split(":")[0])
                        val min_start = Integer.parseInt(day!!.start.split(":")[1])

                        // Each boundary calendar keeps today's date and replaces only the hour,
                        // minute and second, so all comparisons happen within the current day.
                        val calendar_start = Calendar.getInstance()
                        calendar_start.set(Calendar.HOUR_OF_DAY, hour_start)
                        calendar_start.set(Calendar.MINUTE, min_start)
                        calendar_start.set(Calendar.SECOND, 0)

                        val hour_end = Integer.parseInt(day!!.end.split(":")[0])
                        val min_end = Integer.parseInt(day!!.end.split(":")[1])

                        val calendar_end = Calendar.getInstance()
                        calendar_end.set(Calendar.HOUR_OF_DAY, hour_end)
                        calendar_end.set(Calendar.MINUTE, min_end)
                        calendar_end.set(Calendar.SECOND, 0)

                        // When end is later than start, the window is a normal same-day range.
                        // Otherwise it wraps past midnight: for 22:00–06:00, 23:30 is open because
                        // it is after start, 03:00 is open because it is before end, and 12:00 is
                        // closed.
                        val is_open = if (calendar_end.after(calendar_start)) now.after(calendar_start) && now.before(calendar_end)
                                      else now.after(calendar_start) || now.before(calendar_end)

                        // Closed: the status shows today's full hours, and the color turns gray
                        // below.
                        if(!is_open){
                            //закрыто
                            status = AvtoVseApplication.cx.resources.getString(R.string.a_segodnya_s_) + day!!.start + AvtoVseApplication.cx.resources.getString(R.string.a__do_) + day!!.end
                            work_day = false
                        } else if(!day.withoutDinner) {
                            // Dinner times are parsed only when the company is open now and the
                            // day has a dinner, so closed or dinnerless days never read
                            // dinnerStart or dinnerEnd at this point.
                            val hour_dinner_start = Integer.parseInt(day!!.dinnerStart.split(":")[0])
                            val min_dinner_start = Integer.parseInt(day!!.dinnerStart.split(":")[1])

                            val calendar_dinner_start = Calendar.getInstance()
                            calendar_dinner_start.set(Calendar.HOUR_OF_DAY, hour_dinner_start)
                            calendar_dinner_start.set(Calendar.MINUTE, min_dinner_start)
                            calendar_dinner_start.set(Calendar.SECOND, 0)

                            val hour_dinner_end = Integer.parseInt(day!!.dinnerEnd.split(":")[0])
                            val min_dinner_end = Integer.parseInt(day!!.dinnerEnd.split(":")[1])

                            val calendar_dinner_end = Calendar.getInstance()
                            calendar_dinner_end.set(Calendar.HOUR_OF_DAY, hour_dinner_end)
                            calendar_dinner_end.set(Calendar.MINUTE, min_dinner_end)
                            calendar_dinner_end.set(Calendar.SECOND, 0)

                            // Splits the open day around dinner. Example with hours 09:00–18:00
                            // and dinner 13:00–14:00: at 11:00 the first branch shows the time
                            // until dinner plus the dinner end, at 13:30 the second branch marks
                            // the day as not working, and at 15:00 the last branch shows the 18:00
                            // closing.
                            if(now.before(calendar_dinner_start)) {
                                status = AvtoVseApplication.cx.resources.getString(R.string.a_otkryto_do_) + day!!.dinnerStart + AvtoVseApplication.cx.resources.getString(R.string.a__obed_do_) + day!!.dinnerEnd + ")"
                                work_day = true
                            }else if (now.after(calendar_dinner_start) && now.before(calendar_dinner_end)){
                                status = AvtoVseApplication.cx.resources.getString(R.string.a_obed_do_) + day!!.dinnerEnd + AvtoVseApplication.cx.resources.getString(R.string.a__pereryv_c_) + day!!.dinnerStart + ")"
                                work_day = false
                            } else {
                                status = AvtoVseApplication.cx.resources.getString(R.string.a_otkryto_do_) + day!!.end
                                work_day = true
                            }
                        }else status = AvtoVseApplication.cx.resources.getString(R.string.a_otkryto_do_) + day!!.end
                    }
                }

                var workingDaysStr = ""

                // True only when none of the seven days is marked dayOff.
                val all_working_week = !(mServiceCompany!!.monday.dayOff || mServiceCompany!!.tuesday.dayOff || mServiceCompany!!.wednesday.dayOff ||
                        mServiceCompany!!.thursday.dayOff || mServiceCompany!!.friday.dayOff || mServiceCompany!!.saturday.dayOff || mServiceCompany!!.sunday.dayOff)?: false

                // Compares Monday's start and end strings with every other day as plain text,
                // including days marked dayOff or wholeDay, so "9:00" and "09:00" count as
                // different.
                val all_working_week_hours = mServiceCompany!!.monday.start.equals(mServiceCompany!!.tuesday.start)
                                          && mServiceCompany!!.monday.end.equals(mServiceCompany!!.tuesday.end)
                                          && mServiceCompany!!.monday.start.equals(mServiceCompany!!.wednesday.start)
                                          && mServiceCompany!!.monday.end.equals(mServiceCompany!!.wednesday.end)
                                          && mServiceCompany!!.monday.start.equals(mServiceCompany!!.thursday.start)
                                          && mServiceCompany!!.monday.end.equals(mServiceCompany!!.thursday.end)
                                          && mServiceCompany!!.monday.start.equals(mServiceCompany!!.friday.start)
                                          && mServiceCompany!!.monday.end.equals(mServiceCompany!!.friday.end)
                                          && mServiceCompany!!.monday.start.equals(mServiceCompany!!.saturday.start)
                                          && mServiceCompany!!.monday.end.equals(mServiceCompany!!.saturday.end)
                                          && mServiceCompany!!.monday.start.equals(mServiceCompany!!.sunday.start)
                                          && mServiceCompany!!.monday.end.equals(mServiceCompany!!.sunday.end)?: false

                // Chooses the prefix: with no days off it is a_bez_vyhodnyh_; otherwise, if Monday
                // through Friday are all working, it is a_po_budnyam_; otherwise the prefix stays
                // empty.
                if(!all_working_week) {
                    val all_working_week_budni = !(mServiceCompany.monday.dayOff || mServiceCompany.tuesday.dayOff || mServiceCompany.wednesday.dayOff ||
                            mServiceCompany.thursday.dayOff || mServiceCompany.friday.dayOff) ?: false
                    if (all_working_week_budni) {
                        workingDaysStr = AvtoVseApplication.cx.resources.getString(R.string.a_po_budnyam_)
                    }
                } else workingDaysStr = AvtoVseApplication.cx.resources.getString(R.string.a_bez_vyhodnyh_)

                // When all days have identical hours, the title shows Monday's range (or
                // a_kruglosutochno if Monday is wholeDay). Otherwise it falls back to today's
                // range, and with a null day only the prefix remains.
                if(all_working_week_hours) {
                    if(!mServiceCompany.monday.wholeDay) workingDaysStr = workingDaysStr+"C "+mServiceCompany.monday.start+AvtoVseApplication.cx.resources.getString(R.string.a__do_)+mServiceCompany.monday.end
                    else workingDaysStr = workingDaysStr+AvtoVseApplication.cx.resources.getString(R.string.a_kruglosutochno)
                } else {
                    if (day != null) {
                        if(!day.wholeDay) workingDaysStr = workingDaysStr+AvtoVseApplication.cx.resources.getString(R.string.a_segodnya_s_)+day!!.start+AvtoVseApplication.cx.resources.getString(R.string.a__do_)+day!!.end
                        else workingDaysStr = workingDaysStr+AvtoVseApplication.cx.resources.getString(R.string.a_segodnya_kruglosutochno)
                    }
                }

                WorkingState.workingTitle = workingDaysStr

                // True when no working day has a dinner, so the single a_bez_obeda line covers the
                // whole week.
                val all_working_week_dinner = ((mServiceCompany!!.monday.dayOff || mServiceCompany!!.monday.withoutDinner) &&
                                               (mServiceCompany!!.tuesday.dayOff || mServiceCompany!!.tuesday.withoutDinner) &&
                                               (mServiceCompany!!.wednesday.dayOff || mServiceCompany!!.wednesday.withoutDinner) &&
                                               (mServiceCompany!!.thursday.dayOff || mServiceCompany!!.thursday.withoutDinner) &&
                                               (mServiceCompany!!.friday.dayOff || mServiceCompany!!.friday.withoutDinner) &&
                                               (mServiceCompany!!.saturday.dayOff || mServiceCompany!!.saturday.withoutDinner) &&
                                               (mServiceCompany!!.sunday.dayOff || mServiceCompany!!.sunday.withoutDinner)) ?: false

                if(all_working_week_dinner) {
                    dinnerStr = AvtoVseApplication.cx.resources.getString(R.string.a_bez_obeda)
                    WorkingState.workingDinner = dinnerStr
                } else {
                    // Otherwise the dinner line describes today only and follows today's flags
                    // even when today is a day off; with a null day, workingDinner keeps its
                    // default.
                    if (day != null) {
                        if(day!!.withoutDinner) {
                            dinnerStr = AvtoVseApplication.cx.resources.getString(R.string.a_segodnya_bez_obeda)
                            WorkingState.workingDinner = dinnerStr
                        } else {
                            dinnerStr = AvtoVseApplication.cx.resources.getString(R.string.a_obed_s_)+day!!.dinnerStart+AvtoVseApplication.cx.resources.getString(R.string.a__do_)+day!!.dinnerEnd
                            WorkingState.workingDinner = dinnerStr
                        }
                    }
                }

                // The two branches differ only in the color resource; the status text is the one
                // chosen in the today block above.
                if(work_day) {
                    WorkingState.workingStatusColor = ContextCompat.getColor(context!!, R.color.greeen_darl)
                    WorkingState.workingStatusStr = status
                } else {
                    WorkingState.workingStatusColor = ContextCompat.getColor(context!!, R.color.colorGrayDark)
                    WorkingState.workingStatusStr = status
                }

            } catch (E: Exception){}

            // Also reached after a caught exception, and then carries whichever fields had been
            // assigned before it.
            return WorkingState
        }
    }
}
