package smf.kupiavto.model

var N_TYPE_SERVICE_COMPANY = "viewServiceCompany"
var N_TYPE_WEBVIEW = "webview"
var N_TYPE_CREATE_PERFORMER_REQUEST = "createPerformerRequest"
var N_TYPE_VIEW_PROFILE = "viewProfile"
var N_TYPE_VIEW_POST = "viewPost"
var N_TYPE_VIEW_PENALTY = "viewPenalty"
