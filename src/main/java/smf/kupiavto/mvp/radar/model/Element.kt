package smf.kupiavto.mvp.radar.model

/**
 * Точка Wi-Fi, найденная сканером радара: title — имя точки доступа, ssid — её идентификатор
 */
data class Element(val title: String, val ssid: String)
