/*
 * Converts a Car domain object into a CarDto to send, mostly by copying scalar fields and
 * replacing each referenced object with its identifier. A single static call, buildJson, fills one
 * fresh dto per call. Optional references are copied only when present with a usable id, and
 * feature lists become lists of identifiers. Images become their codes, and zero model or brand
 * ids fall back to the car's own flat ids at the end.
 */
package smf.kupiavto.modelData.mappers

import smf.kupiavto.model.Car
import smf.kupiavto.modelData.dto.CarDto

class CarMapper {
    companion object {
        /**
         * Unlike modification, equipment, model, brand and subCarType, the references generation,
         * carBody, gasolineType, transmissionType, color, carState, wheelType and city are read
         * directly, with no presence check.
         */
        fun buildJson(model: Car): CarDto {
            val dto = CarDto()
            dto.title = model.title
            dto.generation_id = model.generation.identifier
            // An identifier of 0 or below counts as absent, so modification_id keeps the dto's
            // initial value; for example, identifier 0 leaves it unset, while 5 copies 5.
            if (model.modification != null && model.modification.identifier > 0) {
                dto.modification_id = model.modification.identifier
            }
            if (model.equipment != null && model.equipment.identifier > 0) {
                dto.equipment_id = model.equipment.identifier
            }

            // The brand reached through the car's model wins over the car's own brand; with
            // model.brand id 3 and brand id 7, the dto gets 3.
            if (model.model != null && model.model.brand != null) {
                dto.brand_id = model.model.brand.identifier
            } else if (model.brand != null) {
                dto.brand_id = model.brand.identifier
            }
            if (model.model != null) {
                dto.model_id = model.model.identifier
            }

            dto.year = model.year
            dto.carBody_id = model.carBody.identifier
            dto.gasolineType_id = model.gasolineType.identifier
            dto.transmissionType_id = model.transmissionType.identifier
            dto.color_id = model.color.identifier
            dto.wheelOnLeft = model.wheelOnLeft
            dto.inStock = model.inStock
            dto.isMetallic = model.isMetallic
            dto.isFrosted = model.isFrosted
            dto.customsCleared = model.customsCleared
            dto.carState_id = model.carState.identifier
            dto.wheelType_id = model.wheelType.identifier
            dto.code = model.code
            dto.paramStr = model.paramStr
            dto.vin = model.vin

            // Each pass reassigns the list with one more identifier appended, so the dto lists
            // keep the source order; an empty source leaves the dto's initial value.
            for (carExteriorFeature in model.carExteriorFeatures) {
                dto.carExteriorFeatures = dto.carExteriorFeatures + carExteriorFeature.identifier
            }
            for (carInteriorFeature in model.carInteriorFeatures) {
                dto.carInteriorFeatures = dto.carInteriorFeatures + carInteriorFeature.identifier
            }
            for (carMediaFeature in model.carMediaFeatures) {
                dto.carMediaFeatures = dto.carMediaFeatures + carMediaFeature.identifier
            }
            for (carOpticFeature in model.carOpticFeatures) {
                dto.carOpticFeatures = dto.carOpticFeatures + carOpticFeature.identifier
            }
            for (carAdditionalFeature in model.carAdditionalFeatures) {
                dto.carAdditionalFeatures = dto.carAdditionalFeatures + carAdditionalFeature.identifier
            }

            // carFeatures is copied the same way, separately from the five categorized lists
            // above.
            for (carAdditionalFeature in model.carFeatures) {
                dto.carFeatures = dto.carFeatures + carAdditionalFeature.identifier
            }

            // Only image codes are sent, and only when there is at least one image; otherwise
            // dto.images stays as the dto was created.
            if (model.images != null && model.images.isNotEmpty()) {
                val imagesList = arrayListOf<String>()
                for (image in model.images) {
                    imagesList.add(image.code)
                }
                dto.images = imagesList
            }

            dto.mileage = model.mileage
            dto.nextTechnicalMileage = model.nextTechnicalMileage
            dto.city_id = model.city.identifier
            dto.volume = model.volume
            // Several fields are renamed on the way: insuranceDate, techServiceDate, govNumber and
            // techPassport map to insuranceExpireDate, technicalReviewExpireDate, grnz and tp.
            dto.insuranceExpireDate = model.insuranceDate
            dto.technicalReviewExpireDate = model.techServiceDate
            dto.grnz = model.govNumber
            dto.iin = model.iin
            dto.bin = model.bin
            dto.serviceBookCode = model.serviceBookCode
            dto.tp = model.techPassport
            dto.notifyNewPenalties = model.notifyNewPenalties

            dto.lastPenaltiesCheckDate = model.lastPenaltiesCheckDate
            dto.penaltiesCount = model.penaltiesCount
            // Runs after the nested lookups above: if the model reference gave id 0, the car's
            // flat model_id is used instead, so model.identifier 0 with model_id 12 gives 12; a
            // null model_id is left alone.
            if (dto.model_id != null && dto.model_id == 0) {
                dto.model_id = model.model_id
            }
            // Same fallback for the brand: the car's flat brand_id replaces a chosen brand id of
            // 0.
            if (dto.brand_id != null && dto.brand_id == 0) {
                dto.brand_id = model.brand_id
            }
            dto.selected = model.selected
            dto.type = model.type

            // Here only 0 counts as absent, unlike the greater-than-zero checks for modification
            // and equipment.
            if (model.subCarType != null && model.subCarType.identifier != 0) {
                dto.sub_car_type_id = model.subCarType.identifier
            }

            return dto
        }
    }
}
