package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Sums arrive twice, as numbers and as display strings (calculatedSum and calculatedSumStr, prem
 * and premStr), and nothing here keeps each pair in step. Dates stay unparsed strings. Gson sets
 * fields by reflection, so a key missing from the JSON leaves a String null, a number zero and a
 * Boolean false despite the non-null types.
 */
data class KaskoRequestModel(
        @SerializedName("id")
        val id:Int,
        @SerializedName("status")
        val status:KaskoStatus,//статус заказа
        @SerializedName("calculatedSumStr")
        val calculatedSumStr:String,//расчетная сумма
        @SerializedName("calculatedSum")
        val calculatedSum:Int,
        @SerializedName("releaseDateTS")
        val releaseDateTS:String,
        @SerializedName("dateSign")
        val dateSign:String,//дата подписания
        @SerializedName("dateBegin")
        val dateBegin:String,//дата начала
        @SerializedName("dateEnd")
        val dateEnd:String,//дата окончания
        @SerializedName("dateP")
        val dateP:String,//дата заключения договора
        @SerializedName("prem")
        val prem:Long,//страховая сумма (число)
        @SerializedName("premStr")
        val premStr:String,//страховая сумма
        @SerializedName("checkAmort")
        val checkAmort:Boolean,//амортизация
        @SerializedName("stealRisk")
        val stealRisk:Boolean,//угон
        @SerializedName("franchTariff")
        val franchTariff:Boolean,
        @SerializedName("check150k")
        val check150k:Boolean,//150k
        @SerializedName("check300k")
        val check300k:Boolean,//300k
        @SerializedName("check500k")
        val check500k:Boolean,//500k
        @SerializedName("checkUnlimit")
        val checkUnlimit:Boolean,//без ограничения по смр
        @SerializedName("checkSTO")
        val checkSTO:Boolean,
        @SerializedName("limitSum")
        val limitSum:Long,//сумма смр
        @SerializedName("carPrice")
        val carPrice:Long,//стоимость
        @SerializedName("grnz")
        val grnz:String,//гос номер
        @SerializedName("agrYear")
        val agrYear:Int,//год выпуска
        @SerializedName("kaskoModel")
        val kaskoModel:Model,//Модель
        @SerializedName("moderatedDate")
        val moderatedDate:String //дата модерации
)
