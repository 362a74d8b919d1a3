/*
 * Repeats the parent package's ObjectType constants as a separate type that does not convert.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy

enum class ObjectType {

    CAR_BODY, GASOLINE_TYPE, TRANSMISSION_TYPE, WHEEL_TYPE,
    MODIFICATION, EQUIPMENT

}
