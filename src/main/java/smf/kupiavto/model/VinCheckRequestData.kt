/*
 * Mutable VIN check form state: a new instance starts with empty fields and status
 * WAITING_FOR_DATA.
 */
package smf.kupiavto.model

data class VinCheckRequestData (
    var grnz: String = "",
    var vin: String = "",
    var body_num: String = "",
    var chassi_num: String = "",
    var result_url: String = "",
    var status: VinCheckRequestStatus = VinCheckRequestStatus.WAITING_FOR_DATA
)
