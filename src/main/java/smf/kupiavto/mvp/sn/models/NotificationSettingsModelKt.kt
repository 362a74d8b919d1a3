/*
 * Top-level notification type keys, which Java sees as static members of
 * NotificationSettingsModelKt; being var, any caller can reassign them at runtime.
 */
@file:JvmName("NotificationSettingsModelKt")

package smf.kupiavto.mvp.sn.models

var N_TYPE_CREATE_PERFORMER_REQUEST:    String = "createPerformerRequest"

var N_TYPE_SERVICE_COMPANY:        String = "viewServiceCompany"

/**
 * уведомления по штрафам
 */
var N_TYPE_VIEW_PENALTY:                      String = "viewPenalty"

/**
 * уведомления по постам
 */
var N_TYPE_VIEW_POST:                           String = "viewPost"

var N_TYPE_WEBVIEW:                              String = "webview"
