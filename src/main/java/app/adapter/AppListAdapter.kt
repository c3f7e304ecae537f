package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.speedtest.model.SpeedTestResult
import app.speedtest.model.performance.AppConfig
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView

/**
 * The speed test screen's app rows: each chosen app with its grade for the latest saved result,
 * and a last "add apps" row while there is room for more apps. With showAll off that last row is
 * left out. A tap on an app's row goes to [clickListener].
 */
class AppListAdapter(private val layoutRes: Int, private val context: Context, private val widthPx: Int) :
    RecyclerView.Adapter<AppListAdapter.ViewHolder>() {

    interface AppClickListener {
        /** A chosen app's row was tapped; [position] is its place among the chosen apps. */
        fun onAppClicked(position: Int)
    }
    interface AppLongClickListener

    var clickListener: AppClickListener? = null
    var longClickListener: AppLongClickListener? = null
    var showAll = true
    var savedResults: List<SpeedTestResult>? = null
    var apps: List<Any>? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.ivAppLogo)
        val name: TextView = view.findViewById(R.id.tvName)
        val grade: CircularTextView = view.findViewById(R.id.ctvPerformance)
    }

    override fun getItemCount(): Int {
        // No list yet means no rows.
        val rows = apps ?: return 0
        // With showAll off, a last entry that is not an AppConfig (the "add apps" row) is left out
        // of the count, so it is never bound. For example, three apps plus that row give 4 rows,
        // or 3 with showAll off.
        return if (!showAll && rows.isNotEmpty() && rows.last() !is AppConfig) rows.size - 1 else rows.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
        // Every row gets the fixed width given to the adapter, whatever the layout file sets.
        view.layoutParams.width = widthPx
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any entry that is not an AppConfig is bound as the "add more" row.
        val app = apps!![position] as? AppConfig
        if (app == null) {
            holder.name.setText(R.string.add_more)
            // INVISIBLE rather than GONE keeps the logo's and the grade's space, so this row lines
            // up with the app rows.
            holder.logo.visibility = View.INVISIBLE
            holder.grade.visibility = View.INVISIBLE
            return
        }
        holder.name.text = app.appName
        // The position is read when the row is tapped, not when it is bound, so it stays right
        // after rows move.
        holder.itemView.setOnClickListener { clickListener?.onAppClicked(holder.adapterPosition) }
        holder.logo.visibility = View.VISIBLE
        holder.logo.setImageResource(app.iconResourceId(context))
        // The grade is for the newest saved result by timeMillis. With no results saved, or a null
        // grade, the grade stays hidden.
        val latest = savedResults?.maxByOrNull { it.timeMillis }
        val grade = latest?.let { app.gradeFor(it) }
        holder.grade.visibility = if (grade == null) View.INVISIBLE else View.VISIBLE
        grade?.let { holder.grade.setPerformance(it) }
    }
}
