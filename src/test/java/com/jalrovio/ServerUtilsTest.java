/*
 * Pins ServerUtils output to exact strings: MD5 hex of Windows-31J bytes, request URLs with their
 * fixed parameters and signing values, the masking of the password in the logged query, and the
 * first-match rule of searchXmlTag.
 */
package com.jalrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

// Expected digests and encodings were worked out with Python's hashlib over cp932; URLEncoder writes every byte of a multibyte character as %XX.
@RunWith(RobolectricTestRunner.class)
public class ServerUtilsTest {
    @Test
    public void md5HashesMs932Bytes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ServerUtils.md5("abc"));
        // A multibyte input checks that the hash is taken over Windows-31J bytes, since other
        // encodings give other bytes and a different digest.
        assertEquals("3f0326f4e56c3f4b54feede9071cafbf", ServerUtils.md5("テスト"));
    }

    @Test
    public void insMemberEncodesInWindows31jAndSignsUnencodedQuery() {
        assertEquals("https://s2api.point-service.jp/cpapi/insMember?tenantCd=7036&password=pw"
                        + "&customAttribute100=%8E%52%93%63%20%91%BE%98%59%40example.jp&shopCd=9999&netShopMemberId=m1"
                        + "&signing=9cc39b9ff327b9c6e90a038dd1b2f774",
                ServerUtils.insMember("m1", "pw", "山田 太郎@example.jp"));
        // Reserved characters in the password must come out as %26, %2B, %20 and %25, so a space
        // becomes %20, never '+', and '@' in the address becomes %40.
        assertTrue(ServerUtils.insMember("m1", "a&b+c %", "u@example.jp")
                .contains("&password=a%26b%2Bc%20%25&customAttribute100=u%40example.jp&"));
        // Only the newest entry under this tag is checked, and there the password must read ***.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("insMember query");
        assertTrue(logs.get(logs.size() - 1).msg.contains("&password=***&"));
    }

    @Test
    public void fixGrantPointSignatureCoversEmptyUserCd() {
        // An empty userCd must still be sent as "userCd=" ahead of the signing parameter.
        assertEquals("https://s2api.point-service.jp/cpapi/fixGrantPoint?tenantCd=7036&shopCd=9999"
                        + "&memberId=m1&slipNo=s9&userCd=&signing=584d2637e36634f010f6ca9aff087e43",
                ServerUtils.fixGrantPointUrl("m1", "s9"));
    }

    @Test
    public void searchXmlTagReturnsFirstTextOrEmpty() {
        String xml = "<result><code>0</code><slipNo>123</slipNo><slipNo>456</slipNo></result>";
        assertEquals("123", ServerUtils.searchXmlTag(xml, "slipNo"));
        assertEquals("", ServerUtils.searchXmlTag(xml, "memberId"));
        // A start tag without its own end tag also yields an empty string.
        assertEquals("", ServerUtils.searchXmlTag("<result><slipNo>123</code></result>", "slipNo"));
    }
}
