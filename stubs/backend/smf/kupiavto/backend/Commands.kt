package smf.kupiavto.backend

// The backend stand-in's one table: command -> collection, operation, the answer's keys (see BackendStub.kt).
// A collection is an in-memory list of what the app created, or (DICT, ANS, GET fallback) a key of backend-data.json;
// CALC computes the command's answer from what the stand-in holds (the collection it reads) and the params.
// Keys: the answer fields the app's model reads the result from; "k[]" puts a single record in a list.
// A fifth column fixes params (k=v, a list as v1|v2) for that command, or renames one (k>field: the param selects on that field).

enum class Op { OK, ANS, DICT, LIST, MY, COUNT, GET, ADD, EDIT, DEL, FAV, UNFAV, ISFAV, FAVS, LIKE, UNLIKE, LIKES, PAY,
    CODE, CHECK, SIGNIN, SET_PASSWORD, GUEST, USER, PROFILE, SUB, UNSUB, CONV, BLOCKS, LOOKUP, SEARCH, CALC }

class Row(val coll: String, val op: Op, val keys: List<String>, val fixed: Map<String, String> = emptyMap())

object Commands {
    val NEEDS_USER = setOf(Op.MY, Op.COUNT, Op.ADD, Op.EDIT, Op.DEL, Op.FAV, Op.UNFAV, Op.ISFAV, Op.FAVS, Op.LIKE, Op.UNLIKE,
        Op.PAY, Op.USER, Op.SUB, Op.UNSUB, Op.CONV)
    /** Without any token (not signed in yet) these answer empty instead of 401. */
    val GUEST_EMPTY = setOf(Op.MY, Op.COUNT, Op.ISFAV, Op.FAVS)
    /** Array params and the record field they select on. */
    val PLURALS = mapOf("carGenerations" to "generation", "carGenerationIds" to "generation", "types" to "type", "cities" to "city", "categories" to "category",
        "businessCategories" to "businessCategory")
    /** Params the app names otherwise than the models it reads back. */
    val ALIASES = mapOf("description" to "descr", "parts_category" to "partsCategory", "car_type" to "carType", "carGenerationIds" to "carGenerations", "car_generation" to "carGenerations",
        "profile_code" to "toProfile")
    val IMAGES = setOf("images", "photos", "media", "pictures")
    /** Ids that select only the records that have their field (an equipment's prices: the cars of that equipment). */
    val STRICT = setOf("car_equipment_id")

    /** The dictionary an array of ids names: generations -> generation, carExteriorFeatures -> feature. */
    fun dictName(k: String) = PLURALS[k] ?: if (k.contains("Feature")) "feature" else k.removeSuffix("s")

    private const val SPEC = """
addCar                          cars              EDIT    car,object
removeCar                       cars              DEL
myGarage                        cars              MY      cars
getCar                          cars              GET     object,car
get_car_by_grnz                 cars              GET     object,car
car_stats_by_car                cars              CALC    object
car_averagePrice                posts             CALC
car_auctionPrice                posts             CALC
kasko_get_average_price         posts             CALC
serviceBook_addRecords          visits            ADD
getServiceBookVisits            visits            MY      visits        code>serviceBook_code
getServiceTypes                 serviceType       DICT    list
submitSellPost                  posts             ADD     post
submitBuyPost                   posts             ADD     post
submitExchangePost              posts             ADD     post
submitPost                      posts             ADD     post
post_edit                       posts             EDIT    post
editPost                        posts             EDIT    post
editSellPost                    posts             EDIT    post
editExchangePost                posts             EDIT    post
createResponse                  posts             EDIT    post          price>maxResponse
removePost                      posts             DEL
getPost                         posts             GET     object
post_search                     posts             LIST    posts         profileCode>profile
post_list                       posts             LIST    posts,favorites
car_suggestPosts                posts             LIST    posts
post_list_equipments            posts             LIST    posts         types=4|5
post_list_equipment_prices      posts             LIST    posts         types=4|5
post_list_equipment_data        equipment         ANS
post_to_auction                 posts             PAY     invoice
paid_colorPost                  invoices          PAY     invoice
paid_pushUpPost                 invoices          PAY     invoice
paid_refreshPost                invoices          PAY     invoice
addToFavorite                   posts             FAV
removeFromFavorite              posts             UNFAV
post_isFavorite                 posts             ISFAV
myFavorites                     all               FAVS    favorites
post_search_history_get_my      searchHistory     MY      list
post_search_history_delete      searchHistory     DEL
rotate_image                    uploads           GET     object
create_parts                    parts             ADD     object
edit_parts                      parts             EDIT    object
delete_parts                    parts             DEL
parts_list                      parts             LIST    parts,favorites
get_parts_by_url                parts             GET     part
parts_addToFavorite             parts             FAV
parts_removeFromFavorite        parts             UNFAV
buy_parts                       invoices          PAY
phaetonSearchParts              phaetonParts      DICT    phaetonPartsItems
service_list                    services          LIST    services
my_service_list                 services          MY      services
delete_service                  services          DEL
create_service                  services          ADD     object
edit_service                    services          EDIT    object
create_simple_request           requests          ADD     object[]
myPerformerRequests             requests          MY      object
myPostsAndRequestsCount         posts             COUNT
myPerformerRequestsCount        requests          COUNT
request_finishRequest           requests          EDIT    -             status=1
request_get                     requests          GET     object
submitReview                    reviews           ADD
reportPerformerResponse         reports           ADD
reportResponse                  reports           ADD
feedback_delay                  reports           OK
getRequestForm                  requestForm       ANS
news_list                       news              DICT    news
news_categories                 newsCategory      DICT    newsCategories
news_addFavorite                news              FAV
news_removeFavorite             news              UNFAV
news_myFavorites                news              FAVS    news
car_penalties                   penaltySubscriptions LOOKUP userPenaltySubscription ans=penalty
penalties_by_iin                penaltySubscriptions LOOKUP userPenaltySubscription ans=penalty
penalties_by_bin                penaltySubscriptions LOOKUP userPenaltySubscription ans=penalty
penalties_by_name               penaltySubscriptions LOOKUP userPenaltySubscription ans=penalty
penalties_by_iin_or_bin         penaltySubscriptions LOOKUP userPenaltySubscription ans=penalty
car_all_garage_penalties        cars              CALC    penaltyResults
pay_penalties                   invoices          PAY
subscribe_to_penalties          penaltySubscriptions PAY  -             isPush>push
get_my_penalty_subscriptions    penaltySubscriptions MY   list
get_my_penalty_payments         penaltyPayments   MY      list
vin_report                      vinReports        PAY     invoice
pay_vin_report                  invoices          PAY     invoice
my_vin_reports                  vinReports        MY      list
remove_vin_report               vinReports        DEL
add_vin_report_post             vinReports        EDIT    list[]
vinCheckPrices                  vinCheckType      DICT    vinCheckTypes
fill_balance                    invoices          PAY
kasko_create_client             kaskoClients      ADD     object
kasko_get_fio_by_iin            fines             CALC
kasko_calculate_insurance       kaskoRequests     CALC    object
kasko_save_request              kaskoRequests     ADD     object
kasko_generate_insurance_pay_link invoices        PAY
kasko_get_brands                brand             DICT    list
kasko_get_models_by_brand_id    kaskoModel        DICT    list
insuranceCompanies              insuranceCompany  DICT    serviceCompanies
club_list                       stock             DICT    clubSaleJsons
club_get                        stock             GET     clubSale
club_list_tags                  clubTag           DICT    clubSaleTags
club_list_companies             company           DICT    serviceCompanies
club_buy_multiple               invoices          PAY
common_getCompany               company           GET     serviceCompany
getClubPlaces                   company           DICT    serviceCompanies
listing_companies               company           DICT    serviceCompanies
searchCompanies                 companyProfile    DICT    list
company_blocks_for_me           companyBlocks     ANS
listing_rubrics                 rubric            DICT    list
listing_tags                    tag               DICT    list
getPlaceReviews                 reviews           LIST    reviews       code>toProfile
sn_profileReviews               reviews           LIST    reviews
sn_submitProfileReview          reviews           ADD     reviews[]     text>message
sn_replyReview                  reviews           EDIT    reviews[]     text>reply
sn_deleteReview                 reviews           DEL
sn_likeReview                   reviews           LIKE
sn_unlikeReview                 reviews           UNLIKE
feed_blocks                     feed              BLOCKS
feed_block                      feed              BLOCKS
sn_get_my_feed_posts            feed              LIST    list
sn_get_my_posts                 feed              MY      list
sn_get_profile_feed_posts       feed              LIST    list          nickname>creator
sn_get_feed_post                feed              GET     object
sn_delete_feed_post             feed              DEL
sn_like_feed_post               feed              LIKE
sn_unlike_feed_post             feed              UNLIKE
sn_get_likes                    feed              LIKES   list
sn_get_feed_post_comments       comments          LIST    list
sn_get_feed_post_reply_comments comments          LIST    list
sn_delete_feed_post_comment     comments          DEL
sn_get_comment_likes            comments          LIKES   list
sn_create_feed_post             feed              ADD     object
sn_edit_feed_post               feed              EDIT    object
sn_create_feed_post_comment     comments          ADD     list[]        text>message
sn_like_feed_post_comment       comments          LIKE
sn_unlike_feed_post_comment     comments          UNLIKE
sn_choose_best_comment          comments          EDIT    list[]        theBestAnswer=true
sn_report_feed_post             reports           ADD
sn_report_feed_post_comment     reports           ADD
sn_block_profile                blocks            OK
carReviewAsFeedPost             feed              GET     object
carReviewsByPost                feed              LIST    list
submitCarReview                 feed              EDIT    object        descriptionText>text
submitCarQuestion               feed              EDIT    -             type>questionType,questionText>text
sn_search_tag                   tag               DICT    list
sn_search_location              location          DICT    list
sn_search                       searchResult      SEARCH  searchResults
sn_suggest_mention              profiles          LIST    list
sn_similarProfilesByCar         profiles          LIST    list          car_code>-
sn_suggest_username             profiles          CALC
sn_check_username               profiles          CALC
sn_get_subscribers              subscriptions     LIST    list          nickName>subscribedTo
sn_get_subscriptions            subscriptions     LIST    list          nickName>subscriber
sn_subscribe_to_profile         subscriptions     SUB     object
sn_un_subscribe_from_profile    subscriptions     UNSUB   object
sn_save_profile                 profiles          PROFILE object
sn_create_profile               profiles          PROFILE object
sn_upgrade_business_profile     invoices          PAY     invoice
sn_get_my_profile               profiles          PROFILE object
sn_get_profile_by_nick_name     profiles          PROFILE object
install_info                    stats             OK
report                          stats             OK
sn_change_user_city             users             OK
getUsersCount                   users             CALC
myNotifications                 notifications     MY      notifications type>tab
myNotificationsCount            notifications     COUNT   -             type>tab
banner_list                     banner            DICT    banners       type>placement
notification_groups             notificationType  DICT    notificationTypes
sn_get_notification_settings    notificationSetting DICT  notificationSettings
sn_set_notification_setting     users             OK
getNotificationBanner           notificationBanner ANS
getStories                      stories           ANS
widgets                         widget            DICT    widgets
event                           stats             OK
userFeedback                    feedback          OK
removeDevice                    devices           OK
radar_kris                      radar             OK
radar_add                       radar             ADD     poiList[]
radar_update                    radar             EDIT    poiList[]
radar_delete                    radar             DEL
radar_voteUp                    radar             LIKE    poiList[]
radar_pois                      radar             LIST    poiList
avchat_conversations            conversations     MY      list
avchat_getConversation          conversations     CONV    list[]
avchat_messages                 messages          LIST    list
avchat_deleteConversation       conversations     DEL
avchat_blockProfile             blocks            OK
sendSms                         users             CODE
sn_sendSms                      users             CODE
sn_generic_sign_up              users             CODE
sn_generic_restore_password     users             CODE
checkSms                        users             CHECK   object
sn_checkSms                     users             CHECK   object
sn_generic_check_code           users             CHECK   object
sn_generic_set_password         users             SET_PASSWORD object
sn_generic_sign_in              users             SIGNIN  object
guestSignUp                     users             GUEST   object
getUser                         users             USER    list
saveUser                        users             USER    list
crudListBrand                   brand             DICT    list
crudListBrandWithPopular        brand             DICT    list,popular  type=AUTOMOBILE
crudListBrandCOMMERCIAL         brand             DICT    list,popular  type=COMMERCIAL
crudListBrandMOTORBIKE          brand             DICT    list,popular  type=MOTORBIKE
getModels                       model             DICT    list
getModificationModels           model             DICT    list,popular
getGenerationModels             model             DICT    list
get_car_generations_by_model_id generation        DICT    list,popular
getCarModificationForm          modification      DICT    list
get_sub_car_types               carSubType        DICT    list
crudListColor                   color             DICT    list
crudListColorScheme             colorScheme       DICT    list
crudListCarBody                 carBody           DICT    list
crudListCarState                carState          DICT    list
crudListGasolineType            gasolineType      DICT    list
crudListTransmissionType        transmissionType  DICT    list
crudListWheelType               wheelType         DICT    list
crudListCarFeatures             feature           DICT    list
crudListCarExteriorFeatures     feature           DICT    list
crudListCarInteriorFeatures     feature           DICT    list
crudListCarMediaFeatures        feature           DICT    list
crudListCarOpticFeatures        feature           DICT    list
crudListCarAdditionalFeatures   feature           DICT    list
crudListPartsCategory           partsCategory     DICT    list
crudListSosCategory             sosCategory       DICT    list
crudListSosDataStr              sosCategory       DICT    list
crudListDataStr                 feature           DICT    list
crudListBusinessCategory        businessCategory  DICT    list,serviceCategories
getCompanyRubrics               rubric            DICT    list
getServiceCategories            serviceCategory   DICT    list,serviceCategories
getCities                       city              DICT    list
searchCity                      city              DICT    list
get_nearest_city                city              GET     object
"""

    val TABLE: Map<String, Row> = SPEC.trim().lines().map { it.trim().split(Regex("\\s+")) }.associate { c ->
        c[0] to Row(c[1], Op.valueOf(c[2]), c.getOrNull(3)?.takeIf { it != "-" }?.split(",") ?: emptyList(),
            c.getOrNull(4)?.split(",")?.associate { if (it.contains(">")) it.substringBefore(">") + ">" to it.substringAfter(">") else it.substringBefore("=") to it.substringAfter("=") } ?: emptyMap())
    }

    /** A command the table does not name: read by its name. */
    fun guess(command: String): Row {
        val c = command.lowercase()
        val coll = listOf("comment" to "comments", "feed" to "feed", "part" to "parts", "service" to "services", "review" to "reviews",
            "message" to "messages", "car" to "cars", "post" to "posts", "profile" to "profiles").firstOrNull { c.contains(it.first) }?.second ?: c
        val op = when {
            c.startsWith("crudlist") -> return Row(command.removePrefix("crudList").replaceFirstChar { it.lowercase() }, Op.DICT, listOf("list"))
            c.contains("unlike") -> Op.UNLIKE
            c.contains("like") -> Op.LIKE
            c.contains("delete") || c.contains("remove") -> Op.DEL
            c.contains("create") || c.contains("submit") || c.contains("add") || c.contains("save") || c.contains("send") -> Op.ADD
            c.contains("edit") || c.contains("update") -> Op.EDIT
            c.contains("count") -> Op.COUNT
            c.contains("get") || c.contains("list") || c.contains("search") -> Op.LIST
            else -> Op.OK
        }
        return Row(coll, op, if (op == Op.LIST) listOf("list") else listOf("object"))
    }
}
