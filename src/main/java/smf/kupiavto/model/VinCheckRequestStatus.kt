/*
 * States of a VIN check; VinCheckRequestData starts at WAITING_FOR_DATA.
 */
package smf.kupiavto.model

enum class VinCheckRequestStatus {
    WAITING_FOR_DATA,
    WAITING_FOR_PAYMENT,
    COMPLETED,
    ERROR,
}
