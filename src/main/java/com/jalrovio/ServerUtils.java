/*
 * Builds signed GET request URLs for a point server's cpapi endpoints, and reads single values out
 * of its XML replies. Each URL builder first writes the parameters as plain text and appends a
 * signing key directly after the last value, then hashes that text with md5. It then writes the
 * same parameters in the same order as the query, URL-encoding free-text values in Windows-31J,
 * and ends with "&signing=" plus the hash. The builders only return the URL; sending it and
 * passing the reply to searchXmlTag is left to callers, and no state is shared between methods.
 */
package com.jalrovio;

import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ポイントサーバー通信系ユーティリティクラス
 */
public class ServerUtils {
    /**
     * Sends "regId=<regId>" as a form body and treats any status other than 200, including other
     * 2xx codes, as an IOException. The connection is disconnected in the finally block whether or
     * not the request fails.
     */
    private static void post(String url, String regId) throws IOException {
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            // Turns the checked MalformedURLException into an unchecked IllegalArgumentException,
            // so the method declares only IOException.
            throw new IllegalArgumentException("invalid url: " + url);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("regId=").append(regId);
        String body = bodyBuilder.toString();
        Log.v("TEST", "Posting '" + body + "' to " + u);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) u.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming announces bytes.length up front, so exactly that many bytes
            // must be written; both come from the same array.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The hash covers the raw mail, while the query carries the encoded form. For mail "a b@x",
     * URLEncoder gives "a+b%40x" and the replace turns it into "a%20b%40x". If the charset is
     * unavailable, the stack trace is printed and customAttribute100 is left out of the query.
     */
    public static String getAppId(String mail) {
        StringBuilder sb1 = new StringBuilder();
        sb1.append("tenantCd=7036");
        sb1.append("&shopCd=9999");
        sb1.append("&customAttribute100=" + mail);
        String sign = md5(sb1.append("YOUR_SIGNING_KEY").toString());

        StringBuilder sb2 = new StringBuilder();
        sb2.append("tenantCd=7036");
        sb2.append("&shopCd=9999");
        try {
            // URLEncoder uses form encoding, which writes spaces as "+", so each "+" it emits is
            // rewritten as "%20". A literal "+" in the input is already "%2B" and is unaffected.
            sb2.append("&customAttribute100=" + URLEncoder.encode(mail, "Windows-31j").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb2.append("&signing=" + sign);
        Log.d("GetAppID query", sb2.toString());
        String siteUrl = "https://s2api.point-service.jp/cpapi/getAppID";
        return siteUrl + "?" + sb2.toString();
    }

    /**
     * Follows the same two-pass pattern as getAppId: password and mail are encoded in the query
     * and memberId is sent as given. The signed text and the query both keep the order tenantCd,
     * password, customAttribute100, shopCd, netShopMemberId.
     */
    public static String insMember(String memberId, String pass, String mail) {
        StringBuilder sb = new StringBuilder();
        sb.append("tenantCd=7036");
        sb.append("&password=" + pass);
        sb.append("&customAttribute100=" + mail);
        sb.append("&shopCd=9999");
        sb.append("&netShopMemberId=" + memberId);
        String sign = md5(sb.append("YOUR_SIGNING_KEY").toString());

        StringBuilder sb2 = new StringBuilder();
        sb2.append("tenantCd=7036");
        try {
            sb2.append("&password=" + URLEncoder.encode(pass, "Windows-31j").replace("+", "%20"));
            sb2.append("&customAttribute100=" + URLEncoder.encode(mail, "Windows-31j").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb2.append("&shopCd=9999");
        sb2.append("&netShopMemberId=" + memberId);
        sb2.append("&signing=" + sign);

        // パスワードはログに出さない
        Log.d("insMember query", sb2.toString().replaceAll("&password=[^&]*", "&password=***"));

        String siteUrl = "https://s2api.point-service.jp/cpapi/insMember";
        return siteUrl + "?" + sb2.toString();
    }

    /**
     * No value here is encoded, so one builder serves both passes. The hash is taken over its text
     * before "&signing=" is appended; appending first would sign a different string.
     */
    public static String updMember(String memberId, String number) {
        StringBuilder sb = new StringBuilder();
        sb.append("tenantCd=7036");
        sb.append("&shopCd=9999");
        sb.append("&netShopMemberId=" + memberId);
        sb.append("&customAttribute98=" + number);
        String sign = md5(sb.toString() + "YOUR_SIGNING_KEY");
        sb.append("&signing=" + sign);
        Log.d("updMember query", sb.toString());
        String siteUrl = "https://s2api.point-service.jp/cpapi/updMember";
        return siteUrl + "?" + sb.toString();
    }

    /**
     * Performs a blocking GET and, for a status below 400, parses the whole body as JSON and
     * returns its "attributeNo" as a string. It returns null when the status is 400 or more or
     * when the field is absent or JSON null. Any exception, including a malformed body, becomes a
     * RuntimeException with a fixed message and without the original cause.
     */
    private static String getBrandAppDeviceTokenCustomAttributeNo() {
        try {
            // URLの作成
            String url = String.format(
                    "%s?t=%s&brandId=%s&deviceTokenId=%s",
                    "https://brand-app.example/myPoint/brand/getBrandAppDeviceTokenCustomAttributeNo",
                    "YOUR_API_TOKEN",
                    "",
                    "1");

            // リクエストの生成
            HttpGet request = new HttpGet();

            // リクエストURLの設定
            request.setURI(new URI(url));

            // リクエストのインスタンス生成
            DefaultHttpClient httpClient = new DefaultHttpClient();

            // リクエストの実行
            HttpResponse response = httpClient.execute(request);

            // ステータスチェック
            if (response.getStatusLine().getStatusCode() < 400) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                response.getEntity().writeTo(baos);
                JSONObject json = new JSONObject(baos.toString());
                if (!json.isNull("attributeNo")) {
                    return json.getString("attributeNo");
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("attributeNo download error");
        }
        return null;
    }

    /**
     * ユーザー退会
     *
     * @param memberId   会員ID
     * @param reasonId   退会理由ID
     * @param freeReason 退会理由 フリー入力
     */
    public static String withdrawMembership(String memberId, int reasonId, String freeReason) {
        // Only leaveRemarks is encoded, and both passes list tenantCd, shopCd, netShopMemberId,
        // delMember fixed at 1, leaveReasonId and leaveRemarks. reasonId is a decimal int, so
        // Uri.encode leaves it unchanged, e.g. 3 stays "3". A null freeReason is written as "null"
        // in the signed text, and String.valueOf also hands "null" to the encoder, so both passes
        // agree.
        StringBuilder sb = new StringBuilder();
        sb.append("tenantCd=7036");
        sb.append("&shopCd=9999");
        sb.append("&netShopMemberId=" + memberId);
        sb.append("&delMember=" + "1");
        sb.append("&leaveReasonId=" + Uri.encode(String.valueOf(reasonId)));
        sb.append("&leaveRemarks=" + freeReason);
        String sign = md5(sb.toString() + "YOUR_SIGNING_KEY");

        StringBuilder sb2 = new StringBuilder();
        sb2.append("tenantCd=7036");
        sb2.append("&shopCd=9999");
        sb2.append("&netShopMemberId=" + memberId);
        sb2.append("&delMember=" + "1");
        sb2.append("&leaveReasonId=" + Uri.encode(String.valueOf(reasonId)));
        try {
            // Unlike getAppId, spaces stay as "+" here because the result is not passed through
            // replace.
            sb2.append("&leaveRemarks=" + URLEncoder.encode(String.valueOf(freeReason), "Windows-31J"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb2.append("&signing=" + sign);
        Log.d("updMember query", sb2.toString());
        String siteUrl = "https://s2api.point-service.jp/cpapi/delMember";
        return siteUrl + "?" + sb2.toString();
    }

    /**
     * ポイント付与を直接選択形式で指定したURL取得
     */
    public static String getGrantPointByDetailUrl(String memberId, String itemCd) {
        // Builds a grant request with zero amounts and a single detail line. For itemCd "A1", both
        // passes append
        // "&detailNum=1&ItemCd1=A1&unitPrice1=0&salesUnitPrice1=0&salesNum1=1&tax1=0". Because
        // memberId and itemCd are not encoded, sb and sb2 hold the same text before signing.
        StringBuilder sb = new StringBuilder();
        sb.append("tenantCd=7036");
        sb.append("&shopCd=9999");
        sb.append("&memberId=" + memberId);

        sb.append("&amountTotalInTax=" + 0);
        sb.append("&amountTotalNoTax=" + 0);

        // detailNum sets both the count parameter and how many numbered groups the loops write;
        // each group repeats the same itemCd.
        int detailNum = 1;
        sb.append("&detailNum=" + detailNum);
        for (int i = 1; i <= detailNum; i++) {
            sb.append("&ItemCd" + i + "=" + itemCd);
            sb.append("&unitPrice" + i + "=" + 0);
            sb.append("&salesUnitPrice" + i + "=" + 0);
            sb.append("&salesNum" + i + "=" + 1);
            sb.append("&tax" + i + "=" + 0);
        }
        String sign = md5(sb.toString() + "YOUR_SIGNING_KEY");

        StringBuilder sb2 = new StringBuilder();
        sb2.append("tenantCd=7036");
        sb2.append("&shopCd=9999");
        sb2.append("&memberId=" + memberId);

        sb2.append("&amountTotalInTax=" + 0);
        sb2.append("&amountTotalNoTax=" + 0);

        sb2.append("&detailNum=" + detailNum);
        for (int i = 1; i <= detailNum; i++) {
            sb2.append("&ItemCd" + i + "=" + itemCd);
            sb2.append("&unitPrice" + i + "=" + 0);
            sb2.append("&salesUnitPrice" + i + "=" + 0);
            sb2.append("&salesNum" + i + "=" + 1);
            sb2.append("&tax" + i + "=" + 0);
        }
        sb2.append("&signing=" + sign);
        Log.d("来店ポイント（購入ポイント付与） updMember query", sb2.toString());
        String siteUrl = "https://s2api.point-service.jp/cpapi/getGrantPointByDetail";
        return siteUrl + "?" + sb2.toString();
    }

    /**
     * 伝票番号取得URL取得
     */
    public static String getSlipNoUrl() {
        // The signature covers only tenantCd and shopCd, the only parameters this request carries.
        StringBuilder sb = new StringBuilder();
        sb.append("tenantCd=7036");
        sb.append("&shopCd=9999");
        String sign = md5(sb.toString() + "YOUR_SIGNING_KEY");

        StringBuilder sb2 = new StringBuilder();
        sb2.append("tenantCd=7036");
        sb2.append("&shopCd=9999");
        sb2.append("&signing=" + sign);
        Log.d("伝票番号取得 getSlipNo query", sb2.toString());
        String siteUrl = "https://s2api.point-service.jp/cpapi/getSlipNo";
        return siteUrl + "?" + sb2.toString();
    }

    /**
     * ポイント付与を明細指定付き+入力商品カテゴリ指定せずにポイント付与にしたURL取得
     *
     * @param pointId  付与ポイント設定ID
     */
    public static String updPurchasePointByDetailUrl(String memberId, String slipDate, String posNo, String pointId,
                                                     String baseGrantPoint, String specialGrantPoint,
                                                     String itemCd, String itemName, String slipNo) {
        // Sends itemCd as both ItemCd1 and JanCd1, and encodes only itemName in the query. A null
        // itemName reaches both passes as "null", so the signed text and the query still agree.
        StringBuilder sb = new StringBuilder();
        sb.append("tenantCd=7036");
        sb.append("&shopCd=9999");
        sb.append("&memberId=" + memberId);

        sb.append("&slipDate=" + slipDate);
        sb.append("&posNo=" + posNo);
        sb.append("&slipNo=" + slipNo);
        sb.append("&pointId=" + pointId);
        sb.append("&baseGrantPoint=" + baseGrantPoint);
        sb.append("&specialGrantPoint=" + specialGrantPoint);
        // Declared once and reused by the second loop, so both passes always write the same number
        // of detail groups.
        int detailNum = 1;
        sb.append("&detailNum=" + detailNum);
        for (int i = 1; i <= detailNum; i++) {
            sb.append("&ItemCd" + i + "=" + itemCd);
            sb.append("&JanCd" + i + "=" + itemCd);
            sb.append("&ItemName" + i + "=" + itemName);
            sb.append("&unitPrice" + i + "=" + 0);
            sb.append("&salesUnitPrice" + i + "=" + 0);
            sb.append("&salesNum" + i + "=" + 1);
            sb.append("&tax" + i + "=" + 0);
        }
        String sign = md5(sb.toString() + "YOUR_SIGNING_KEY");

        StringBuilder sb2 = new StringBuilder();
        sb2.append("tenantCd=7036");
        sb2.append("&shopCd=9999");
        sb2.append("&memberId=" + memberId);

        sb2.append("&slipDate=" + slipDate);
        sb2.append("&posNo=" + posNo);
        sb2.append("&slipNo=" + slipNo);
        sb2.append("&pointId=" + pointId);
        sb2.append("&baseGrantPoint=" + baseGrantPoint);
        sb2.append("&specialGrantPoint=" + specialGrantPoint);

        sb2.append("&detailNum=" + detailNum);
        for (int i = 1; i <= detailNum; i++) {
            sb2.append("&ItemCd" + i + "=" + itemCd);
            sb2.append("&JanCd" + i + "=" + itemCd);

            try {
                sb2.append("&ItemName" + i + "=" + URLEncoder.encode(String.valueOf(itemName), "Windows-31J"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sb2.append("&unitPrice" + i + "=" + 0);
            sb2.append("&salesUnitPrice" + i + "=" + 0);
            sb2.append("&salesNum" + i + "=" + 1);
            sb2.append("&tax" + i + "=" + 0);
        }
        sb2.append("&signing=" + sign);
        Log.d("来店ポイント（購入ポイント付与） updMember query", sb2.toString());
        String siteUrl = "https://s2api.point-service.jp/cpapi/updPurchasePointByDetail";
        return siteUrl + "?" + sb2.toString();
    }

    /**
     * 付与ポイント確定URL取得
     */
    public static String fixGrantPointUrl(String memberId, String slipNo) {
        // userCd is sent empty. "&userCd=" is appended to sb before hashing and again to sb2, so
        // the signed text and the query both end with it; dropping it from one side would make
        // them differ.
        StringBuilder sb = new StringBuilder();
        sb.append("tenantCd=7036");
        sb.append("&shopCd=9999");
        sb.append("&memberId=" + memberId);
        sb.append("&slipNo=" + slipNo);
        String sign = md5(sb.append("&userCd=").toString() + "YOUR_SIGNING_KEY");

        StringBuilder sb2 = new StringBuilder();
        sb2.append("tenantCd=7036");
        sb2.append("&shopCd=9999");
        sb2.append("&memberId=" + memberId);
        sb2.append("&slipNo=" + slipNo);
        sb2.append("&userCd=");

        sb2.append("&signing=" + sign);
        Log.d("付与ポイント確定 fixGrantPoint query", sb2.toString());
        String siteUrl = "https://s2api.point-service.jp/cpapi/fixGrantPoint";
        return siteUrl + "?" + sb2.toString();
    }

    /**
     * Hashes the MS932 bytes of plainText and returns 32 lowercase hex characters, two per digest
     * byte. If MS932 is unavailable the update is skipped and the digest covers no input. If MD5
     * is unavailable an empty string is returned.
     */
    public static String md5(String plainText) {
        byte[] secretBytes;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            try {
                md.update(plainText.getBytes("MS932"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            secretBytes = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0, len = secretBytes.length; i < len; i++) {
                // Masking with 0xFF undoes sign extension: byte -1 becomes 255 and prints "ff"
                // instead of "ffffffff". Byte 10 prints "a", which the loop pads to "0a".
                String s = Integer.toHexString(0xFF & secretBytes[i]);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                hexString.append(s);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * XMLデータからタグの値を取得
     *
     * @param webData XMLデータ文字列
     * @param tagName 取得タグ名
     * @return webData内のtagNameの値。見つからない場合は空文字を返す。
     */
    public static String searchXmlTag(String webData, String tagName) {
        Log.d("parseXml", "Start");
        String value = "";
        XmlPullParser xpp = Xml.newPullParser();

        try {
            xpp.setInput(new StringReader(webData));
        } catch (XmlPullParserException e) {
            Log.d("parseXml", "Error");
        }

        // FoundTag: 希望するタグが見つかったか？
        boolean foundTag = false;

        try {
            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equals(xpp.getName())) {
                            value = xpp.nextText();
                            Log.d("parseXml", value);
                            foundTag = true;
                        }

                        break;
                }

                // The switch's break only leaves the switch, so this second check ends the while
                // loop right after the first match.
                if (foundTag) {
                    break;
                }
                event = xpp.next();
            }
        } catch (Exception e) {
            Log.d("parseXml", "Error");
        }

        // 文字列を返す
        return value;
    }
}
