/*
 * Declares the backend's HTTP contract as a Retrofit service interface; Retrofit builds the
 * implementation at runtime from the annotations, so no method here has a body. Every method sends
 * a POST, declared as JSON, to a path relative to the base URL given to the Retrofit builder,
 * under either contract/ or modem/. Most methods carry the caller's session token in a "session"
 * header and put a language code in the last path segment, and paged methods put a page number
 * before it. Each method returns a Call that sends nothing until the caller executes or enqueues
 * it, and the response body is parsed into the model type named in that Call.
 */
package com.alrebex.hiopennet.api;

import com.alrebex.hiopennet.model.AccountResponse;
import com.alrebex.hiopennet.model.AlertResponse;
import com.alrebex.hiopennet.model.ConfigResponse;
import com.alrebex.hiopennet.model.DetailInfoResponse;
import com.alrebex.hiopennet.model.FeatureResponse;
import com.alrebex.hiopennet.model.FeedbackResponse;
import com.alrebex.hiopennet.model.GPS;
import com.alrebex.hiopennet.model.InfoResponse;
import com.alrebex.hiopennet.model.ListArrayResponse;
import com.alrebex.hiopennet.model.ListResponse;
import com.alrebex.hiopennet.model.BaseResponse;
import com.alrebex.hiopennet.model.ContractResponse;
import com.alrebex.hiopennet.model.MessageResponse;
import com.alrebex.hiopennet.model.NoticeResponse;
import com.alrebex.hiopennet.model.OrderResponse;
import com.alrebex.hiopennet.model.PaymentResponse;
import com.alrebex.hiopennet.model.ProductResponse;
import com.alrebex.hiopennet.model.RecordListResponse;
import com.alrebex.hiopennet.model.ReportResponse;
import com.alrebex.hiopennet.model.ScheduleResponse;
import com.alrebex.hiopennet.model.StatisticsResponse;
import com.alrebex.hiopennet.model.TaskResponse;
import com.alrebex.hiopennet.model.LocationResponse;
import com.alrebex.hiopennet.model.ItemResponse;
import com.alrebex.hiopennet.model.ItemArrayResponse;
import com.alrebex.hiopennet.model.DetailResponse;
import com.alrebex.hiopennet.model.SummaryResponse;
import com.alrebex.hiopennet.model.StatusDetailResponse;
import com.alrebex.hiopennet.model.EmptyDataResponse;
import com.alrebex.hiopennet.model.billing.ApiResponse;
import com.alrebex.hiopennet.model.billing.BillingListResponse;
import com.alrebex.hiopennet.model.billing.BillingResponse;
import com.alrebex.hiopennet.model.billing.ContractRequest;
import com.alrebex.hiopennet.model.program.PaymentReceiptResponse;
import com.alrebex.hiopennet.model.program.PaymentSummaryResponse;
import com.alrebex.hiopennet.model.output.CancelReportResponse;
import com.alrebex.hiopennet.model.output.ContractList;
import com.alrebex.hiopennet.model.output.WelcomeLoginStringResponse;
import com.alrebex.hiopennet.model.report.ConfigsReportType;
import com.alrebex.hiopennet.model.report.CurrentReport;
import com.alrebex.hiopennet.model.contract.ContractListResponse;

import com.alrebex.hiopennet.model.request.CodeRequest;
import com.alrebex.hiopennet.model.request.ContractIdRequest;
import com.alrebex.hiopennet.model.request.KeySearchRequest;
import com.alrebex.hiopennet.model.request.KeySearchV2Request;
import com.alrebex.hiopennet.model.request.ReportGroupRequest;
import com.alrebex.hiopennet.model.request.TodayRequest;
import com.alrebex.hiopennet.model.request.ContractInfoRequest;
import com.alrebex.hiopennet.model.request.ContractDetailRequest;
import com.alrebex.hiopennet.model.request.MessageTypeRequest;
import com.alrebex.hiopennet.model.request.ContractCodeRequest;
import com.alrebex.hiopennet.model.request.ContractLookupRequest;
import com.alrebex.hiopennet.model.request.CustomerReportRequest;
import com.alrebex.hiopennet.model.request.WifiPasswordRequest;
import com.alrebex.hiopennet.model.request.ChannelScheduleRequest;
import com.alrebex.hiopennet.model.request.ChannelLimitRequest;
import com.alrebex.hiopennet.model.request.ContractStatusRequest;
import com.alrebex.hiopennet.model.request.VersionRequest;
import com.alrebex.hiopennet.model.request.LocalTypeRequest;
import com.alrebex.hiopennet.model.request.ContractCheckRequest;
import com.alrebex.hiopennet.model.request.ContractBalanceRequest;
import com.alrebex.hiopennet.model.request.ContractSummaryRequest;
import com.alrebex.hiopennet.model.request.ContractHistoryRequest;
import com.alrebex.hiopennet.model.request.MessageIdRequest;
import com.alrebex.hiopennet.model.request.StateProvinceRequest;
import com.alrebex.hiopennet.model.request.EmployeeMailRequest;
import com.alrebex.hiopennet.model.request.DeviceRegistrationRequest;
import com.alrebex.hiopennet.model.request.LocationRequest2;
import com.alrebex.hiopennet.model.request.ContractPlanRequest;
import com.alrebex.hiopennet.model.request.ContractUsageRequest;
import com.alrebex.hiopennet.model.request.MessageReadRequest;
import com.alrebex.hiopennet.model.request.DistrictLocationRequest;
import com.alrebex.hiopennet.model.request.WifiNameRequest;
import com.alrebex.hiopennet.model.request.SupportTicketRequest;
import com.alrebex.hiopennet.model.request.ContractLogFeedbackRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Holds no state: each generated method builds its request only from its arguments, so the session
 * and language must be passed on every call. The paths have no leading slash, so they are appended
 * to the base URL's path rather than replacing it. A Call runs only once, so a retry needs
 * clone().
 */
public interface HiOpenNetApi {
    @Headers("Content-Type: application/json")
    @POST("contract/entrance/{language}")
    Call<ProductResponse> entrance(@Body DeviceRegistrationRequest deviceRegistrationRequest, @Path("language") String language);

    /**
     * The LocationRequest2 body is turned into JSON by the converter the Retrofit instance was
     * built with. The reply shares the GPS model with officeLocationsByDistrictId, so both lookups
     * are parsed by the same type.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/office-locations-almost/{language}")
    Call<GPS> officeLocationsAlmost(@Header("session") String session, @Body LocationRequest2 locationRequest2, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/reset-otp/{language}")
    Call<AlertResponse> resetOtp(@Header("session") String session, @Path("language") String language);

    /**
     * The code is wrapped in a CodeRequest body. This is the contract-side OTP call, separate from
     * modemActiveOtp, which uses another path, another body type and another reply model.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/active-otp/{language}")
    Call<EmptyDataResponse> activeOtp(@Header("session") String session, @Body CodeRequest codeRequest, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/profile/{language}")
    Call<MessageResponse> profile(@Header("session") String session, @Path("language") String language);

    /**
     * The caller passes the session being ended; the interface stores and clears nothing, so
     * dropping the kept token is up to the caller.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/logout/{language}")
    Call<TaskResponse> logout(@Header("session") String session, @Path("language") String language);

    /**
     * Uses the fully qualified model.contract.ContractResponse because the imported simple name
     * ContractResponse is the model-package type used by contractByContractId. They are different
     * classes, so swapping them changes how the body is parsed.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/contracts/{language}")
    Call<com.alrebex.hiopennet.model.contract.ContractResponse> contracts(@Header("session") String session, @Path("language") String language);

    /**
     * Has no language segment, so the server gets no language from this call; the session header
     * is its only input.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/highlight-contracts")
    Call<ContractListResponse> highlightContracts(@Header("session") String session);

    /**
     * Takes the same MessageIdRequest body type as deleteMessageByMessageId, so one built request
     * object can serve both calls.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/set-message-read-detail-by-message-id/{language}")
    Call<BaseResponse> setMessageReadDetailByMessageId(@Header("session") String session, @Body MessageIdRequest messageIdRequest, @Path("language") String language);

    /**
     * Call<Object> binds no model type, so the body comes back as whatever generic structure the
     * converter makes for Object, and callers must read it without typed fields.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/delete-message-by-message-id/{language}")
    Call<Object> deleteMessageByMessageId(@Header("session") String session, @Body MessageIdRequest messageIdRequest, @Path("language") String language);

    /**
     * Sends only the session header: no body and no language segment.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/new-message-count")
    Call<ReportResponse> newMessageCount(@Header("session") String session);

    /**
     * The fields that ContractBalanceRequest serializes are exactly what the server receives for
     * this lookup.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/customer-contact/{language}")
    Call<ConfigResponse> customerContact(@Header("session") String session, @Body ContractBalanceRequest contractBalanceRequest, @Path("language") String language);

    /**
     * The reply model comes from the report package, alongside CurrentReport used by
     * customerReportCurrent.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/report-type-list/{language}")
    Call<ConfigsReportType> reportTypeList(@Header("session") String session, @Body LocalTypeRequest localTypeRequest, @Path("language") String language);

    /**
     * Both the ContractRequest body and the ApiResponse reply come from the billing package, not
     * the request package that supplies most other bodies.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/billing-qr-code/{language}")
    Call<ApiResponse> billingQrCode(@Header("session") String session, @Body ContractRequest contractRequest, @Path("language") String language);

    /**
     * Creating, cancelling (customerReportCancel) and rating (customerReportRating) a report each
     * take a different request model, so each body shape is set separately.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/customer-report-create/{language}")
    Call<FeedbackResponse> customerReportCreate(@Header("session") String session, @Body SupportTicketRequest supportTicketRequest, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/customer-report-cancel/{language}")
    Call<CancelReportResponse> customerReportCancel(@Header("session") String session, @Body CustomerReportRequest customerReportRequest, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/customer-report-rating/{language}")
    Call<NoticeResponse> customerReportRating(@Header("session") String session, @Body ContractLogFeedbackRequest contractLogFeedbackRequest, @Path("language") String language);

    /**
     * The int page becomes a path segment through its string form, so page 2 with language "en"
     * posts to contract/customer-report-by-contract-id/2/en. Path values are URL-encoded by
     * default, so a language that holds '/' is sent escaped and does not split the path.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/customer-report-by-contract-id/{page}/{language}")
    Call<PaymentResponse> customerReportByContractId(@Header("session") String session, @Body ContractUsageRequest contractUsageRequest, @Path("page") int page, @Path("language") String language);

    /**
     * Needs neither a session nor a body; the language segment alone shapes the request.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/string-welcome/{language}")
    Call<ContractList> stringWelcome(@Path("language") String language);

    /**
     * Same request shape as stringWelcome, but parsed into WelcomeLoginStringResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/string-welcome-login/{language}")
    Call<WelcomeLoginStringResponse> stringWelcomeLogin(@Path("language") String language);

    /**
     * Sends no body; the language path value is the only input besides the session.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/change-language/{language}")
    Call<BaseResponse> changeLanguage(@Header("session") String session, @Path("language") String language);

    /**
     * Sent without a session header, with a VersionRequest body, and parsed as AccountResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/check-version/{language}")
    Call<AccountResponse> checkVersion(@Body VersionRequest versionRequest, @Path("language") String language);

    /**
     * The insert call and checkEmployeeInstall both parse into DetailInfoResponse, so one handler
     * can read either reply.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/insert-employee-install/{language}")
    Call<DetailInfoResponse> insertEmployeeInstall(@Header("session") String session, @Body EmployeeMailRequest employeeMailRequest, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/check-employee-install/{language}")
    Call<DetailInfoResponse> checkEmployeeInstall(@Header("session") String session, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/traffic-by-contract-id/{language}")
    Call<SummaryResponse> trafficByContractId(@Header("session") String session, @Body ContractInfoRequest contractInfoRequest, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/configs/{language}")
    Call<OrderResponse> configs(@Header("session") String session, @Path("language") String language);

    /**
     * Lookup by district takes a DistrictLocationRequest body; lookup by address is
     * searchOfficeLocationsByAddress, which returns a different model.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/office-locations-by-district-id/{language}")
    Call<GPS> officeLocationsByDistrictId(@Header("session") String session, @Body DistrictLocationRequest districtLocationRequest, @Path("language") String language);

    /**
     * The current bill is requested with a ContractHistoryRequest body, while the history call
     * billingsHistoryByContractId uses ContractLookupRequest.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/billing-current-by-contract-id/{language}")
    Call<BillingResponse> billingCurrentByContractId(@Header("session") String session, @Body ContractHistoryRequest contractHistoryRequest, @Path("language") String language);

    /**
     * The ContractStatusRequest body type is shared with customerReportCurrent; Retrofit
     * serializes the object again on each call, so one instance can be passed to both.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/customer-report-check/{language}")
    Call<FeatureResponse> customerReportCheck(@Header("session") String session, @Body ContractStatusRequest contractStatusRequest, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/district-by-province-id/{language}")
    Call<ListResponse> districtByProvinceId(@Header("session") String session, @Body StateProvinceRequest stateProvinceRequest, @Path("language") String language);

    /**
     * Takes no body; districtByProvinceId is the call that takes a StateProvinceRequest body.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/provinces/{language}")
    Call<ListArrayResponse> provinces(@Header("session") String session, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/log-time-support/{language}")
    Call<DetailResponse> logTimeSupport(@Header("session") String session, @Body TodayRequest todayRequest, @Path("language") String language);

    /**
     * Page goes before language here and in searchMessageByTitle, so page 1 gives
     * contract/messages/1/ and then the language; both parse into ScheduleResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/messages/{page}/{language}")
    Call<ScheduleResponse> messages(@Header("session") String session, @Body MessageTypeRequest messageTypeRequest, @Path("page") int page, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/list-event/{page}/{language}")
    Call<RecordListResponse> eventList(@Header("session") String session, @Path("page") int page, @Path("language") String language);

    /**
     * Takes MessageReadRequest, a different body type from the MessageIdRequest used by the
     * read-detail and delete calls.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/message-by-message-id/{language}")
    Call<StatisticsResponse> messageByMessageId(@Header("session") String session, @Body MessageReadRequest messageReadRequest, @Path("language") String language);

    /**
     * Has no language segment; the request is the session header plus the ContractPlanRequest
     * body.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/coordinates-by-contract-id")
    Call<InfoResponse> coordinatesByContractId(@Header("session") String session, @Body ContractPlanRequest contractPlanRequest);

    /**
     * The segment before the language is fixed as 0 in the path, unlike the paged methods, so
     * every call sends 0 there and callers cannot choose another value.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/search-office-locations-by-address/0/{language}")
    Call<LocationResponse> searchOfficeLocationsByAddress(@Header("session") String session, @Body KeySearchRequest keySearchRequest, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/customer-report-current/{language}")
    Call<CurrentReport> customerReportCurrent(@Header("session") String session, @Body ContractStatusRequest contractStatusRequest, @Path("language") String language);

    /**
     * Parses into the imported model.ContractResponse, not the contract-package type that
     * contracts uses.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/contract-by-contract-id/{language}")
    Call<ContractResponse> contractByContractId(@Header("session") String session, @Body ContractCheckRequest contractCheckRequest, @Path("language") String language);

    /**
     * Takes KeySearchV2Request, not the KeySearchRequest body used by
     * searchOfficeLocationsByAddress.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/search-message-by-title/{page}/{language}")
    Call<ScheduleResponse> searchMessageByTitle(@Header("session") String session, @Body KeySearchV2Request keySearchV2Request, @Path("page") int page, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("contract/team-support-by-group-name/{language}")
    Call<ItemArrayResponse> teamSupportByGroupName(@Header("session") String session, @Body ReportGroupRequest reportGroupRequest, @Path("language") String language);

    /**
     * The response is a StatusDetailResponse, unlike the other modem calls, which return
     * ItemResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("modem/wifi-info/{language}")
    Call<StatusDetailResponse> wifiInfo(@Header("session") String session, @Body ContractDetailRequest contractDetailRequest, @Path("language") String language);

    /**
     * Rename and password change each take their own body type; the reply model is ItemResponse,
     * as for the other modem writes.
     */
    @Headers("Content-Type: application/json")
    @POST("modem/rename-wifi/{language}")
    Call<ItemResponse> renameWifi(@Header("session") String session, @Body WifiNameRequest wifiNameRequest, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("modem/change-password-wifi/{language}")
    Call<ItemResponse> changeWifiPassword(@Header("session") String session, @Body WifiPasswordRequest wifiPasswordRequest, @Path("language") String language);

    /**
     * onWifi and offWifi differ only in path; both send a ContractSummaryRequest body, so a caller
     * switching the network can reuse one object.
     */
    @Headers("Content-Type: application/json")
    @POST("modem/on-wifi/{language}")
    Call<ItemResponse> onWifi(@Header("session") String session, @Body ContractSummaryRequest contractSummaryRequest, @Path("language") String language);

    @Headers("Content-Type: application/json")
    @POST("modem/off-wifi/{language}")
    Call<ItemResponse> offWifi(@Header("session") String session, @Body ContractSummaryRequest contractSummaryRequest, @Path("language") String language);

    /**
     * Restart identifies its target through a ContractIdRequest body.
     */
    @Headers("Content-Type: application/json")
    @POST("modem/restart/{language}")
    Call<ItemResponse> restartModem(@Header("session") String session, @Body ContractIdRequest contractIdRequest, @Path("language") String language);

    /**
     * Posts to modem/active-otp, a different path from activeOtp's contract/active-otp, with a
     * ContractCodeRequest body.
     */
    @Headers("Content-Type: application/json")
    @POST("modem/active-otp/{language}")
    Call<ItemResponse> modemActiveOtp(@Header("session") String session, @Body ContractCodeRequest contractCodeRequest, @Path("language") String language);

    /**
     * The parameter name billingLookupRequest differs from its type ContractLookupRequest; only
     * the type decides what is serialized.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/billings-history-by-contract-id/{language}")
    Call<BillingListResponse> billingsHistoryByContractId(@Header("session") String session, @Body ContractLookupRequest billingLookupRequest, @Path("language") String language);

    /**
     * The pay-TV detail and timeline calls parse into models from the program package,
     * PaymentReceiptResponse and PaymentSummaryResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/detail-program-pay-tv-by-channel-id/{language}")
    Call<PaymentReceiptResponse> detailProgramPayTvByChannelId(@Header("session") String session, @Body ChannelScheduleRequest channelSchedule, @Path("language") String language);

    /**
     * Takes a ChannelLimitRequest body, while the detail call above takes ChannelScheduleRequest.
     */
    @Headers("Content-Type: application/json")
    @POST("contract/pay-tv-schedule-timeline/{language}")
    Call<PaymentSummaryResponse> payTvScheduleTimeline(@Header("session") String session, @Body ChannelLimitRequest channelLimit, @Path("language") String language);
}
