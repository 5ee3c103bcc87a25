/*
 * Turns server reply text into entity objects and lists, one static method per reply shape, all
 * sharing one Gson built by GsonUtil. Every mapped entity therefore gets the same reading rules:
 * Boolean fields from 0/1, empty strings as null, and dates in the fourteen-digit pattern. Replies
 * with an array under data go through getJSONArray, apart from parseStringList, and the rest read
 * data with optString. parseCompetition and parseDetailInfo map the whole text instead, and
 * parseDefaultAddress reads default_address.
 */
package com.dalsabex.laundry.client.network.parser;

import com.common.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsabex.laundry.client.network.entity.AccountInfo;
import com.dalsabex.laundry.client.network.entity.AddressDetailEntities;
import com.dalsabex.laundry.client.network.entity.Banner;
import com.dalsabex.laundry.client.network.entity.CityEntities;
import com.dalsabex.laundry.client.network.entity.Competition;
import com.dalsabex.laundry.client.network.entity.ConsumeRecordEntities;
import com.dalsabex.laundry.client.network.entity.DataResponse;
import com.dalsabex.laundry.client.network.entity.DetailInfo;
import com.dalsabex.laundry.client.network.entity.EvaluationEntities;
import com.dalsabex.laundry.client.network.entity.IntegralEntities;
import com.dalsabex.laundry.client.network.entity.MemberEntities;
import com.dalsabex.laundry.client.network.entity.MyOrderInfoEntities;
import com.dalsabex.laundry.client.network.entity.Notice;
import com.dalsabex.laundry.client.network.entity.OftenAddressEntities;
import com.dalsabex.laundry.client.network.entity.OrderInfo;
import com.dalsabex.laundry.client.network.entity.OrderSubmitEntities;
import com.dalsabex.laundry.client.network.entity.PayOrderResult;
import com.dalsabex.laundry.client.network.entity.PayStatusEntities;
import com.dalsabex.laundry.client.network.entity.Profile;
import com.dalsabex.laundry.client.network.entity.Province;
import com.dalsabex.laundry.client.network.entity.RegionItem;
import com.dalsabex.laundry.client.network.entity.ShareLinkEntities;
import com.dalsabex.laundry.client.network.entity.ShareResultEntities;
import com.dalsabex.laundry.client.network.entity.StatusResultEntities;
import com.dalsabex.laundry.client.network.entity.StoreEntities;
import com.dalsabex.laundry.client.network.entity.Summary;
import com.dalsabex.laundry.client.network.json.GsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each parser reads the envelope with org.json, takes one member (usually "data") as JSON text,
 * and maps that text with the shared Gson. Only JSONException is caught, so an envelope that is
 * not a JSON object, or a list reply without a "data" array, returns null. A Gson syntax error
 * inside the member reaches the caller, except in parseCompetition.
 */
public class ResponseParser {
    /**
     * Public, static and not final: it is built once when the class loads, and assigning a new
     * Gson here changes the rules for every parser below.
     */
    public static Gson gson = GsonUtil.createGson();

    /**
     * Example: {"data":[]} yields an empty list rather than null, so callers can receive either
     * for a reply with no items.
     */
    public static List<ShareResultEntities.ShareResult> parseShareResultList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            // The array is written back to text so Gson can map it; the anonymous TypeToken
            // subclass carries the element type, which the raw List variable does not check.
            result = gson.fromJson(data.toString(), new TypeToken<List<ShareResultEntities.ShareResult>>() {
            }.getType());
        } catch (JSONException e) {
            // Printing the trace is the only record of the failure; the caller receives null and
            // cannot tell which check failed.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the whole reply text with no envelope step and catches every Exception, so malformed
     * text or a Gson mapping error ends as a logged null rather than reaching the caller.
     */
    public static Competition parseCompetition(String json) {
        Competition result = null;
        try {
            result = gson.fromJson(json, new TypeToken<Competition>() {
            }.getType());
        } catch (Exception e) {
            // Only the exception's text is logged, under the tag ContentValues; the stack trace is
            // not kept.
            LogUtil.e("ContentValues", "json getCompetitionList" + e.toString());
        }
        return result;
    }

    public static Summary parseSummary(String json) {
        Summary result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString gives the data member's JSON text when it is an object; when data is
            // missing or JSON null, the text leads Gson to return null, so the result is null with
            // no exception.
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<Summary>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static MyOrderInfoEntities parseOrderInfo(String json) {
        MyOrderInfoEntities result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            // The data object becomes MyOrderInfoEntities; its Boolean fields read 1 as true and
            // any other integer as false, through the shared Gson.
            result = gson.fromJson(data, new TypeToken<MyOrderInfoEntities>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static IntegralEntities parseIntegral(String json) {
        IntegralEntities result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<IntegralEntities>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<MemberEntities> parseMemberList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getJSONArray accepts only a real array under data; a JSON string that holds array
            // text is not converted and raises JSONException.
            JSONArray data = jsonObject.getJSONArray("data");
            result = gson.fromJson(data.toString(), new TypeToken<List<MemberEntities>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Profile parseProfile(String json) {
        Profile result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // String fields of Profile that arrive as "" come back as null through
            // StringDeserializer.
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<Profile>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the other list parsers, uses optString, so a missing data member gives null without
     * an exception and an array gives its JSON text. Example: {"data":["a",""]} gives ["a", null],
     * since the shared Gson turns empty strings into null.
     */
    public static List<String> parseStringList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<List<String>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static OrderInfo parsePayOrderInfo(String json) {
        OrderInfo result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<OrderInfo>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<StoreEntities> parseStoreList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            // Each element is mapped to StoreEntities; a null element in the array stays a null
            // entry in the list.
            result = gson.fromJson(data.toString(), new TypeToken<List<StoreEntities>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<OftenAddressEntities> parseAddressList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            // The list keeps the order of the JSON array.
            result = gson.fromJson(data.toString(), new TypeToken<List<OftenAddressEntities>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<Province> parseProvinceList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            result = gson.fromJson(data.toString(), new TypeToken<List<Province>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<RegionItem> parseRegionList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            result = gson.fromJson(data.toString(), new TypeToken<List<RegionItem>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static ConsumeRecordEntities parseConsumeRecord(String json) {
        ConsumeRecordEntities result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<ConsumeRecordEntities>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<Notice> parseNoticeList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            result = gson.fromJson(data.toString(), new TypeToken<List<Notice>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static AccountInfo parseAccountInfo(String json) {
        AccountInfo result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            // If data holds a JSON string, optString returns its content without quotes and Gson
            // parses that content itself. Example: "data":"{}" gives the text {}, which maps to an
            // AccountInfo with its fields at the class's own defaults.
            result = gson.fromJson(data, new TypeToken<AccountInfo>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static DataResponse parseDataResponse(String json) {
        DataResponse result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<DataResponse>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static PayOrderResult parsePayOrderResult(String json) {
        PayOrderResult result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            // Numeric JSON values map to the entity's declared number types; a decimal such as 1.5
            // in an int field makes Gson throw, and that exception is not a JSONException.
            result = gson.fromJson(data, new TypeToken<PayOrderResult>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static StatusResultEntities parseStatusResult(String json) {
        StatusResultEntities result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<StatusResultEntities>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static AddressDetailEntities parseDefaultAddress(String json) {
        AddressDetailEntities result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Reads the top-level default_address member, not data, so a reply that nests the
            // address under data gives null here.
            String data = jsonObject.optString("default_address");
            result = gson.fromJson(data, new TypeToken<AddressDetailEntities>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<EvaluationEntities> parseEvaluationList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            result = gson.fromJson(data.toString(), new TypeToken<List<EvaluationEntities>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<Banner> parseBannerList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            result = gson.fromJson(data.toString(), new TypeToken<List<Banner>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static PayStatusEntities parsePayStatus(String json) {
        PayStatusEntities result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<PayStatusEntities>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<CityEntities> parseCityList(String json) {
        List result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            // Duplicate elements in the array are kept as separate entries; nothing here merges
            // them.
            result = gson.fromJson(data.toString(), new TypeToken<List<CityEntities>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static OrderSubmitEntities parseOrderSubmit(String json) {
        OrderSubmitEntities result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // An empty data object {} gives an OrderSubmitEntities with its fields left at the
            // class's own defaults, not null.
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<OrderSubmitEntities>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static DetailInfo parseDetailInfo(String json) {
        DetailInfo result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The JSONObject serves only as a check that the text is an object; Gson then maps the
            // whole envelope, so DetailInfo's fields match top-level keys rather than those under
            // data.
            result = gson.fromJson(json, new TypeToken<DetailInfo>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static ShareLinkEntities parseShareLink(String json) {
        ShareLinkEntities result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Gson ignores keys in data that ShareLinkEntities does not declare, and fields with
            // no matching key keep their defaults.
            String data = jsonObject.optString("data");
            result = gson.fromJson(data, new TypeToken<ShareLinkEntities>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
