package unnamed

interface PerfomerOnClickListener {
    fun onListClick(position: Int)
}
