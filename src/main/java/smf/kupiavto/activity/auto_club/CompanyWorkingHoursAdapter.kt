/*
 * Shows a company's weekly schedule as a fixed list of seven rows, Monday first and Sunday last.
 * onBindViewHolder pairs each row position with one WorkingDay field of company and a title
 * string. The inner ViewHolder then turns that day's flags into the hours text and the dinner
 * text. All strings come from the resources of AvtoVseApplication.cx rather than from the row's
 * own context.
 */
package smf.kupiavto.activity.auto_club

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.model.WorkingDay

class CompanyWorkingHoursAdapter(var company: ServiceCompany)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The count is fixed at seven whatever the company holds, and onBindViewHolder has a case for
     * every position from 0 to 6, so no row is left unbound.
     */
    override fun getItemCount(): Int {
        return 7
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 binds monday and position 6 binds sunday. The cast to ViewHolder holds
        // because onCreateViewHolder only ever creates that type.
        when(position) {
            0 -> {
                (holder as ViewHolder).bindData(company.monday, AvtoVseApplication.cx.resources.getString(R.string.a_ponedelinik))
            }
            1 -> {
                (holder as ViewHolder).bindData(company.tuesday, AvtoVseApplication.cx.resources.getString(R.string.a_vtornik))
            }
            2 -> {
                (holder as ViewHolder).bindData(company.wednesday, AvtoVseApplication.cx.resources.getString(R.string.a_sreda))
            }
            3 -> {
                (holder as ViewHolder).bindData(company.thursday, AvtoVseApplication.cx.resources.getString(R.string.a_chetverg))
            }
            4 -> {
                (holder as ViewHolder).bindData(company.friday, AvtoVseApplication.cx.resources.getString(R.string.a_pyatnitsa))
            }
            5 -> {
                (holder as ViewHolder).bindData(company.saturday, AvtoVseApplication.cx.resources.getString(R.string.a_subbota))
            }
            6 -> {
                (holder as ViewHolder).bindData(company.sunday, AvtoVseApplication.cx.resources.getString(R.string.a_voskresenie))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.working_hour_item, parent, false))
    }

    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Checks run in order: dayOff overrides both wholeDay and withoutDinner. When the day is
         * not off, the hours line and the dinner line are decided separately.
         */
        fun bindData(workingDay: WorkingDay, title: String) {
            val view = itemView
            view.findViewById<TextView>(R.id.title).text = title
            if (workingDay.dayOff) {
                view.findViewById<TextView>(R.id.workingHours).text = AvtoVseApplication.cx.resources.getString(R.string.a_vyhodnoy)
                // A day off shows only the day-off text, and the dinner line is hidden.
                view.findViewById<TextView>(R.id.dinnerHours).visibility = View.GONE
            } else {
                if (workingDay.wholeDay) {
                    view.findViewById<TextView>(R.id.workingHours).text = AvtoVseApplication.cx.resources.getString(R.string.a_otkryto_kruglosutochno)
                } else {
                    // Start and end are inserted exactly as they are stored. For example, start
                    // "9:00" and end "18:00" give the a_otkryto_s_ text, then "9:00", then the
                    // a__do_ text, then "18:00".
                    view.findViewById<TextView>(R.id.workingHours).text =
                        AvtoVseApplication.cx.resources.getString(R.string.a_otkryto_s_) + workingDay.start +
                                AvtoVseApplication.cx.resources.getString(R.string.a__do_) + workingDay.end
                }

                // This check does not depend on wholeDay, so a round-the-clock day still shows
                // either the no-dinner text or the dinner times.
                if (workingDay.withoutDinner) {
                    view.findViewById<TextView>(R.id.dinnerHours).text = AvtoVseApplication.cx.resources.getString(R.string.a_bez_obeda)
                } else {
                    view.findViewById<TextView>(R.id.dinnerHours).text =
                        AvtoVseApplication.cx.resources.getString(R.string.a_obed_s_) + workingDay.dinnerStart +
                                AvtoVseApplication.cx.resources.getString(R.string.a__do_) + workingDay.dinnerEnd
                }
            }
        }
    }
}
